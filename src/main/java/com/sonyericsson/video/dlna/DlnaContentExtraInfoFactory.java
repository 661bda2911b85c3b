package com.sonyericsson.video.dlna;

import android.content.Context;
import android.database.Cursor;

import com.sonyericsson.video.common.CursorHelper;

/**
 * This is a factory class for DlnaContentExtraInfo. It will query the values from the content
 * provider and set them to the content info. If there are no data about the requested
 * value, null will be set.<br>
 *
 */
public class DlnaContentExtraInfoFactory {

    /**
     * Every field is read by name whatever projection was used. This list only decides which
     * columns the provider is asked for.
     */
    private static final String[] PROJECTION = {
            "_id", "size",
            "is_downloadable",
    };

    private static final String[] PROJECTION_DTCP = {
            "_id", "size",
            "title", "recorded_time",
            "broadcast_station", "dtcp1host",
            "dtcp1port", "seek_type",
            "genre", "downloadable_count",
            "download_data", "is_downloadable",
            "chapter_info_url", "is_recording"

    };

    /**
     * Queries DlnaContentExtraInfo of the item described by the query info.<br>
     * If no row is found, this method will return null.<br>
     *
     * @param context the Context
     * @param queryInfo query info instance
     * @return DlnaContentExtraInfo
     */
    public static DlnaContentExtraInfo queryDlnaContentExtraInfo(Context context,
            DlnaItemQueryInfo queryInfo) {
        DlnaContentExtraInfo value = null;
        // Null arguments throw, whereas a missing row only yields null.
        if (context == null || queryInfo == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }

        // DTCP-IP items need the full column set for the download and detail fields.
        String[] projection = null;
        if (queryInfo.isDtcpIp()) {
            projection = PROJECTION_DTCP;
        } else {
            projection = PROJECTION;
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(queryInfo.getQueryUri(), projection, null,
                    null, null);
            // Only the first row is used. A null cursor or an empty result gives null.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                value = createDlnaContentExtraInfo(context, cursor);
            }
        } finally {
            // Closed in finally so the cursor is released even if building the info throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    private static DlnaContentExtraInfo createDlnaContentExtraInfo(Context context,
            Cursor cursor) {
        if (context == null || cursor == null)
        {
            throw new IllegalArgumentException("null parameter is not allowed");
        }
        final String title = CursorHelper.getString(cursor, "title");
        final String recordedTime = CursorHelper.getString(cursor, "recorded_time");
        final String stationName = CursorHelper.getString(cursor, "broadcast_station");
        final String seekType = getSeekTypeString(cursor);
        final String DTCP1Host = CursorHelper.getString(cursor, "dtcp1host");
        final String DTCP1Port = CursorHelper.getString(cursor, "dtcp1port");
        final String genre = CursorHelper.getString(cursor, "genre");
        final int downloadableCount = getDownloadableCount(cursor);
        final String downloadPath = CursorHelper.getString(cursor, "download_data");
        final boolean downloadable = DlnaItemCursorHelper.isDownloadable(cursor);
        final long size = getSize(cursor);
        final boolean recording = DlnaItemCursorHelper.isRecordingContent(cursor);
        final String chapterInfoURL = CursorHelper.getString(cursor, "chapter_info_url");

        // DTCP-IP fields are set for every item. For non-DTCP queries they come from columns
        // outside the projection.
        DlnaContentExtraInfo.Builder extraInfo = new DlnaContentExtraInfo.Builder(context,
                                                                                  size,
                                                                                  downloadable);
        extraInfo.setDtcpContentInfo(title,
                                     recordedTime,
                                     stationName,
                                     genre,
                                     DTCP1Host,
                                     DTCP1Port,
                                     seekType,
                                     downloadableCount,
                                     downloadPath,
                                     chapterInfoURL,
                                     recording);

        return extraInfo.build();
    }

    /**
     * Returns the number of times that it can be downloaded, or 0 when it is not available.
     *
     * @param cursor query result
     * @return the number of times that it can be downloaded
     */
    private static int getDownloadableCount(Cursor cursor) {
        // Returns 0 when the column has no value.
        return CursorHelper.getInt(cursor, "downloadable_count", 0);
    }

    private static long getSize(Cursor cursor) {
        return CursorHelper.getLong(cursor, "size", 0L);
    }

    // Maps the seek type column value (0, 1, 2 or 3) to its name; other values give null.
    private static String getSeekTypeString(Cursor cursor) {
        String ret = null;
        // A missing value defaults to 0 and so maps to "NONE". For example, 3 gives "TIME" and 4
        // gives null.
        int type = CursorHelper.getInt(cursor, "seek_type", 0);
        if (type == 0) {
            ret = "NONE";
        } else if (type == 1) {
            ret = "BYTE";
        } else if (type == 2
                || type == 3) {
            ret = "TIME";
        }
        return ret;
    }

}
