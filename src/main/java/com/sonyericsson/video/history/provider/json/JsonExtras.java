/*
 * Holds the extra details of a playback history entry and converts them between a
 * PlaybackHistoryInfoExtras object and a JSON string. One public constructor copies the fields
 * from an extras object, and toJsonString then serialises them. The other public constructor
 * parses a JSON string through convertJsonToExtras, and toPlaybackHistoryInfoExtras rebuilds an
 * extras object from the result. All fields are final, so each instance is a fixed snapshot.
 * Missing or unreadable data leaves the defaults: -1 for both timestamps, 0 for the expire date,
 * null for strings and genres, and StreamingType.INVALID.
 */
package com.sonyericsson.video.history.provider.json;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.sonyericsson.video.common.JsonKey;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.history.provider.PlaybackHistoryInfoExtras;
import com.sonyericsson.video.history.provider.PlaybackHistoryInfoExtras.StreamingType;
import com.velnenor.video.aggregation.model.Genre;
import com.velnenor.video.aggregation.model.GenreList;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

/**
 * A Helper class for reading and converting JSON {@link String}s form/to the
 * {@link PlaybackHistoryInfoExtras} object.
 */
public class JsonExtras {

    /**
     * -1 marks an unknown last-updated or date-taken time after an absent or failed parse. Both
     * timestamps are still written to JSON.
     */
    private final long mLastUpdated;
    private final long mDateTaken;
    private final String mStationName;
    private final String mRecordDate;
    private final String mCopyright;
    /**
     * 0 is the unset value. It is the parse default, and it suppresses the ExpireDate key when
     * writing.
     */
    private final long mExpireDate;
    private final StreamingType mStreamingType;
    private final GenreList mGenres;
    /**
     * Set only by the public constructors. The private constructor used during parsing leaves it
     * null.
     */
    private final Context mContext;

    /**
     * Constructs the {@link JsonExtras} with the data from the provide
     * {@link PlaybackHistoryInfoExtras}.
     *
     * @param context The Application context.
     * @param extra {@link PlaybackHistoryInfoExtras} to convert from.
     */
    public JsonExtras(Context context, PlaybackHistoryInfoExtras extra) {
        mLastUpdated = extra.getLastUpdated();
        mDateTaken = extra.getDateTaken();
        mStationName = extra.getStationName();
        mRecordDate = extra.getRecordDate();
        mCopyright = extra.getCopyright();
        mExpireDate = extra.getExpireDate();
        mStreamingType = extra.getStreamingType();
        mGenres = extra.getGenres();
        mContext = context;
    }

    /**
     * Constructs the {@link JsonExtras} with the following params.
     *
     * @param dateLastUpdated lastUpdate TS
     * @param dateTaken DateTaken TS
     * @param stationName StationName
     * @param recordDate RecordDate
     * @param copyright Copyright
     * @param expireDate ExpireDate TS
     * @param streamingType StreamingType
     * @param genres GenreList
     */
    private JsonExtras(long dateLastUpdated, long dateTaken, String stationName, String recordDate,
            String copyright, long expireDate, StreamingType streamingType, GenreList genres) {
        mLastUpdated = dateLastUpdated;
        mDateTaken = dateTaken;
        mStationName = stationName;
        mRecordDate = recordDate;
        mCopyright = copyright;
        mExpireDate = expireDate;
        mStreamingType = streamingType;
        mGenres = genres;
        mContext = null;
    }

