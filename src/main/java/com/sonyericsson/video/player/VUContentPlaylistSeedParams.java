package com.sonyericsson.video.player;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.sonyericsson.video.common.JsonKey;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.common.VideoUriConverter;

import java.io.IOException;
import java.io.StringReader;

/**
 * {@link PlaylistSeedParams} of Video Unlimited content.
 */
public class VUContentPlaylistSeedParams extends PlaylistSeedParams {

    private final String mContentId;
    private final String mProductId;
    private final long mProgressiveDLFileSize;

    /**
     * Creates new instance of
     * {@link VUContentPlaylistSeedParams}.
     *
     * @param uri Initial URI to open.
     * @param mimeType Video MIME type.
     * @param title Title of the video.
     * @param artwork URI to artwork image file of the content.
     * @param contentId Content ID of the content.
     * @param productId Product ID of the content.
     * @param progressiveDLFileSize File size of VU content that support for Progressive Download.
     */
    public VUContentPlaylistSeedParams(Uri uri, String mimeType, String title,
            String artwork, String contentId, String productId, long progressiveDLFileSize) {
        // The last two base values are the same for every instance built from these arguments.
        super(uri, mimeType, title, artwork, 0, -1);
        mContentId = contentId;
        mProductId = productId;
        mProgressiveDLFileSize = progressiveDLFileSize;
    }

    /**
     * Creates new instance of
     * {@link VUContentPlaylistSeedParams}.
     *
     * @param source Source parcel.
     */
    public VUContentPlaylistSeedParams(Parcel source) {
        super(source);
        // These reads must follow the base fields in the same order as writeToParcel writes them:
        // content ID, product ID, then file size.
        mContentId = source.readString();
        mProductId = source.readString();
        mProgressiveDLFileSize = source.readLong();
    }

    /**
     * Reads the parameters from json input stream.
     *
     * @param closeableReader An input stream to read from.
     * @param json A Json text to read from.
     * @param converter {@link VideoUriConverter} instance.
     * @throws IOException if failed to read data.
     */
    public VUContentPlaylistSeedParams(JsonReader closeableReader, String json,
            VideoUriConverter converter) throws IOException {
        // The JSON is parsed twice. The base class reads from the reader, and the full text is
        // parsed again here to pick up this class's own fields.
        super(closeableReader, converter);
        // The json text must contain a top-level PlaylistSeed object that parses. Otherwise
        // getInfo() returns null.
        JsonAdditionalInfoReader jsonAdditionalInfoReader = new JsonAdditionalInfoReader(json);
        JsonAdditionalInfoReader.JsonAdditionalInfo info = jsonAdditionalInfoReader.getInfo();
        mContentId = info != null ? info.getContentId() : null;
        mProductId = info != null ? info.getProductId() : null;
        mProgressiveDLFileSize = info != null ? info.getProgressiveDLFileSize() : -1;
    }

    @Override
    public IPlaylist createPlaylist(Context context) {
        return new VUContentPlaylist(context, this);
    }

    @Override
    public int getType() {
        return PlaylistSeed.PLAYLIST_TYPE_VU_CONTENT;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields come first, so the Parcel constructor can call super(source) before
        // reading the three fields below.
        super.writeToParcel(dest, flags);
        dest.writeString(mContentId);
        dest.writeString(mProductId);
        dest.writeLong(mProgressiveDLFileSize);
    }

    @Override
    public void writePlaylistSeedParams(JsonWriter writer, VideoUriConverter converter)
            throws IOException {
        super.writePlaylistSeedParams(writer, converter);
        // These key names must match the names checked in readFromJson, or the values cannot be
        // read back.
        writer.name("mContentId").value(mContentId);
        writer.name("mProductId").value(mProductId);
        // A file size that is missing when read back becomes -1.
        writer.name("mProgressiveDLFileSize").value(mProgressiveDLFileSize);
    }

    @Override
    public boolean isOnlineContent(){
        return false;
    }

    @Override
    public boolean isAllowRotation() {
        return true;
    }

    @Override
    public boolean isScreenCaptureAllowed(Context context) {
        return false;
    }

    @Override
    public boolean canSequencePlay() {
        return false;
    }

