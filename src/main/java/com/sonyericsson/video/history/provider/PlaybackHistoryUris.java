package com.sonyericsson.video.history.provider;

import android.net.Uri;

/**
 * A simple class for the Uris.
 */
public class PlaybackHistoryUris {

    private PlaybackHistoryUris() {
        // NOP
    }

    /**
     * The Content Provider authority String.
     */
    public static final String AUTHORITY =
            "com.sonyericsson.video.history.provider.PlaybackHistoryProvider";

    private static final String CONTENT_AUTHORITY_SLASH =
            "content://com.sonyericsson.video.history.provider.PlaybackHistoryProvider/";

    /**
     * The Path for the history table.
     */
    public static final String PATH_HISTORY = "history";

    /**
     * Get uri for history table in the database.
     * @return Uri for history table.
     */
    public static Uri getHistoryUri() {
        // This is the uri the provider matches on and sends change notifications for.
        return Uri.parse(CONTENT_AUTHORITY_SLASH + PATH_HISTORY);
    }

}
