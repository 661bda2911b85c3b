package com.sonyericsson.video.dlna;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Factory to create DlnaContentInfo
 */
public class DlnaContentInfoFactory {

    /** Default value for recording status = 0 : false(not record). */
    private static final int DEFAULT_RECORDING_STATUS = 0;

    /**
     * Creates DlnaContentInfo with a Cursor.
     *
     * @param context {@link Context}
     * @param cursor {@link Cursor}
     * @return DlnaContentInfo
     */
    public static DlnaContentInfo createDlnaContentInfo(final Context context, final Cursor cursor) {
        // Both are dereferenced further down, so a null fails here with a clear message instead.
        if (context == null || cursor == null) {
            throw new IllegalArgumentException("null parameter is not allowed");
        }

        String title = CursorHelper.getString(cursor, "title");
        String contentClass = CursorHelper.getString(cursor, "class");
        // Uses the MIME type with any parameters after ';' removed, so the exact DTCP comparisons
        // below can match.
        String mimeType = getMimeType(cursor);
        String data = CursorHelper.getString(cursor, "_data");
        String itemId = CursorHelper.getString(cursor, "_id");
        boolean isLiveContent = isLiveContent(cursor);
        String recordedTime = CursorHelper.getString(cursor, "recorded_time");
        int duration;
        // A recording's duration is taken from its start and scheduled end times, not from the
        // "duration" column.
        if (isRecordingContent(cursor)) {
            // The long millisecond value is narrowed to int. For example, 10:00:00 to 10:30:00
            // gives 1,800,000.
            duration = (int)calcDuration(cursor, recordedTime);
        } else {
            duration = CursorHelper.getInt(cursor,
                    "duration", 0);
        }
        String broadcaster = CursorHelper.getString(cursor, "broadcast_station");
        String channel = CursorHelper.getString(cursor, "channel_number");
        String product = null;
        String thumbnailUri = CursorHelper.getString(cursor, "thumbnail");
        String downloadMimeType = CursorHelper.getString(cursor,
                "download_mimetype");

        // Live content always gets the live player, whatever its MIME type. Non-live content with
        // any other MIME type leaves product null.
        if (isLiveContent) {
            product = "com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_LIVE";
        } else {
            if ("application/x-dtcp1-nonsecure".equals(
                    mimeType)) {
                product = "com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_NON_SECURED";
            } else if ("application/x-dtcp1".equals(
                    mimeType)) {
                product = "com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_STREAM";
            }
        }

        DlnaContentInfo.Builder builder = new DlnaContentInfo.Builder(context, title,
                contentClass, mimeType, data, itemId, isLiveContent, recordedTime,
                thumbnailUri, downloadMimeType);
        builder.setDtcpContentInfo(product, broadcaster, channel)
               .setDuration(duration);
        return builder.build();
    }

    /**
     * Get mime type string.
     *
     * @param cursor
     *            The cursor to fetch data from
     * @return The Mime type
     */
    private static String getMimeType(final Cursor cursor) {
        // For example, "application/x-dtcp1;foo=bar" becomes "application/x-dtcp1". A null or
        // empty value is returned unchanged.
        String mimeType = CursorHelper.getString(cursor,
                "mimetype");

        if (!TextUtils.isEmpty(mimeType)) {
            int semicolonIndex = mimeType.indexOf(";");
            // A ';' at index 0 is not stripped, and the value is returned as is.
            if (semicolonIndex > 0) {
                mimeType = mimeType.substring(0, semicolonIndex);
            }
        }
        return mimeType;
    }

    /**
     * Returns whether if it is a live content.
     *
     * @param cursor
     *            The cursor to fetch data from
     * @return true if live content. false otherwise.
     */
    private static boolean isLiveContent(final Cursor cursor) {
        boolean isLiveContent = false;
        int isLiveIndex = cursor
                .getColumnIndex("live_program");
        // Only a valid column index (0 or above) is read. Only the value 1 means live; any other
        // value means not live.
        if (isLiveIndex >= 0) {
            int isLive = cursor.getInt(isLiveIndex);
            isLiveContent = (isLive == 1);
        }
        return isLiveContent;
    }

    /**
     * Returns the content duration.
     *
     * @param cursor {@link Cursor} instance set duration data that should be calculated.
     * @param recordedTime The start recording time. The string format is "yyyy-MM-dd'T'HH:mm:ss".
     * @return The duration(millisecond).
     */
    private static long calcDuration(final Cursor cursor, final String recordedTime) {
        // Stays 0 when either time is missing or cannot be parsed. It is negative if the scheduled
        // end comes before the start.
        long duration = 0L;
        if (cursor != null) {
            String scheduledEndTime = CursorHelper.getString(cursor,
                    "scheduled_end_time");
            if (!TextUtils.isEmpty(recordedTime) && !TextUtils.isEmpty(scheduledEndTime)) {
                // Both strings are parsed with this one pattern in the default time zone, so only
                // their difference matters.
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date start;
                try {
                    start = sd.parse(recordedTime);
                    Date end = sd.parse(scheduledEndTime);
                    duration = end.getTime() - start.getTime();
                } catch (ParseException parseEx) {
                    Logger.e(parseEx.toString());
                }
            }
        }
        return duration;
    }

    /**
     * Returns whether if it is recording content.
     *
     * @param cursor
     *            The cursor to fetch data from
     * @return true if recording content. false otherwise.
     */
    private static boolean isRecordingContent(final Cursor cursor) {
        // DEFAULT_RECORDING_STATUS is passed as the fallback value, so only an explicit 1 counts
        // as recording.
        int value = CursorHelper.getInt(cursor, "is_recording",
                DEFAULT_RECORDING_STATUS);
        return value == 1;
    }
}