    @Override
    protected boolean isSameSeedParamsImpl(PlaylistSeedParams params) {
        // The cast throws ClassCastException unless params is a VUContentPlaylistSeedParams.
        VUContentPlaylistSeedParams vuContent = (VUContentPlaylistSeedParams) params;
        // All three fields must match for the params to count as the same.
        return isSameString(mContentId, vuContent.getContentId())
                && isSameString(mProductId, vuContent.getProductId())
                && mProgressiveDLFileSize == vuContent.getProgressiveDLFileSize();
    }

    /**
     * This class read Json object parameters that specific to
     * {@link VUContentPlaylistSeedParams}.
     */
    private static class JsonAdditionalInfoReader {

        private final JsonAdditionalInfo mInfo;

        /**
         * Parses the whole text and reads only the top-level PlaylistSeed object; all other
         * top-level keys are skipped. If PlaylistSeed appears more than once, the last one wins.
         * Parse errors are logged and not rethrown. mInfo then keeps whatever was read before the
         * error, or null if nothing was.
         */
        public JsonAdditionalInfoReader(String json) throws IOException {
            JsonAdditionalInfo info = null;
            JsonReader reader = null;
            try {
                reader = new JsonReader(new StringReader(json));
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = JsonKey.nextName(reader);
                    if ("PlaylistSeed".equals(name)) {
                        info = readFromJson(reader);
                        continue;
                    }
                    reader.skipValue();
                }
                reader.endObject();
            } catch (IOException e) {
                Logger.e("Cannot convert Json to Intent." + e.toString());
            } catch (Exception e) {
                Logger.e("Cannot convert Json to Intent." + e.toString());
            } finally {
                if (reader != null) {
                    try {
                        // A failure to close is ignored, because the values are already read.
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
            mInfo = info;
        }

        /**
         * This method read parameters from JsonReader.
         *
         * @param reader Json reader.
         * @return
         *         Result object
         * @throws IOException if failed to read data.
         */
        private JsonAdditionalInfo readFromJson(JsonReader reader) throws IOException {
            String contentId = null;
            String productId = null;
            // Stays -1 when the mProgressiveDLFileSize key is absent.
            long progDlFileSize = -1;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = JsonKey.nextName(reader);
                if ("mContentId".equals(name)) {
                    contentId = JsonKey.nextString(reader);
                } else if ("mProductId".equals(name)) {
                    productId = JsonKey.nextString(reader);
                } else if ("mProgressiveDLFileSize".equals(name)) {
                    progDlFileSize = JsonKey.nextLong(reader);
                } else {
                    // Skips keys not listed above, such as any written by the base class, so they
                    // cannot break the loop.
                    reader.skipValue();
                }
            }
            reader.endObject();
            return new JsonAdditionalInfo(contentId, productId, progDlFileSize);
        }

        /**
         * Get JsonAdditionalInfo.
         *
         * @return JsonAdditionalInfo
         */
        public JsonAdditionalInfo getInfo() {
            return mInfo;
        }

        /**
         * This class hold the fields in the class that read Json object.
         */
        static class JsonAdditionalInfo {

            private final String mContentId;
            private final String mProductId;
            private final long mProgressiveDLFileSize;

            /**
             * Creates new instance of {@link JsonAdditionalInfo}
             */
            JsonAdditionalInfo(String contentId, String productId,
                            long progressiveDLFileSize) {
                mContentId = contentId;
                mProductId = productId;
                mProgressiveDLFileSize = progressiveDLFileSize;
            }

            /**
             * Get the mContentId field value.
             *
             * @return mContentId field value.
             */
            public String getContentId() {
                return mContentId;
            }

            /**
             * Get the mProductId field value.
             *
             * @return mProductId field value.
             */
            public String getProductId() {
                return mProductId;
            }

            /**
             * Get the mProgressiveDLFileSize field value.
             *
             * @return mProgressiveDLFileSize field value.
             */
            public long getProgressiveDLFileSize() {
                return mProgressiveDLFileSize;
            }
        }
    }

    /**
     * Get the mContentId field value.
     *
     * @return mContentId field value.
     */
    public String getContentId() {
        return mContentId;
    }

    /**
     * Get the mProductId field value.
     *
     * @return mProductId field value.
     */
    public String getProductId() {
        return mProductId;
    }

    /**
     * Get the mProgressiveDLFileSize field value.
     *
     * @return mProgressiveDLFileSize field value.
     */
    public long getProgressiveDLFileSize() {
        return mProgressiveDLFileSize;
    }
}