    /**
     * Constructs the {@link JsonExtras} with the provided JSON {@link String}.
     *
     * @param jsonString JSON {@link String} to convert from.
     * @param context The Application context.
     */
    public JsonExtras(String jsonString, Context context) {
        mContext = context;
        // A null string yields the same defaults as a parse failure below, so the caller always
        // gets a usable object and never an exception.
        if (jsonString == null) {
            mLastUpdated = -1;
            mDateTaken = -1;
            mStationName = null;
            mRecordDate = null;
            mCopyright = null;
            mExpireDate = 0;
            mStreamingType = StreamingType.INVALID;
            mGenres = null;
        } else {
            JsonExtras jsonExtras = null;
            JsonReader reader = null;
            try {
                reader = new JsonReader(new StringReader(jsonString));
                // Parsing fills a temporary instance because each final field must be assigned
                // exactly once in every branch. The fields are copied from it afterwards, or set
                // to the defaults if it is null.
                jsonExtras = convertJsonToExtras(reader);
            } catch (IOException e) {
                Logger.e("Cannot convert Json to thumbnail." + e.toString());
            } catch (Exception e) {
                Logger.e("Cannot convert Json to thumbnail." + e.toString());
            } finally {
                // The reader is closed whether or not parsing succeeded. A close failure is
                // ignored because the source is an in-memory StringReader.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException ignore) {
                    // Cannot do anything.
                }
            }
            if (jsonExtras != null) {
                mLastUpdated = jsonExtras.mLastUpdated;
                mDateTaken = jsonExtras.mDateTaken;
                mStationName = jsonExtras.mStationName;
                mRecordDate = jsonExtras.mRecordDate;
                mCopyright = jsonExtras.mCopyright;
                mExpireDate = jsonExtras.mExpireDate;
                mStreamingType = jsonExtras.mStreamingType;
                mGenres = jsonExtras.mGenres;
            } else {
                mLastUpdated = -1;
                mDateTaken = -1;
                mStationName = null;
                mRecordDate = null;
                mCopyright = null;
                mExpireDate = 0;
                mStreamingType = StreamingType.INVALID;
                mGenres = null;
            }
        }
    }

    /**
     * Converts the JSON object read from the given {@link JsonReader}.
     *
     * @return {@link JsonExtras}
     * @throws IOException if the JSON document is incorrect or
     * if an I/O error occurs
     */
    private static JsonExtras convertJsonToExtras(JsonReader reader) throws IOException {
        // These defaults match the null-string constructor, so any key absent from the JSON keeps
        // its unset value. For example, {"LastUpdated":5} gives dateTaken -1 and streamingType
        // INVALID.
        long dateLastUpdated = -1;
        long dateTaken = -1;
        String stationName = null;
        String recordDate = null;
        String copyright = null;
        long expireDate = 0;
        StreamingType streamingType = StreamingType.INVALID;
        GenreList genres = null;

        reader.beginObject();
        while (reader.hasNext()) {
            // Keys are matched case-sensitively against the names that convertExtrasToJsonImpl
            // writes. A repeated key overwrites the earlier value.
            String key = JsonKey.nextName(reader);
            if ("LastUpdated".equals(key)) {
                dateLastUpdated = JsonKey.nextLong(reader);
            } else if ("DateTaken".equals(key)) {
                dateTaken = JsonKey.nextLong(reader);
            } else if ("StationName".equals(key)) {
                stationName = JsonKey.nextString(reader);
            } else if ("RecordDate".equals(key)) {
                recordDate = JsonKey.nextString(reader);
            } else if ("Copyright".equals(key)) {
                copyright = JsonKey.nextString(reader);
            } else if ("ExpireDate".equals(key)) {
                expireDate = JsonKey.nextLong(reader);
            } else if ("StreamingType".equals(key)) {
                int id = JsonKey.nextInt(reader);
                streamingType = StreamingType.valueOf(id);
            } else if ("Genre".equals(key)) {
                genres = GenreList.parse(reader);
            } else {
                // An unrecognised key has its whole value skipped, nested objects included, so the
                // reader stays positioned at the next name.
                reader.skipValue();
            }
        }
        // endObject throws an IOException if the object is not properly closed. The constructor
        // catches it and falls back to the defaults.
        reader.endObject();
        return new JsonExtras(dateLastUpdated, dateTaken, stationName, recordDate, copyright,
                expireDate, streamingType, genres);
    }

    /**
     * Returns a {@link PlaybackHistoryInfoExtras}.
     *
     * @return {@link PlaybackHistoryInfoExtras}
     */
    public PlaybackHistoryInfoExtras toPlaybackHistoryInfoExtras() {
        PlaybackHistoryInfoExtras.Builder builder = new PlaybackHistoryInfoExtras.Builder();
        // Every field is passed through, including unset defaults. A null or failed parse
        // therefore produces extras with -1 timestamps and an INVALID streaming type.
        return builder.setLastUpdated(mLastUpdated)
                .setDateTaken(mDateTaken)
                .setStationName(mStationName)
                .setRecordDate(mRecordDate)
                .setCopyright(mCopyright)
                .setExpireDate(mExpireDate)
                .setStreamingType(mStreamingType)
                .setGenres(mGenres)
                .build();
    }

    /**
     * Converts these extras into JSON string.
     *
     * @return JSON string. Returns null when failed to convert.
     */
    public String toJsonString() {
        String ret = null;
        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);
        try {
            convertExtrasToJsonImpl(jsonWriter);
            // Flushing pushes any buffered output into the StringWriter before its text is read.
            jsonWriter.flush();
            ret = stringWriter.toString();
        } catch (IOException e) {
            // On a write failure ret stays null, which is the documented failure result. A later
            // close failure is only logged and does not clear a string already built.
            Logger.e("Cannot convert to Json");
        } finally {
            try {
                jsonWriter.close();
            } catch (IOException ignore) {
                Logger.e("Cannot convert to Json");
            }
        }
        return ret;
    }

    /**
     * Writes these extras into the given {@link JsonWriter}.
     *
     * @throws IOException if an I/O error occurs
     */
    private void convertExtrasToJsonImpl(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        // Both timestamps are always written, even when they are -1.
        jsonWriter.name("LastUpdated").value(mLastUpdated);
        jsonWriter.name("DateTaken").value(mDateTaken);
        // Null and empty strings are both omitted, so an empty string reads back as null.
        if (!TextUtils.isEmpty(mStationName)) {
            jsonWriter.name("StationName").value(mStationName);
        }
        if (!TextUtils.isEmpty(mRecordDate)) {
            jsonWriter.name("RecordDate").value(mRecordDate);
        }
        if (!TextUtils.isEmpty(mCopyright)) {
            jsonWriter.name("Copyright").value(mCopyright);
        }
        if (mExpireDate != 0) {
            jsonWriter.name("ExpireDate").value(mExpireDate);
        }
        // StreamingType is stored as its numeric id, which the reader converts back with
        // StreamingType.valueOf.
        if (mStreamingType != StreamingType.INVALID) {
            jsonWriter.name("StreamingType").value(mStreamingType.getId());
        }
        // Only genre ids are written, as a JSON array under the key Genre. An empty list still
        // produces an empty array, while a null list or null contents leave the key out.
        if (mGenres != null && mGenres.getGenres() != null) {
            List<Genre> genres = mGenres.getGenres();
            jsonWriter.name("Genre");
            jsonWriter.beginArray();
            for (Genre genre : genres) {
                jsonWriter.value(genre.getId());
            }
            jsonWriter.endArray();
        }
        jsonWriter.endObject();
    }
}
