package com.sonyericsson.video.browser.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Constants for folder store.
 *
 */
final class FolderStore {

    /**
     * Last path segment of the folder store URI.
     */
    static final String PATH_FOLDER = "folder";

    /**
     * Provides the Uri to the folder store.
     *
     * @return the Uri to the folder store.
     */
    static Uri getFolderStoreUri() {
        return Uri.parse("content://com.sonyericsson.video.browser.provider.BrowserProvider/" + PATH_FOLDER);
    }

    private FolderStore() {
    }

    /**
     * Constants related to the folder data.
     */
    static final class Folder implements BaseColumns {

        /**
         * Column names of folder rows. NUMBER_OF_CONTENTS is stored as "num_of_contents", unlike
         * the other count column.
         */
        static final String TITLE = "title";
        static final String TYPE = "type";
        static final String NUMBER_OF_CONTENTS = "num_of_contents";
        static final String NUMBER_OF_AVAILABLE_CONTENTS = "number_of_available_contents";
        static final String TRACK_EVENT_INFO = "track_event_info";
        static final String THUMBNAIL = "thumbnail";
        static final String INTENT = "intent";
        static final String PATH = "path";
        static final String AVAILABILITY = "availability";
        static final String POSTER_PATHS = "poster_paths";
    }
}
