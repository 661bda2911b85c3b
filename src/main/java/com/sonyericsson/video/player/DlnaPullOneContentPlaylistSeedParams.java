/*
 * Seed parameters for a single DLNA-pulled video. They add a content URI to the common seed fields
 * and carry it through parcel and JSON round trips. The plain constructor stores the video URI
 * both as the base URI and as the content URI, with a null MIME type. writeToParcel appends the
 * content URI after the base fields, and the parcel constructor reads it back in the same order.
 * JSON writing adds an "mContentUri" entry after the base fields, while the JSON constructor reads
 * it from a separate additional-info string whose "PlaylistSeed" object holds that entry. Two
 * seeds are the same when both are of this type and their content URIs match.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.sonyericsson.video.common.JsonKey;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.Utils;
import com.sonyericsson.video.metadata.common.VideoUriConverter;

import java.io.IOException;
import java.io.StringReader;

/**
 * Seed class for DlnaPullOneContentPlaylist.
 *
 * @see DlnaPullOneContentPlaylist
 */
public class DlnaPullOneContentPlaylistSeedParams extends PlaylistSeedParams {
    /**
     * May be null after reading from a parcel or from JSON when no content URI was stored or it
     * could not be parsed.
     */
    private final Uri mContentUri;

    /**
     * Constructor.
     *
     * @param videoUri content uri of video.
     * @param title title of video.
     * @param data data of video.
     */
    public DlnaPullOneContentPlaylistSeedParams(Uri videoUri, String title,
            String data) {
        super(videoUri, null, title, data, 0, -1);
        mContentUri = videoUri;
    }

    /**
     * Constructor used by parcel.
     *
     * @param source a parcel object containing the DlnaPullOneContentPlaylistSeed.
     */
    public DlnaPullOneContentPlaylistSeedParams(Parcel source) {
        super(source);
        // Read after super(source) so that the order matches writeToParcel, which writes the base
        // fields first.
        String strContentUri = source.readString();
        mContentUri = strContentUri != null ? Uri.parse(strContentUri) : null;
    }

    public DlnaPullOneContentPlaylistSeedParams(JsonReader reader, String strJsonAdditionalInfo,
            VideoUriConverter videoUriConverter) throws IOException {
        super(reader, videoUriConverter);
        // The content URI comes from the additional-info string, not from the reader passed to
        // super. If that string fails to parse or has no PlaylistSeed object, the content URI is
        // null.
        JsonAdditionalInfoReader infoParser = new JsonAdditionalInfoReader(strJsonAdditionalInfo);
        JsonAdditionalInfoReader.JsonAdditionalInfo info = infoParser.getInfo();
        mContentUri = info != null ? info.getContentUri() : null;
    }

    @Override
    public IPlaylist createPlaylist(Context context) {
        return new DlnaPullOneContentPlaylist(context, this);
    }

    @Override
    public int getType() {
        return PlaylistSeed.PLAYLIST_TYPE_DLNA_PULL_ONE_CONTENT;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null URI is written as a null string, and the parcel constructor turns that back into
        // a null URI.
        dest.writeString(mContentUri != null ? mContentUri.toString() : null);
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
        String strData = getData();
        // Screen capture is judged with the data string parsed as a URI. Null or empty data
        // refuses capture without any further check.
        return TextUtils.isEmpty(strData) ? false : Utils.isScreenCaptureAllowed(context,
                Uri.parse(strData), getMimeType());
    }

    @Override
    public void writePlaylistSeedParams(JsonWriter writer, VideoUriConverter videoUriConverter)
            throws IOException {
        super.writePlaylistSeedParams(writer, videoUriConverter);
        String strContentUri = null;
        if (mContentUri != null) {
            strContentUri = mContentUri.toString();
        }
        // Uses the same key that readFromJson looks for inside the PlaylistSeed object.
        writer.name("mContentUri").value(strContentUri);
    }

    @Override
    public boolean canSequencePlay() {
        return false;
    }

    @Override
    public boolean isSameSeedParamsImpl(PlaylistSeedParams seedParams) {
        if (seedParams.getType() != PlaylistSeed.PLAYLIST_TYPE_DLNA_PULL_ONE_CONTENT) {
            return false;
        }
        // The cast is guarded by the type check above.
        DlnaPullOneContentPlaylistSeedParams params =
                (DlnaPullOneContentPlaylistSeedParams)seedParams;
        return isSameUri(mContentUri, params.getContentUri());
    }

    public Uri getContentUri() {
        return mContentUri;
    }

    /**
     * Json Additional Information Reader.
     */
    private static class JsonAdditionalInfoReader {

        private final JsonAdditionalInfo mInfo;

        static class JsonAdditionalInfo {

            private final Uri mContentUri;

            JsonAdditionalInfo(Uri contentUri) {
                mContentUri = contentUri;
            }

            public Uri getContentUri() {
                return mContentUri;
            }
        }

        /**
         * Parses the whole string as one object, reads only its PlaylistSeed member and skips the
         * others. Any Exception is logged and swallowed, including the one a null string causes
         * when the StringReader is built, and the info then stays null. The reader is closed in
         * every case once it has been created.
         */
        public JsonAdditionalInfoReader(String strJsonInfo) throws IOException {
            JsonAdditionalInfo jsonInfo = null;
            JsonReader jsonReader = null;
            try {
                jsonReader = new JsonReader(new StringReader(strJsonInfo));
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String str = JsonKey.nextName(jsonReader);
                    if ("PlaylistSeed".equals(str)) {
                        jsonInfo = readFromJson(jsonReader);
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
            } catch (IOException e) {
                Logger.e("Cannot convert Json to Intent." + e.toString());
            } catch (Exception e) {
                Logger.e("Cannot convert Json to Intent." + e.toString());
            } finally {
                if (jsonReader != null) {
                    try {
                        jsonReader.close();
                    } catch (IOException e) {
                        // do nothing.
                    }
                }
            }
            mInfo = jsonInfo;
        }

        /**
         * Reads the nested object and keeps the last mContentUri string found, skipping other
         * members. A missing key yields a JsonAdditionalInfo holding a null URI, not null info.
         */
        private JsonAdditionalInfo readFromJson(JsonReader reader) throws IOException {
            String strUri = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = JsonKey.nextName(reader);
                if ("mContentUri".equals(name)) {
                    strUri = JsonKey.nextString(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            Uri contentUri = null;
            if (strUri != null) {
                contentUri = Uri.parse(strUri);
            }

            return new JsonAdditionalInfo(contentUri);
        }

        public JsonAdditionalInfo getInfo() {
            return mInfo;
        }
    }
}
