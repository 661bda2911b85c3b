/*
 * Turns a JSON array of image arrays into a list of ImageList, one per inner array and in input
 * order. parse walks the outer array and hands each inner array to readImages. readImages reads
 * the href, width, height and mime_type fields of each image object, skips any other field, and
 * builds an Image only when href is a non-empty string. The reader must sit at the outer array's
 * opening bracket and is left just past its closing one.
 */
package com.velnenor.video.aggregation.feedclient;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.velnenor.video.aggregation.model.Image;
import com.velnenor.video.aggregation.model.ImageList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads images from the JSON stream.
 */
class ImageResponse {

    private static class Name {
        static final String HREF = "href";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String MIME_TYPE = "mime_type";
    }

    /**
     * Parse the JsonReader for a list of ImageLists.
     *
     * @param reader Input to read images from.
     * @return A list of {@link ImageList}s, each containing a collection of parsed images.
     * @throws IOException
     */
    static List<ImageList> parse(JsonReader reader) throws IOException {
        List<ImageList> ret = new ArrayList<ImageList>();
        reader.beginArray();
        while (reader.hasNext()) {
            // An inner array whose objects all lack a usable href still adds an empty ImageList,
            // so the result keeps one entry per inner array.
            ret.add(readImages(reader));
        }
        reader.endArray();
        return ret;
    }

    private static ImageList readImages(JsonReader reader) throws IOException {
        List<Image> images = new ArrayList<Image>();
        reader.beginArray();
        while (reader.hasNext()) {
            // These are reset for each object, so a value never carries over from the previous
            // image; a missing width or height stays -1.
            String imageUrl = null;
            String mimeType = null;
            int width = -1;
            int height = -1;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (Name.WIDTH.equals(name)) {
                    // A null or non-numeric width or height falls back to -1 instead of failing
                    // the list.
                    width = nextIntOrDefault(reader, -1);
                } else if (Name.HEIGHT.equals(name)) {
                    height = nextIntOrDefault(reader, -1);
                } else if (Name.HREF.equals(name)) {
                    // A non-string href, such as null or a number, is skipped and becomes null,
                    // which drops this image at the emptiness check below.
                    imageUrl = JsonValueReader.nextString(reader);
                } else if (Name.MIME_TYPE.equals(name)) {
                    mimeType = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            if (!TextUtils.isEmpty(imageUrl)) {
                Image image = new Image.Builder(imageUrl)
                        .setDataType(mimeType)
                        .setWidthHeight(width, height)
                        .build();
                images.add(image);
            }
        }
        reader.endArray();
        return new ImageList(images);
    }

    /**
     * Numeric strings are accepted as well: "640" gives 640 through nextInt, while "wide" or null
     * gives the default.
     */
    private static int nextIntOrDefault(JsonReader reader, int defaultValue) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NUMBER || token == JsonToken.STRING) {
            try {
                return reader.nextInt();
            } catch (NumberFormatException e) {
                // Value is left unconsumed; skipped below.
            }
        }
        reader.skipValue();
        return defaultValue;
    }

}
