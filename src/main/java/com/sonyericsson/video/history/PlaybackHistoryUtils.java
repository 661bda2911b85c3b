/*
 * Debug helper that writes every row of a playback history cursor to the debug log, one line per
 * column, with separator lines around each row.
 */
package com.sonyericsson.video.history;

import android.database.Cursor;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.Logger;

/**
 * The utils class
 */
public class PlaybackHistoryUtils {
    /**
     * Dumps all records to the Logger
     *
     * @param cursor The Cursor containing the records
     */
    public static void dumpCursor(Cursor cursor) {
        // A null or empty cursor logs nothing. moveToFirst also rewinds, so the dump starts from
        // the first row whatever the cursor's position was.
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        Logger.d("=======================================================================");
        // do-while because moveToFirst has already placed the cursor on the first row. The cursor
        // ends past the last row and is not closed, so the caller keeps ownership.
        do {
            // -1 is passed as the default to CursorHelper for the numeric columns.
            Logger.d("_ID: " + CursorHelper.getLong(cursor, "_id", -1L));
            Logger.d("VERSION: " + CursorHelper.getInt(cursor, "version", -1));
            Logger.d("LAST_UPDATE: " + CursorHelper.getLong(cursor, "last_update", -1L));
            Logger.d("URI: " + CursorHelper.getString(cursor, "uri"));
            Logger.d("TITLE: " + CursorHelper.getString(cursor, "title"));
            Logger.d("DURATION: " + CursorHelper.getLong(cursor, "duration", -1L));
            Logger.d("BOOKMARK: " + CursorHelper.getLong(cursor, "bookmark", -1L));
            Logger.d("FILE_SIZE: " + CursorHelper.getLong(cursor, "file_size", -1L));
            Logger.d("Thumbnail: " + CursorHelper.getString(cursor, "thumbnail"));
            Logger.d("Icon: " + CursorHelper.getString(cursor, "icon"));
            Logger.d("Intent: " + CursorHelper.getString(cursor, "intent"));
            Logger.d("-------------------------------------------------------------------");
        } while (cursor.moveToNext());
        Logger.d("=======================================================================");
    }
}
