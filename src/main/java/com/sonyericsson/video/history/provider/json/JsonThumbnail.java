package com.sonyericsson.video.history.provider.json;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.JsonKey;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.common.VideoUriConverter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * Thumbnail conversion class for history table
 */
public class JsonThumbnail {

    private final String mUri;

    private final String mMimeType;

    private final int mPresetId;

    private final int mWidth;

    private final int mHeight;

    /**
     * Constructor
     *
     * @param uri Thumbnail uri
     * @param mimeType mime-type
     * @param presetId Preset id
     * @param width Thumbnail width
     * @param height Thumbnail height
     */
    private JsonThumbnail(String uri, String mimeType, int presetId, int width, int height) {
        mUri = uri;
        mMimeType = mimeType;
        mPresetId = presetId;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Constructor.
     *
     * @param thumbnail Thumbnail.
     */
    public JsonThumbnail(ImageResource thumbnail) {
        mUri = thumbnail.getUri();
        mMimeType = thumbnail.getMimeType();
        // The resource id is stored as a preset id; toThumbnail() maps it back with getResourceId.
        mPresetId = HistoryResourceIdMap.getPresetId(thumbnail.getResourceId());
        mWidth = thumbnail.getImageWidth();
        mHeight = thumbnail.getImageHeight();
    }

    /**
     * Constructor.
     *
     * @param jsonString Json string of thumbnail.
     * @param uriConverter Converter for URI (relative to absolute and absolute to relative)
     */
    public JsonThumbnail(String jsonString, VideoUriConverter uriConverter) {
        JsonThumbnail thumbnailImpl = null;
        // A null string means no stored thumbnail; the same null and -1 markers are used as for a
        // failed parse, so toThumbnail() returns null.
        if (jsonString == null) {
            mUri = null;
            mMimeType = null;
            mPresetId = -1;
            mWidth = -1;
            mHeight = -1;
            return;
        } else {
            JsonReader jsonReader = null;
            try {
                jsonReader = new JsonReader(new StringReader(jsonString));
                thumbnailImpl = convertJsonToThumbnailImpl(jsonReader, uriConverter);
            } catch (IOException e) {
                Logger.e("Cannot convert Json to thumbnail." + e.toString());
            } catch (Exception e) {
                Logger.e("Cannot convert Json to thumbnail." + e.toString());
            } finally {
                if (jsonReader != null) {
                    try {
                        jsonReader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        // thumbnailImpl stays null when parsing threw, and the fields fall back to the empty
        // markers.
        if (thumbnailImpl != null) {
            mUri = thumbnailImpl.getUri();
            mMimeType = thumbnailImpl.getMimeType();
            mPresetId = thumbnailImpl.getPresetId();
            mWidth = thumbnailImpl.getImageWidth();
            mHeight = thumbnailImpl.getImageHeight();
        } else {
            mUri = null;
            mMimeType = null;
            mPresetId = -1;
            mWidth = -1;
            mHeight = -1;
        }
    }

    /**
     * Convert a Json format string to thumbnail.
     *
     * @param reader JSON Reader
     * @param uriConverter Converter for URI (relative to absolute and absolute to relative)
     * @return Thumbnail set from Json string.
     * @throws IOException Thrown when some I/O error occurred during parsing.
     */
    private JsonThumbnail convertJsonToThumbnailImpl(JsonReader reader, VideoUriConverter uriConverter)
            throws IOException {
        String uri = null;
        String mimeType = null;
        int presetId = -1;
        int width = -1;
        int height = -1;

        // JSON objects such as { "mUri": "aaa", "mMimeType": "bbb", ... } are expected.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = JsonKey.nextName(reader);
            // These key names must match the ones written in convertThumbnailToJsonImpl, or stored
            // rows stop reading back.
            if ("mUri".equals(name)) {
                String encodedUri = JsonKey.nextString(reader);
                // URIs are stored relative and turned back into absolute ones on read.
                uri = uriConverter.getAbsoluteUri(encodedUri);
            } else if ("mMimeType".equals(name)) {
                mimeType = JsonKey.nextString(reader);
            } else if ("mPresetId".equals(name)) {
                presetId = JsonKey.nextInt(reader);
            } else if ("mWidth".equals(name)) {
                width = JsonKey.nextInt(reader);
            } else if ("mHeight".equals(name)) {
                height = JsonKey.nextInt(reader);
            } else {
                // Unknown keys are skipped so extra fields in stored JSON do not stop the parse.
                reader.skipValue();
            }
        }
        reader.endObject();

        // Keys missing from the JSON leave null or -1, the same markers as an empty thumbnail.
        return new JsonThumbnail(uri, mimeType, presetId, width, height);
    }

    /**
     * Get Thumbnail URI
     *
     * @return Thumbnail URI
     */
    private String getUri() {
        return mUri;
    }

    /**
     * Get mime-type
     *
     * @return mime-type
     */
    private String getMimeType() {
        return mMimeType;
    }

    /**
     * Get PresetId
     *
     * @return PresetId
     */
    private int getPresetId() {
        return mPresetId;
    }

    /**
     * Get the width of the thumbnail image.
     *
     * @return The width of the thumbnail image.
     */
    private int getImageWidth() {
        return mWidth;
    }

    /**
     * Get the height of the thumbnail image.
     *
     * @return The height of the thumbnail image.
     */
    private int getImageHeight() {
        return mHeight;
    }

    /**
     * Create ImageResource
     *
     * @return ImageResource
     */
    public ImageResource toThumbnail() {
        ImageResource thumbnail = null;

        // Only the fully empty state from null or unreadable JSON gives null here; width and
        // height are not checked, so a row with just a size still yields no thumbnail.
        if (mUri != null || mMimeType != null || mPresetId != -1) {
            int resourceId = HistoryResourceIdMap.getResourceId(mPresetId);
            thumbnail = new ImageResource.Builder().setImageUri(mUri, mMimeType)
                    .setImageResId(resourceId).setImageSize(mWidth, mHeight).build();
        }

        return thumbnail;
    }

    /**
     * Convert the thumbnail information to Json format.
     *
     * @param uriConverter Converter for URI (relative to absolute and absolute to relative)
     * @return Return a String converted to Json format. If this method failed to
     *         create the string, null is returned.
     */
    public String toJsonString(VideoUriConverter uriConverter) {
        String result = null;
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        try {
            convertThumbnailToJsonImpl(jsonWriter, uriConverter);
            // Flush so the buffered output reaches the StringWriter before it is read.
            jsonWriter.flush();
            result = stringWriter.toString();
        } catch (IOException e) {
            Logger.e("Cannot convert thumbnail to Json." + e.toString());
            result = null;
        } finally {
            try {
                jsonWriter.close();
            } catch (IOException e) {
                Logger.e("Cannot convert thumbnail to Json." + e.toString());
                // A failure on close discards the result even if the conversion itself worked.
                result = null;
            }
        }
        return result;
    }

    /**
     * Convert the thumbnail information to Json format with the given JsonWriter.
     *
     * @param writer Json writer
     * @param uriConverter Converter for URI (relative to absolute and absolute to relative)
     * @throws IOException Thrown when some I/O error occurred during writing.
     */
    private void convertThumbnailToJsonImpl(JsonWriter writer, VideoUriConverter uriConverter) throws IOException {
        writer.beginObject();
        // An empty URI or mime type is left out, so it reads back as null, not as an empty string.
        if (!TextUtils.isEmpty(mUri)) {
            String encodedUri = uriConverter.getRelativeUri(mUri);
            writer.name("mUri").value(encodedUri);
        }
        if (!TextUtils.isEmpty(mMimeType)) {
            writer.name("mMimeType").value(mMimeType);
        }
        // Preset id and size are always written, even as -1, so they read back unchanged.
        writer.name("mPresetId").value(mPresetId);
        writer.name("mWidth").value(mWidth);
        writer.name("mHeight").value(mHeight);
        writer.endObject();
    }

}
