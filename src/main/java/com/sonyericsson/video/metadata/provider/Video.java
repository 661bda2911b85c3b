package com.sonyericsson.video.metadata.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Video table definition
 *
 */
public interface Video extends MetadataBaseColumns {

    /**
     * The provider authority
     */
    final static String AUTHORITY =
            "com.sonyericsson.video.metadata.provider.metadataprovider";

    /**
     * Videos content URI
     */
    public final static Uri CONTENT_URI = Uri.withAppendedPath(Uri.parse(
            "content://" + AUTHORITY + "/"), "video");

    /**
     * Column: URI
     */
    public static final String URI = "uri";

    /**
     * Column: played timestamp
     */
    public static final String PLAYED_TIMESTAMP = "played_timestamp";

    /**
     * Column: duration
     */
    public static final String DURATION = "duration";

    /**
     * Column: bookmark
     */
    public static final String BOOKMARK = "bookmark";

    /**
     * Column: file size
     */
    public static final String FILE_SIZE = "file_size";

    /**
     * Column: mime type
     */
    public static final String MIME_TYPE = "mime_type";

    /**
     * Column: series id
     */
    public static final String SERIES_ID = "series_id";

    /**
     * Column: episode number
     */
    public static final String EPISODE_NUMBER = "episode_number";

    /**
     * Column: date added
     */
    public static final String DATE_ADDED = "date_added";
    /**
     * Column name for Video height(pixel).
     */
    public static final String HEIGHT = "height";

    /**
     * Column name for Video width(pixel).
     */
    public static final String WIDTH = "width";

    /**
     * Column name for date when entry becomes invalid.
     */
    public static final String EXPIRE_DATE = "expire_date";

    /**
     * Column name for date when entry becomes invalid.
     */
    public static final String EXPIRE_DATE_LONG = "expire_date_long";

    /**
     * Column name for season
     */
    public static final String SEASON = "episode_season";

    /**
     * Column name for unavailable_timestamp
     */
    public static final String UNAVAILABLE_TIMESTAMP = "unavailable_timestamp";

    /**
     * Column name for date last accessed.
     */
    public static final String DATE_LAST_ACCESSED = "date_last_accessed";

    /**
     * Column name for parent.
     */
    public static final String PARENT = "parent";

    /**
     * Column to tell if a video is a time-shifted video or not
     */
    public static final String IS_TIME_SHIFT = "is_time_shift";

    /**
     * Column to store frame rate of the video
     */
    public static final String FRAME_RATE = "frame_rate";

    /**
     * Table name
     */
    public static final String TABLE_NAME = "video";

    /**
     * SORT localized ascending by title.
     */
    public static final String SORT_LOCALIZED_TITLE_ASC = "title COLLATE LOCALIZED ASC";

    /**
     * SORT localized descending by title.
     */
    public static final String SORT_LOCALIZED_TITLE_DESC = "title COLLATE LOCALIZED DESC";

    /**
     * Series table definitions
     */
    public interface Series extends MetadataBaseColumns {
        /**
         * Content URI for series
         */
        public final static Uri CONTENT_URI = Uri.withAppendedPath(Uri.parse(
                "content://" + AUTHORITY + "/"), "series");
        /**
         * Series Table name
         */
        public static final String TABLE_NAME = "series";
        /**
         * Path segment for series with thumbnails
         */
        public static final String SERIES_WITH_THUMBNAILS = "series_with_thumbnails";
        /**
         * Content URI for series with thumbnails
         */
        public final static Uri SERIES_URI_WITH_THUMBNAILS = Uri.withAppendedPath(Uri.parse(
                "content://" + AUTHORITY + "/"), SERIES_WITH_THUMBNAILS);
        /**
         * The series table as created has no column of this name.
         */
        public static final String EPISODE_COUNT = "episode_count";
    }

    /**
     * Unlike the other tables, this has no _id. BASE_ID is the primary key and holds the _id of
     * the matching video row. The delete triggers only clear genre, contributor and series rows,
     * so extension rows stay after their video row is deleted.
     */
    public interface Extension {

        /**
         * Table name
         */
        public static final String TABLE_NAME = "extension";
        /**
         * The ID of the corresponding table entry for Video.TABLE_NAME
         */
        public static final String BASE_ID = "base_id";

        /**
         * Extensions column: product id
         */
        public static final String PRODUCT_ID = "product_id";

        /**
         * Extensions column: TV network
         */
        public static final String TV_NETWORK = "tv_network";

        /**
         * Extensions column: TV series
         */
        public static final String TV_SERIES = "tv_series";

        /**
         * Extensions column: TV season
         */
        public static final String TV_SEASON = "tv_season";

        /**
         * Extensions column: TV season order
         */
        public static final String TV_SEASON_ORDER = "tv_season_order";

        /**
         * Extensions column: TV episode number
         */
        public static final String TV_EPISODE_NUMBER = "tv_episode_number";

        /**
         * Extension content appended from video database.
         */
        public static final String EXTENSION = "extension";
    }

    /**
     * Genres table definition
     */
    public interface VideoGenre extends BaseColumns {

        /**
         * Genre table name
         */
        public static final String TABLE_NAME = "genre";

        /**
         * Genre table: video id
         */
        public static final String VIDEO_ID = "video_id";

        /**
         * Genre table: name
         */
        public static final String NAME = "genre_name";

        /**
         * The genre table as created has no column of this name.
         */
        public static final String KEY_GENRE_COUNT = "key_genre_count";
    }

    /**
     * Contributor table definition
     */
    public interface VideoContributor extends BaseColumns {

        /**
         * Contributor table name
         */
        public static final String TABLE_NAME = "contributor";

        /**
         * Contributor table: video id
         */
        public static final String VIDEO_ID = "video_id";

        /**
         * Holds TYPE_ACTOR (0) or TYPE_DIRECTOR (1). The column defaults to 0, so a row inserted
         * without a type reads as an actor.
         */
        public static final String TYPE = "contributor_type";

        /**
         * The contributor table as created has no column of this name.
         */
        public static final String KEY_CONTRIBUTOR_COUNT = "key_contributor_count";

        /**
         * NOT NULL in the contributor table, so an insert without a name fails.
         */
        public static final String NAME = "contributor_name";

        /**
         * NOT NULL. Rows that existed before the version-11 upgrade hold an empty string here
         * rather than null.
         */
        public static final String THUMBNAIL = "contributor_thumbnail";

        /**
         * A TEXT column separate from the row's integer _id. It is NOT NULL, and rows from before
         * version 11 hold an empty string.
         */
        public static final String ID = "contributor_id";

        /**
         * Type of actor in the video
         */
        public static final int TYPE_ACTOR = 0;

        /**
         * Type of director in the video
         */
        public static final int TYPE_DIRECTOR = 1;

    }

    /**
     * Folder related table definition
     */
    public interface Folders extends BaseColumns {
        /**
         * Based content URI for Folders
         */
        public final static Uri CONTENT_URI = Uri.withAppendedPath(Uri.parse(
                "content://" + AUTHORITY + "/" + TABLE_NAME + "/"), "folders");

        public static final String NUMBER_OF_CONTENTS = "num_of_contents";

        public static final String TITLE = "title";

        public static final String POSTER_PATHS = "poster_paths";

        /**
         * Folders: path URI which has been selected by user
         */
        public static final String DATA = "data";

        /**
         * Folders: Table name
         */
        public static final String FOLDERS = "folders";
    }

}
