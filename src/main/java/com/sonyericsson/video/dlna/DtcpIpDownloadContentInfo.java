package com.sonyericsson.video.dlna;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.sonyericsson.video.common.CursorHelper;

/**
 * DTCP-IP download content information class.<br>
 */
class DtcpIpDownloadContentInfo {
    /**
     * Snapshot of the row at the cursor's current position; later cursor moves or closing do not
     * change these final values.
     */
    private final String mUdn;

    private final String mItemId;

    private final String mBdrContentUri;

    private final String mDuration;

    private final String mFileSize;

    private final String mTitle;

    private final String mDeviceName;

    private final int mId;

    /**
     * Creates DTCP-IP download content information.<br>
     * @param cursor The cursor of DTCP-IP store database.
     * @param bdrContentUri The BDR content uri
     * @throws IllegalArgumentException when the cursor or bdrContentUri are null
     */
    DtcpIpDownloadContentInfo(Cursor cursor, String bdrContentUri) {
        // Both arguments are required; the other values may be null if their columns are missing.
        if (cursor == null || bdrContentUri == null) {
            throw new IllegalArgumentException("Parameters are not allowed null");
        }
        // The URI comes from the caller, not from the cursor row.
        mBdrContentUri = bdrContentUri;
        // The caller must position the cursor on a row first, as DtcpIpRestartDownloadTask does
        // with moveToFirst.
        mUdn = CursorHelper
                .getString(cursor, "udn");
        mItemId = CursorHelper.getString(cursor,
                "itemId");
        mDuration = CursorHelper
                .getString(cursor, "duration");
        mFileSize = CursorHelper
                .getString(cursor, "filesize");
        mTitle = CursorHelper.getString(cursor, "title");
        mDeviceName = CursorHelper.getString(cursor,
                "device_name");
        // -1 is passed as the fallback for _ID, and the long is narrowed to int, so ids must fit
        // in an int.
        mId = (int) CursorHelper.getLong(cursor, BaseColumns._ID, -1);
    }

    /**
     * Gets UDN(Unique Device Name) of the download server device.<br>
     * @return UDN
     */
    String getUdn() {
        return mUdn;
    }

    /**
     * Gets ItemId of the download content.<br>
     * @return ItemId
     */
    String getItemId() {
        return mItemId;
    }

    /** Gets BDR content Uri.<br>
     * @return content Uri
     */
    String getBdrContentUri() {
        return mBdrContentUri;
    }

    /**
     * Gets duration of the download content.<br>
     * @return duration
     */
    String getDuration() {
        return mDuration;
    }

    /**
     * Gets file size of the download content.<br>
     * @return file size
     */
    String getFileSize() {
        return mFileSize;
    }

    /**
     * Gets title of the download content.<br>
     * @return title
     */
    String getTitle() {
        return mTitle;
    }

    /** Gets DTCP-IP device name.<br>
     * @return device name
     */
    String getDeviceName() {
        return mDeviceName;
    }

    /** Gets id of the download content.<br>
     * @return id
     */
    int getId() {
        return mId;
    }
}
