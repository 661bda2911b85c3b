/*
 * Names the downloadItem table, its six columns and their zero-based positions, so the table
 * definition, the positional insert statement and any code that reads or binds columns by index
 * all agree on one layout.
 */
package com.draratro.snei.vu.vuplugin.downloadmanager;

/**
 * Table definition class for DownloadItem table in VU Download.
 */
public class VUDownloadColumns {
    private VUDownloadColumns() {
    }

    public static final String TABLE_NAME = "downloadItem";

    public static final String CONTENTID = "contentId";

    public static final String ACCOUNTID = "accountId";

    public static final String CONTENTTITLE = "contentTitle";

    public static final String CDNURL = "cdnUrl";

    public static final String FILEID = "fileId";

    public static final String STORAGETYPE = "storageType";

    /**
     * No column list is given, so the six values bind in the table's declared column order, which
     * matches the _n positions below.
     */
    public static final String INSERT_SQL = "insert into " + TABLE_NAME + " values" + " (?, ?, ?, ?, ?, ?)";

    public static final int CONTENTID_n = 0;

    public static final int ACCOUNTID_n = 1;

    public static final int CONTENTTITLE_n = 2;

    public static final int CDNURL_n = 3;

    public static final int FILEID_n = 4;

    public static final int STORAGETYPE_n = 5;
}
