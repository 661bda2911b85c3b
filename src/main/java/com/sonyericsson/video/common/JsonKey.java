package com.sonyericsson.video.common;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/**
 * JSON keys and JSON reading helpers.
 */
public final class JsonKey {

    /**
     * Key strings must match the member names in the JSON being read. Several constants share one
     * string; for example, JSON_URI and JSON_THUMBNAIL_URI are both "mUri". The enclosing object,
     * not the key, tells them apart.
     */
    public static final String JSON_URI = "mUri";
    public static final String JSON_THUMBNAIL_URI = "mUri";
    public static final String JSON_THUMBNAIL_PRESET_ID = "mPresetId";
    public static final String JSON_THUMBNAIL_MIME_TYPE = "mMimeType";
    public static final String JSON_THUMBNAIL_WIDTH = "mWidth";
    public static final String JSON_THUMBNAIL_HEIGHT = "mHeight";
    public static final String JSON_PLAYLIST_SEED = "PlaylistSeed";
    public static final String JSON_PLAYLIST_SEED_DATA = "mData";
    public static final String JSON_PLAYLIST_SEED_DATABASE_ID = "mDatabaseId";
    public static final String JSON_PLAYLIST_SEED_DURATION = "mDuration";
    public static final String JSON_PLAYLIST_SEED_PROJECTION = "mProjection";
    public static final String JSON_PLAYLIST_SEED_SELECTION = "mSelection";
    public static final String JSON_PLAYLIST_SEED_SELECTION_ARGS = "mSelectionArgs";
    public static final String JSON_PLAYLIST_SEED_SORT_ORDER = "mSortOrder";
    public static final String JSON_PLAYLIST_SEED_TYPE = "mType";
    public static final String JSON_PLAYLIST_SEED_MIME_TYPE = "mMimeType";
    public static final String JSON_PLAYLIST_SEED_TITLE = "mTitle";
    public static final String JSON_PLAYLIST_SEED_CONTENT_URI = "mContentUri";
    public static final String JSON_PLAYLIST_SEED_CHAPTER_INFO_URI = "mChapterInfoUri";
    public static final String JSON_PLAYLIST_SEED_POSITION = "mPosition";
    public static final String JSON_PLAYLIST_SEED_CONTENT_ID = "mContentId";
    public static final String JSON_PLAYLIST_SEED_BROADCAST_STATION = "mBroadcastStation";
    public static final String JSON_PLAYLIST_SEED_IS_REMOTE_ACCESS = "mIsRemoteAcess";
    public static final String JSON_PLAYLIST_SEED_LIVE_PARENT_ID = "mLiveParentId";
    public static final String JSON_PLAYLIST_SEED_LIVE_SERVER_UDN = "mLiveServerUdn";
    public static final String JSON_PLAYLIST_SEED_PROG_DL_FILE_SIZE = "mProgressiveDLFileSize";
    public static final String JSON_PLAYLIST_SEED_SEEK_TYPE = "mSeekType";
    public static final String JSON_PLAYLIST_SEED_CHANNEL_NUMBER = "mChannelNumber";
    public static final String JSON_PLAYLIST_SEED_DTCP_IP_PLAYER_TYPE = "mDtcpIpPlayerType";
    public static final String JSON_PLAYLIST_SEED_STATIC_URI_LIST = "mStaticUriList";
    public static final String JSON_PLAYLIST_SEED_PRODUCT_ID = "mProductId";
    public static final String JSON_EXTRAS_STATION_NAME = "StationName";
    public static final String JSON_EXTRAS_LAST_UPDATED = "LastUpdated";
    public static final String JSON_EXTRAS_GENRE = "Genre";
    public static final String JSON_EXTRAS_DATE_TAKEN = "DateTaken";
    public static final String JSON_EXTRAS_STREAMING_TYPE = "StreamingType";
    public static final String JSON_EXTRAS_COPYRIGHT = "Copyright";
    public static final String JSON_EXTRAS_EXPIRE_DATE = "ExpireDate";
    public static final String JSON_EXTRAS_RECORD_DATE = "RecordDate";
    public static final String JSON_RESOURCE_INFORMATION = "ResourceInformation";
    public static final String JSON_RESOURCE_INFORMATION_CONTENT_URI = "mContentUri";
    public static final String JSON_RESOURCE_INFORMATION_DURATION = "mDuration";
    public static final String JSON_RESOURCE_INFORMATION_PROTOCOL_INFO = "mProtocolInfo";
    public static final String JSON_RESOURCE_INFORMATION_MIME_TYPE = "mMimeType";


    private JsonKey() {
        // To prevent instantiation
    }

    /**
     * Get name of the member and advance to value.
     *
     * @param reader The JSON stream reader to read
     * @return The JSON key if it existed, null otherwise
     * @throws IOException propagated exception
     */
    public static String nextName(final JsonReader reader) throws IOException {
        // Nothing is consumed when the next token is not a name, such as END_OBJECT. A null result
        // lets the caller stop its member loop and then close the object.
        return JsonToken.NAME.equals(reader.peek()) ? reader.nextName() : null;
    }

    /**
     * Return a long number if this token is a numeric value. Return
     * -1 and skip the value if token is not a numeric value.
     *
     * @param reader The JSON stream reader to read
     * @return The {@link Long} value or -1
     * @throws IOException Propagated exception
     */
    public static long nextLong(final JsonReader reader) throws IOException {
        // -1 is both the fallback and a valid JSON number, so callers cannot tell a stored -1 from
        // a missing or mistyped value.
        long ret = -1;
        if (JsonToken.NUMBER.equals(reader.peek())) {
            // A NUMBER token with a fraction or outside the long range makes JsonReader throw
            // NumberFormatException; 1.5 is one example.
            ret = reader.nextLong();
        } else {
            // Skipping keeps the reader aligned on the next name whatever the value's type, and it
            // skips whole arrays or objects too.
            reader.skipValue();
        }
        return ret;
    }

    /**
     * Return an int number if this token is a numeric value. Return
     * -1 and skip the value if token is not a numeric value.
     *
     * @param reader The JSON stream reader to read
     * @return The {@link Integer} value or -1
     * @throws IOException Propagated exception
     */
    public static int nextInt(final JsonReader reader) throws IOException {
        int ret = -1;
        if (JsonToken.NUMBER.equals(reader.peek())) {
            // Values outside the int range throw instead of being truncated; 3000000000 is one
            // example.
            ret = reader.nextInt();
        } else {
            reader.skipValue();
        }
        return ret;
    }

    /**
     * Return a String if this token is a String value. Return null if token is
     * not a String value.
     *
     * @param reader The JSON stream reader to read
     * @return The String or null if not a String
     * @throws IOException propagated exception
     */
    public static String nextString(final JsonReader reader) throws IOException {
        String ret = null;
        // Only real STRING tokens count. A number such as 5, or a JSON null, is skipped and yields
        // null, even though JsonReader.nextString could read a number as text.
        if (JsonToken.STRING.equals(reader.peek())) {
            ret = reader.nextString();
        } else {
            reader.skipValue();
        }
        return ret;
    }

}
