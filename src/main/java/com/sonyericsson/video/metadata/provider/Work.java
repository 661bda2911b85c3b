package com.sonyericsson.video.metadata.provider;

import android.provider.BaseColumns;

/**
 * This table keeps an entry for every video created on the phone.
 * Examples can be Movies/Series found via the phone's rental stores,
 * Videos captured via the camera application or trailers.
 */
public interface Work extends BaseColumns {
    /**
     * The table name.
     */
    String TABLE_NAME = "work";
    /**
     * Descriptor to indicate whether this work should be disregarded in the video app or not.
     * Possible values are: 0 which indicate that the content should be visible and 1 for those
     * videos which should be filtered away.
     * <P>
     * <b>Type:</b> INTEGER.</P>
     */
    String OPENED = "work_opened";
    /**
     * The content:// Uri to the content this instance contains.
     * <P>
     * <b>Type:</b> TEXT.</P>
     */
    String URI = "work_uri";
    /**
     * The actual work title.
     * <P>
     * <b>Type:</b> TEXT.</P>
     */
    String TITLE = "work_title";
    /**
     * The year this work was published.
     * <P>
     * <b>Type:</b> INTEGER.</P>
     */
    String YEAR = "work_year";
    /**
     * A short description/synopsis of the current work.
     * <P>
     * <b>Type:</b> TEXT.</P>
     */
    String SYNOPSIS = "work_synopsis";
    /**
     * An ID used to identify the work on a certain content provider.
     * This entry can be <b>null</b>.
     * <P>
     * <b>Type:</b> TEXT.</P>
     */
    String PROVIDER_WORK_ID = "work_provider_id";
    /**
     * Keeps the url to the poster image for this work. This entry can be <b>null</b>.
     * <P>
     * <b>Type:</b> TEXT.</P>
     */
    String POSTER = "work_poster";
    /**
     * This entry is set when the data of this row has changed so that it needs to be updated.
     * The values of this variable indicates how much the data has to be processed.
     * <P>
     * <b>Type:</b> INTEGER.</P>
     */
    String METADATA_TIMESTAMP = "work_metadata_timestamp";
    /**
     * This entry is true if the video contains metadata otherwise false.
     * <P>
     * <b>Type:</b> INTEGER.</P>
     */
    String HAS_METADATA = "work_has_metadata";
    /**
     * Descriptor telling whether this work is a series or a movie.
     * <P>
     * <b>Type:</b> INTEGER (bitfield).</P>
     */
    String TYPE = "work_type";

    /**
     * Represents a movie.
     */
    int TYPE_MOVIE = 0;

    /**
     * Represents a series.
     */
    int TYPE_SERIES = 1;

    /**
     * The table creation string.
     */
    String SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + URI + " TEXT, "
            + TITLE + " TEXT NOT NULL, "
            + YEAR + " INTEGER, "
            + SYNOPSIS + " TEXT, "
            + PROVIDER_WORK_ID + " TEXT, "
            + POSTER + " TEXT, "
            + OPENED + " INTEGER NOT NULL DEFAULT 0, "
            + METADATA_TIMESTAMP + " INTEGER NOT NULL DEFAULT 0, "
            + HAS_METADATA + " INTEGER NOT NULL DEFAULT 0, "
            + TYPE + " INTEGER NOT NULL DEFAULT " + TYPE_MOVIE + ");";

    /**
     * The contributors table holds the information about those people who
     * have had effort in this work. These could be actors and directors but
     * also the producer or the writer of the work.
     */
    interface Contributor extends BaseColumns {
        /**
         * The table name.
         */
        String TABLE_NAME = "contributor";

        /**
         * The ID for the work this contributor is related to. The table Work should have an entry
         * with the same _ID as the value in this entry.
         * <P>
         * <b>Type:</b> INTEGER.</P>
         */
        String WORK_ID = "work_id";

        /**
         * The contributors name.
         * <P>
         * <b>Type:</b> TEXT.</P>
         */
        String NAME = "contributor_name";

        /**
         * A bitfield telling in what role this contributor was used.
         * <P>
         * <b>Type:</b> INTEGER.</P>
         */
        String TYPE = "contributor_type";

        /**
         * Represents an actor.
         */
        int TYPE_ACTOR = 0;

        /**
         * Represents the director.
         */
        int TYPE_DIRECTOR = 1;

        /**
         * The table creation string.
         */
        String SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + WORK_ID + " INTEGER NOT NULL, "
                + NAME + " TEXT NOT NULL, "
                + TYPE + " INTEGER NOT NULL DEFAULT 0"
                + ");";
    }

    /**
     * The Genre table keeps a list of one row per tag placed on a certain work.
     */
    interface Genre extends BaseColumns {
        /**
         * The table name.
         */
        String TABLE_NAME = "genre";

        /**
         * The ID for the work this genre is related to. The table Work should have an entry
         * with the same _ID as the value in this entry.
         * <P>
         * <b>Type:</b> INTEGER.</P>
         */
        String WORK_ID = "work_id";

        /**
         * Keeps the name of the genre.
         * <P>
         * <b>Type:</b> TEXT.</P>
         */
        String NAME = "genre_name";

        /**
         * The table creation string.
         */
        String SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + WORK_ID + " INTEGER NOT NULL, "
                + NAME + " TEXT NOT NULL);";
    }

    /**
     * Episodes (television work) are stored here. If the type of the work is
     * {@link com.sonyericsson.video.metadata.provider.Work#TYPE_MOVIE}
     * there wont be any entries in this table.
     */
    interface Episode extends BaseColumns {
        /**
         * The table name.
         */
        String TABLE_NAME = "episode";

        /**
         * The ID for the work this episode is related to. The table Work should have an entry
         * with the same _ID as the value in this entry.
         * <P>
         * <b>Type:</b> INTEGER.</P>
         */
        String WORK_ID = "work_id";

        /**
         * Descriptor to indicate whether this episode should be disregarded in the video app or not.
         * Possible values are: 0 which indicate that the content should be visible and 1 for those
         * videos which should be filtered away.
         * <P>
         * <b>Type:</b> INTEGER.</P>
         */
        String OPENED = "episode_opened";
        /**
         * The episodes title.
         * <P>
         * <b>Type:</b> TEXT.</P>
         */
        String TITLE = "episode_title";

        /**
         * The date this episode was sent.
         * <P>
         * <b>Type:</b> TEXT.</P>
         */
        String DATE = "episode_date";

        /**
         * The season in which this episode is included in.
         * <P>
         * <b>Type:</b> INTEGER.</P>
         */
        String SEASON = "episode_season";

        /**
         * The episodes relative number within the season.
         * <P>
         * <b>Type:</b> INTEGER.</P>
         */
        String EPISODE_NUMBER = "episode_number";

        /**
         * A short description of this episode.
         * <P>
         * <b>Type:</b> TEXT.</P>
         */
        String SYNOPSIS = "episode_synopsis";

        /**
         * Keeps the content URI for this episode. This column can contain values which can be
         * played by the video app.
         * <P>
         * <b>Type:</b> TEXT.</P>
         */
        String URI = "episode_uri";

        /**
         * The table creation string.
         */
        String SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + WORK_ID + " INTEGER NOT NULL, "
                + TITLE + " TEXT NOT NULL, "
                + DATE + " TEXT, "
                + SEASON + " INTEGER NOT NULL, "
                + EPISODE_NUMBER + " INTEGER NOT NULL, "
                + SYNOPSIS + " TEXT, "
                + OPENED + " INTEGER NOT NULL DEFAULT 0, "
                + URI + " TEXT NOT NULL);";
    }
}
