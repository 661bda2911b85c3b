/*
 * Defines the downloadItem table's name, its six column names and each column's zero-based index,
 * plus an insert statement that fills every column by position.
 */
package com.sonyericsson.video.vuplugin.downloadmanager;

/**
 * The database table definition for the VM download manager.
 */
public class VUDownloadColumns {

    public static final String TABLE_NAME = "downloadItem";

    public static final String CONTENTID = "contentId";

    public static final int CONTENTID_n = 0;

    public static final String ACCOUNTID = "accountId";

    public static final int ACCOUNTID_n = 1;

    public static final String CONTENTTITLE = "contentTitle";

    public static final int CONTENTTITLE_n = 2;

    public static final String CDNURL = "cdnUrl";

    public static final int CDNURL_n = 3;

    public static final String FILEID = "fileId";

    public static final int FILEID_n = 4;

    public static final String STORAGETYPE = "storageType";

    public static final int STORAGETYPE_n = 5;

    /**
     * The six placeholders bind by position, so values must be supplied in index order 0 to 5,
     * from contentId through storageType.
     */
    public static final String INSERT_SQL = "insert into " + TABLE_NAME
            + " values (?, ?, ?, ?, ?, ?)";

    private VUDownloadColumns() {
        // Only static members.
    }
}
