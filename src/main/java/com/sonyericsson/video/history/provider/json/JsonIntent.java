package com.sonyericsson.video.history.provider.json;

import android.content.Context;
import android.content.Intent;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.sonyericsson.video.common.JsonKey;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.common.VideoUriConverter;
import com.sonyericsson.video.player.PlaylistSeed;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * Helper class for reading/writing JSON {@link String}'s.
 */
public class JsonIntent {

    /**
     * This is the Intent in toUri(0) form, which toIntent reverses with parseUri. The playlist
     * seed is kept apart and restored as the "playlist_seed" extra.
     */
    private final String mUri;
    private final PlaylistSeed mPlaylistSeed;
    private final Context mContext;

    /**
     * Constructs the {@link JsonIntent} with the following params.
     *
     * @param uri The intent info as a string.
     * @param playListSeed PlaylistSeed.
     */
    private JsonIntent(String uri, PlaylistSeed playListSeed) {
        // This instance only carries parsed values that the string constructor copies. Without a
        // context it could not write its seed.
        mContext = null;
        mUri = uri;
        mPlaylistSeed = playListSeed;
    }

    /**
     * Constructs the {@link JsonIntent} with the provided Intent.
     *
     * @param context Context
     * @param intent Intent to convert from.
     */
    public JsonIntent(Intent intent, Context context) {
        mContext = context;
        if (intent != null) {
            mUri = intent.toUri(0);
            mPlaylistSeed = (PlaylistSeed)intent.getParcelableExtra("playlist_seed");
        } else {
            mUri = null;
            mPlaylistSeed = null;
        }
    }

    /**
     * Constructs the {@link JsonIntent} with the provided JSON String.
     *
     * @param jsonString JSON String to convert from.
     * @param context Context
     */
    public JsonIntent(String jsonString, Context context, VideoUriConverter converter) {
        mContext = context;
        if (jsonString == null) {
            mUri = null;
            mPlaylistSeed = null;
        } else {
            JsonIntent jsonIntent = null;
            JsonReader reader = null;
            try {
                reader = new JsonReader(new StringReader(jsonString));
                jsonIntent = convertJsonToIntentImpl(reader, jsonString, context, converter);
            } catch (IOException e) {
                Logger.e("Cannot convert Json to Intent." + e.toString());
            } catch (Exception e) {
                Logger.e("Cannot convert Json to Intent." + e.toString());
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException ignore) {
                    // Cannot do anything.
                }
            }
            if (jsonIntent != null) {
                mUri = jsonIntent.mUri;
                mPlaylistSeed = jsonIntent.mPlaylistSeed;
            } else {
                mUri = null;
                mPlaylistSeed = null;
            }
        }
    }

    /**
     * Converts into Intent form given String and Json object.
     *
     * @throws IOException if the JSON document is incorrect or
     * if an I/O error occurs
     */
    private static JsonIntent convertJsonToIntentImpl(JsonReader reader, String jsonString,
                                                      Context context, VideoUriConverter converter)
            throws IOException {
        String uri = null;
        PlaylistSeed playlistSeed = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String key = JsonKey.nextName(reader);
            if ("mUri".equals(key)) {
                // The URI is stored relative, because getRelativeUri is used when writing. It is
                // made absolute again here, so both directions must use matching converters.
                uri = converter.getAbsoluteUri(JsonKey.nextString(reader));
            } else if ("PlaylistSeed".equals(key)) {
                playlistSeed = readPlaylistSeed(reader, jsonString, context);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return new JsonIntent(uri, playlistSeed);
    }

    /**
     * Reads a {@link PlaylistSeed} from the Json.
     *
     * @param jsonReader The Json reader instance to read from.
     * @param jsonString The provider Json String.
     * @param context for accessing resources.
     *
     * @return The {@link PlaylistSeed} read from the Json.
     *
     * @throws IOException if the JSON document is incorrect or if an I/O error occurs
     */
    private static PlaylistSeed readPlaylistSeed(JsonReader jsonReader, String jsonString,
            Context context) throws IOException {
        // A null context from the public constructor ends up here. The IllegalArgumentException is
        // caught by that constructor, so the whole entry falls back to a null URI and no seed.
        if (null == jsonReader || null == jsonString || null == context) {
            throw new IllegalArgumentException("Arguments must not be null!");
        }

        return PlaylistSeed.readPlaylistSeed(jsonReader, jsonString, context);
    }

    /**
     * Converts into Intent form from given String and Json object.
     *
     * @return Intent instance.
     */
    public Intent toIntent() {
        Intent intent = null;

        // Without a URI there is no Intent, even when a seed is present.
        if (mUri == null) {
            return null;
        }
        // If parseUri fails, intent stays null and null is returned.
        try {
            intent = Intent.parseUri(mUri, 0);
            if (mPlaylistSeed != null) {
                intent.putExtra("playlist_seed", mPlaylistSeed);
            }
        } catch (Exception e) {
            Logger.e("Cannot convert Json to Intent." + e.toString());
        }
        return intent;
    }

    /**
     * Converts into JSON String from given Intent and String.
     *
     * @return JSON String. Returns null when failed to convert.
     */
    public String toJsonString(VideoUriConverter converter) {
        String ret = null;
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        try {
            convertIntentToJsonImpl(jsonWriter, converter);
            jsonWriter.flush();
            ret = stringWriter.toString();
        } catch (IOException e) {
            Logger.e("Cannot convert Intent to Json." + e.toString());
        } finally {
            try {
                jsonWriter.close();
            } catch (IOException e) {
                Logger.e("Cannot convert Intent to Json." + e.toString());
                // A failure on close discards the result, so the caller gets null.
                ret = null;
            }
        }
        return ret;
    }

    /**
     * Writes the Intent URI and the playlist seed into the given {@link JsonWriter}.
     *
     * @throws IOException if an I/O error occurs
     */
    private void convertIntentToJsonImpl(JsonWriter jsonWriter, VideoUriConverter converter)
            throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("mUri").value(converter.getRelativeUri(mUri));
        writePlaylistSeed(jsonWriter);
        jsonWriter.endObject();
    }

    private void writePlaylistSeed(JsonWriter jsonWriter)
            throws IOException {

        // Without a context the seed is silently left out of the JSON, and only the URI is stored.
        if (mPlaylistSeed != null && mContext != null) {
            jsonWriter.name("PlaylistSeed");
            // The seed's own fields go inside this object, which is opened and closed here rather
            // than by PlaylistSeed.
            jsonWriter.beginObject();
            mPlaylistSeed.writePlaylistSeed(jsonWriter, mContext);
            jsonWriter.endObject();
        }
    }

}
