package com.sonyericsson.video.dlna;

import android.database.Cursor;
import android.text.TextUtils;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.DateFormatter;
import com.sonyericsson.video.common.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper class for accessing an {@link Cursor} containing metadata from a DLNA Media Server.
 */
class DlnaItemCursorHelper {

    /**
     * Returns the duration of the provided database Cursor.
     * @param cursor its metadata loaded into by a cursor loader, must not be null.
     * @return the duration.
     */
    static int getDuration(Cursor cursor) {
        // Milliseconds; recordings derive it from timestamps, other items read the stored
        // "duration" column.
        int duration;
        boolean isRecording = isRecordingContent(cursor);
        if (isRecording) {
            String startDate = CursorHelper.getString(cursor, "recorded_time");
            // The long result is narrowed to int, which holds at most 2,147,483,647 ms, about 24.8
            // days.
            duration = (int) calcDuration(cursor, startDate);
        } else {
            duration = CursorHelper.getInt(cursor, "duration", 0);
        }
        return duration;
    }

    /**
     * Returns the mime type of the provided database Cursor.
     * @param cursor its metadata loaded into by a cursor loader, must not be null.
     * @return the mime type.
     */
    static String getMimeType(Cursor cursor) {
        String mimeType = CursorHelper.getString(cursor, "mimetype");
        if (!TextUtils.isEmpty(mimeType)) {
            // Cut off the parameters following the mime type.
            int separatorIdx = mimeType.indexOf(";");
            // Cuts off parameters, for example "video/mp4; codecs=x" becomes "video/mp4". A ';' at
            // index 0 leaves the value unchanged; null or empty values are returned as they are.
            if (separatorIdx > 0) {
                mimeType = mimeType.substring(0,separatorIdx);
            }
        }
        return mimeType;
    }

    /**
     * Returns the added date of the provided database Cursor.
     * @param cursor its metadata loaded into by a cursor loader, must not be null.
     * @return the date.
     */
    static long getDateAdded(Cursor cursor) {
        String dateString = CursorHelper.getString(cursor, "recorded_time");
        try {
            Date recordedDate = DateFormatter.getDateFromStringTime(dateString);
            if (recordedDate != null) {
                return recordedDate.getTime();
            }
        } catch (ParseException e) {
            Logger.e(e.toString());
        }
        // 0 means no usable recorded time: missing, unparsable, or no date returned.
        return 0;
    }

    /**
     * Returns isLiveContent from the provided database Cursor.
     * @param cursor the database cursor, must not be null.
     * @return <code>true</code> if this is a live programme, otherwise <code>false</code>.
     */
    static boolean isLiveContent(Cursor cursor) {
        int isLive = CursorHelper.getInt(cursor, "live_program", 0);
        // Only exactly 1 counts as true; any other value, including other non-zero values, is
        // false.
        return isLive == 1;
    }

    /**
     * Returns isRecording from the provided database Cursor.
     * @param cursor the database cursor, must not be null.
     * @return <code>true</code> if this is a recording content, otherwise <code>false</code>.
     */
    static boolean isRecordingContent(Cursor cursor) {
        int isRec = CursorHelper.getInt(cursor, "is_recording", 0);
        return isRec == 1;
    }

    /**
     * Returns isDownloadable from the provided database Cursor.
     * @param cursor the database cursor, must not be null.
     * @return <code>true</code> if this is downloadable, otherwise <code>false</code>.
     */
    static boolean isDownloadable(Cursor cursor) {
        int isDownloadable = CursorHelper.getInt(cursor, "is_downloadable", 0);
        return isDownloadable == 1;
    }

    /**
     * Checks whether the metadata in the cursor is container item.
     * @param cursor the cursor with metadata.
     * @return <code>true</code> if the cursor contains container item metadata,
     *         otherwise <code>false</code>.
     */
    static boolean isContainer(Cursor cursor) {
        String clazz = CursorHelper.getString(cursor, "class");
        // Calling equals on the literal keeps a null "class" value false instead of throwing.
        return "container".equals(clazz);
    }

    /**
     * Returns the playerType of the provided database Cursor.
     * @param cursor its metadata loaded into by a cursor loader, must not be null.
     * @return the player Type.
     */
    static String getPlayerType(Cursor cursor) {
        boolean isLive = isLiveContent(cursor);
        String mimeType = getMimeType(cursor);

        String playerType = null;
        // The live flag is checked before the mime type, so live content always gets the live
        // player. Mime types other than the two DTCP ones give null.
        if (isLive) {
            playerType = "com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_LIVE";
        } else if ("application/x-dtcp1-nonsecure".equals(mimeType)) {
            playerType = "com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_NON_SECURED";
        } else if ("application/x-dtcp1".equals(mimeType)) {
            playerType = "com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_STREAM";
        }
        return playerType;
    }

    private static long calcDuration(Cursor cursor, String startDate) {
        long lengthMs = 0;
        String endDate = null;
        if (cursor != null) {
            endDate = CursorHelper.getString(cursor, "scheduled_end_time");
        }

        // Returns 0 when either time is missing or unparsable. An end time before the start gives
        // a negative length.
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            SimpleDateFormat sbf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                Date startDateObj = sbf.parse(startDate);
                Date endDateObj = sbf.parse(endDate);

                // Both values use the same pattern and default time zone. Example: 10:00:00 to
                // 10:30:00 on the same day gives 1,800,000 ms.
                lengthMs = endDateObj.getTime() - startDateObj.getTime();
            } catch (ParseException e) {
                Logger.e(e.toString());
            }
        }

        return lengthMs;
    }

}
