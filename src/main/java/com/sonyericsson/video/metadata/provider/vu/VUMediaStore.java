package com.sonyericsson.video.metadata.provider.vu;

import android.net.Uri;

/**
 * The Media database for VU
 */
public final class VUMediaStore {

    /**
     * The authority
     */
    public static final String AUTHORITY = "com.sonyericsson.video.metadata.provider.vu.vumetadataprovider";

    /**
     * Holds constants only and is never instantiated.
     */
    private VUMediaStore() {
    }

    public static final class Video {

        /**
         * The table name
         */
        static final String TABLE_NAME = "video";

        /**
         * Match all entries
         */
        static final String MATCH_ALL = "all";

        /**
         * Match all folders
         */
        static final String MATCH_FOLDER = "folder";

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = new Uri.Builder()
                .scheme("content")
                .authority(AUTHORITY)
                .appendPath(TABLE_NAME)
                .appendPath(MATCH_ALL)
                .build();

        /**
         * The content:// style URL for the folders of this table.
         */
        public static final Uri FOLDER_URI = new Uri.Builder()
                .scheme("content")
                .authority(AUTHORITY)
                .appendPath(TABLE_NAME)
                .appendPath(MATCH_FOLDER)
                .build();

        /**
         * Name order.
         */
        public static final String SORT_LOCALIZED = "title COLLATE LOCALIZED ASC";

        /**
         * Holds constants only and is never instantiated.
         */
        private Video() {
        }

        /**
         * Columns specific to VU Video
         */
        public static final class Columns {

            /**
             * The date the entry was made
             */
            public static final String DATE_ADDED = "date_added";

            /**
             * The timestamp of the last play
             */
            public static final String PLAYED_TIMESTAMP = "played_timestamp";

            /**
             * The display thumbnail path
             */
            public static final String DISPLAY_THUMBNAIL = "display_thumbnail";

            /**
             * The local video MediaStore id associated
             */
            public static final String LOCAL_VIDEO_ID = "local_video_id";

        }
    }
}
