/*
 * Carries the settings for a preview playlist: URI, MIME type, title, data path and a product id.
 * It can be built from arguments, a Parcel or JSON, and createPlaylist turns it into a
 * VUPreviewPlaylist. The base class handles the shared fields, and this class adds the product id
 * after them. When parcelling, the write order in writeToParcel must match the read order in the
 * Parcel constructor. When loading from JSON, the product id is not read from the main reader but
 * parsed from a separate additional-info string by the nested reader class. Fixed flags mark the
 * content as online and rotatable, with screen capture and sequence play refused.
 */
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
 * Seed parameter of VUPreviewPlaylist.
 */
public class VUPreviewPlaylistSeedParams extends PlaylistSeedParams {
    private final String mProductId;

    /**
     * Constructor of VUPreviewPlaylistSeedParams.
     * @param uri the uri of this content
     * @param mimeType the mime-type of this content
     * @param title the title of this content
     * @param data the data path of this content
     * @param productId key of a product.
     */
    public VUPreviewPlaylistSeedParams(Uri uri, String mimeType, String title, String data,
            String productId) {
        super(uri, mimeType, title, data, 0, -1);
        mProductId = productId;
    }

    /**
     * Constructor of VUPreviewPlaylistSeedParams.
     * @param in the Parcel read parameters.
     */
    public VUPreviewPlaylistSeedParams(Parcel in) {
        super(in);
        // The product id is read right after super(in) has taken the base fields, the same order
        // writeToParcel uses; reading it first would misalign every value.
        mProductId = in.readString();
    }

    /**
     * Load JSON format parameters.
     * @param reader the JsonReader.
     * @param jsonAdditionalInfo the Json format additional information.
     * @param vuriConverter the {@link VideoUriConverter}.
     * @throws IOException if cannot load
     */
    public VUPreviewPlaylistSeedParams(JsonReader reader, String jsonAdditionalInfo,
            VideoUriConverter vuriConverter) throws IOException {
        super(reader, vuriConverter);

        // The product id comes from jsonAdditionalInfo, not from reader. If that string fails to
        // parse or has no "PlaylistSeed" object, info is null and the product id stays null.
        JsonAdditionalInfoReader infoReader = new JsonAdditionalInfoReader(jsonAdditionalInfo);
        JsonAdditionalInfoReader.JsonAdditionalInfo info = infoReader.getInfo();
        mProductId = info != null ? info.getProductId() : null;
    }

    @Override
    public IPlaylist createPlaylist(Context context) {
        return new VUPreviewPlaylist(this);
    }

    @Override
    public int getType() {
        return PlaylistSeed.PLAYLIST_TYPE_VU_PREVIEW;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mProductId);
    }

    @Override
    public void writePlaylistSeedParams(JsonWriter writer, VideoUriConverter vuriConverter)
            throws IOException {

        super.writePlaylistSeedParams(writer, vuriConverter);

        // This key name matches the one readFromJson looks for inside a "PlaylistSeed" object.
        writer.name("mProductId").value(mProductId);
    }

    @Override
    public boolean isOnlineContent() {
        return true;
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
        // Only the product id is compared here, and the cast expects params to be this same
        // subclass.
        VUPreviewPlaylistSeedParams playlistSeedParams = (VUPreviewPlaylistSeedParams)params;
        return isSameString(mProductId, playlistSeedParams.getProductId());
    }

    /**
     * Reader of the Json format additional information. Only for internal use in constructor.
     */
    private static class JsonAdditionalInfoReader {
        /**
         * Null when parsing failed before a "PlaylistSeed" object was read, or when that key is
         * absent.
         */
        private final JsonAdditionalInfo mInfo;

        static class JsonAdditionalInfo {
            private final String mProductId;

            JsonAdditionalInfo(String productId) {
                mProductId = productId;
            }

            public String getProductId() {
                return mProductId;
            }
        }

        public JsonAdditionalInfoReader(String jsonAdditionalInfo) throws IOException {
            JsonReader reader = null;
            JsonAdditionalInfo info = null;

            try {
                reader = new JsonReader(new StringReader(jsonAdditionalInfo));

                reader.beginObject();
                while (reader.hasNext()) {
                    String key = JsonKey.nextName(reader);
                    // If "PlaylistSeed" appears more than once, the last one wins; other keys are
                    // skipped so that unknown sections do not stop parsing.
                    if ("PlaylistSeed".equals(key)) {
                        info = readFromJson(reader);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

            } catch (IOException ex) {
                // Every error is logged and swallowed, so this constructor does not propagate it.
                // For example, a null string makes the StringReader constructor throw
                // NullPointerException, which lands in the catch below and leaves info null.
                Logger.e("Cannot convert Json to Intent." + ex.toString());

            } catch (Exception ex) {
                Logger.e("Cannot convert Json to Intent." + ex.toString());

            } finally {
                // The reader is closed even after a failure, and any error from close is ignored.
                if (reader != null) {
                    try { reader.close(); } catch (IOException ex) { /* do nothing */ }
                }
            }

            mInfo = info;
        }

        private JsonAdditionalInfo readFromJson(JsonReader reader) throws IOException {
            // Stays null when the object has no "mProductId" key; for example,
            // {"PlaylistSeed":{"x":1}} yields an info object with a null id.
            String productId = null;

            reader.beginObject();
            while (reader.hasNext()) {
                String name = JsonKey.nextName(reader);
                if ("mProductId".equals(name)) {
                    productId = JsonKey.nextString(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            return new JsonAdditionalInfo(productId);
        }

        public JsonAdditionalInfo getInfo() {
            return mInfo;
        }
    }

    /**
     * Get product id.
     * @return the product id.
     */
    public String getProductId() {
        // May be null when the JSON path found no product id or the constructor was given null.
        return mProductId;
    }
}
