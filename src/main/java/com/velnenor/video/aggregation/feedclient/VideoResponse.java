package com.velnenor.video.aggregation.feedclient;

import android.text.TextUtils;
import android.util.JsonReader;

import com.velnenor.video.aggregation.model.Link;
import com.velnenor.video.aggregation.model.Video;
import com.velnenor.video.aggregation.model.VideoList;

import java.io.IOException;

/**
 * Reads Videos from the JSON stream.
 */
class VideoResponse {

    /**
     * Reads a {@link VideoList} from the given {@link JsonReader}.
     *
     * @param reader Input to read a {@link VideoList} from.
     * @return The {@link VideoList} read from the input.
     * @throws IOException
     */
    static VideoList parse(JsonReader reader) throws IOException {
        // Input is an array of video objects. Entries without a usable link are dropped, so the
        // list can be shorter than the array, or empty.
        VideoList videoList = new VideoList();
        reader.beginArray();
        while (reader.hasNext()) {
            Video v = readVideo(reader);
            if (v != null) {
                videoList.addVideo(v);
            }
        }
        reader.endArray();
        return videoList;
    }

    /**
     * Helper method reading a {@link Video} from given input.
     *
     * @param reader Input to read a video from.
     * @return A {@link Video} constructed from reading the input.
     * @throws IOException
     */
    private static Video readVideo(JsonReader reader) throws IOException {
        Link link = null;
        String mimeType = null;
        // -1 means missing, and JsonValueReader also gives -1 for a non-numeric value, so the two
        // cases look the same downstream.
        int width = -1;
        int height = -1;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (Name.LINK.equals(name)) {
                // The link value is a bare link object, so readLink is used rather than
                // LinkResponse.parse.
                link = LinkResponse.readLink(reader);
            } else if (Name.WIDTH.equals(name)) {
                width = JsonValueReader.nextInt(reader);
            } else if (Name.HEIGHT.equals(name)) {
                height = JsonValueReader.nextInt(reader);
            } else if (Name.MIME_TYPE.equals(name)) {
                // A non-string mime type becomes null rather than failing the video.
                mimeType = JsonValueReader.nextString(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        Video v = null;
        // A video needs a link with a non-empty href. Otherwise null is returned and parse skips
        // it.
        if (link != null && !TextUtils.isEmpty(link.getHref())) {
            v = new Video.Builder(link)
                    .setMimeType(mimeType)
                    .setWidthHeight(width, height)
                    .build();
        }
        return v;
    }

    private static class Name {
        static final String LINK = "link";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String MIME_TYPE = "mime_type";
    }

}
