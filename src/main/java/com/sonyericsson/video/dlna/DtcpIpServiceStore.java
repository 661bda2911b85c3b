package com.sonyericsson.video.dlna;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Class for storing DTCPIP Service settings.
 */
public class DtcpIpServiceStore {
    /**
     * Table name.
     */
    public static final String TABLE_NAME = "dtcpip_service";

    /**
     * Content uri for performing queries and insertions.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(Uri.parse("content://"
            + DtcpIpServiceStore.AUTHORITY + "/"),
            DtcpIpServiceStore.TABLE_NAME);

    /**
     * Authority to access DtcpIpServiceProvider.
     */
    public static final String AUTHORITY = "com.sonyericsson.video.dlna.DtcpIpServiceProvider";

    /**
     * Column keys for the dtcpip table.
     */
    public interface Columns extends BaseColumns {
        /**
         * The file path to the local media file.
         * <P>Type: TEXT </P>
         */
        String FILE_PATH = "file_path";
    }
}
