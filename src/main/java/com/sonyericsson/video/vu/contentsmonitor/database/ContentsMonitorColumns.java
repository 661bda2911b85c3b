package com.sonyericsson.video.vu.contentsmonitor.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Columns definition for contents monitor database.
 */
public class ContentsMonitorColumns implements BaseColumns {

    /**
     * Constructor.
     */
    public ContentsMonitorColumns() {
    }

    public static final String AUTHORITY =
            "com.sonyericsson.video.vu.contentsmonitor.provider.CMonitorContentProvider";

    /**
     * This name serves both as the SQL table in the database helper and as the path segment of
     * CONTENT_URI.
     */
    public static final String TABLE_TITLE = "CMonitorTable";

    /**
     * URI for CMonitorTable.
     * This URI is used for local database contents provider.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + TABLE_TITLE);

    /**
     * CONTENT_ITEM_TYPE for CMonitorTable.
     */
    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/vnd.sonyericsson.video.vu.contentsmonitor.contents";

    /**
     * TABLE_TITLE column name.
     */
    public static final String _ID = "_id";
    /**
     * TABLE_TITLE column name.
     */
    public static final String CONTENTS_TITLE = "contents_title";
    /**
     * TABLE_TITLE column name.
     */
    public static final String ID_IN_MEDIADB = "id_in_mediadb";

    /**
     * TABLE_TITLE column name.
     */
    public static final String NOTIFICATION_STATUS = "notification_status";
    /**
     * TABLE_TITLE column name.
     */
    public static final String EXPIRE_TIME = "expire_time";

}
