package com.sonyericsson.video.browser;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Utiltiy class for the Browser.
 */
public class BrowserUtils {

    /** File extension for movies */
    public static final String EXTENSION_MOVIE = ".movie";

    /** File extension for series */
    public static final String EXTENSION_SERIES = ".series";

    /** File extension for opened*/
    public static final String EXTENSION_OPENED = ".opened";

    /** File extension for never opened*/
    public static final String EXTENSION_NEVER_OPENED = ".neveropened";

    /** Default poster name */
    public static final String DEFAULT_POSTER = "default_poster";

    /**
     * Returns true if the cursor points to a series.
     *
     * @param cursor the cursor
     * @return true if the cursor points to a series.
     */
    public static boolean isSeries(Cursor cursor) {
        // A work_type of 1 means series. Any other value counts as a movie.
        return (cursor.getInt(cursor.getColumnIndex("work_type")) == 1);
    }

    /**
     * Returns if the video has been opened.
     *
     * @param cursor the cursor
     * @return always true; the opened state is not tracked.
     */
    public static boolean isOpened(Cursor cursor) {
        // The cursor is ignored, so getOpenedExtension is always given true by callers using this.
        return true;
    }

    /**
     * Returns the uri for a work (pointing to the file)
     *
     * @param cursor the cursor
     * @return the uri for a work
     */
    public static Uri getWorkUri(Cursor cursor) {
        String uri = cursor.getString(cursor.getColumnIndex("work_uri"));
        // A null column value gives a null Uri instead of a parse of null.
        return (uri != null) ? Uri.parse(uri) : null;
    }

    /**
     * Returns true if metadata has been downloaded for the current work.
     *
     * @param cursor the cursor
     * @return true if metadata has been downloaded for the current work.
     */
    public static boolean hasMetadata(Cursor cursor) {
        // Only the value 1 counts as having metadata.
        return (cursor.getInt(cursor.getColumnIndex("work_has_metadata")) == 1);
    }

    /**
     * Returns the timestamp of when the current work was last updated.
     *
     * @param cursor the cursor
     * @return the timestamp of when the current work was last updated.
     */
    public static long getTimestamp(Cursor cursor) {
        // The unit of the timestamp is whatever the provider stores in that column.
        return cursor.getLong(cursor.getColumnIndex("work_metadata_timestamp"));
    }

    /**
     * Returns the synopsis for the current work.
     *
     * @param cursor the cursor
     * @return the synopsis
     */
    public static String getSynopsis(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("work_synopsis"));
    }

    /**
     * Returns the poster for the current work.
     *
     * @param cursor the cursor
     * @return the movie/series poster
     */
    public static String getPosterPath(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("work_poster"));
    }

    /**
     * Returns the episode uri for the current work.
     *
     * @param cursor the cursor
     * @return the episode uri, or null if there is none
     */
    public static Uri getEpisodeUri(Cursor cursor) {
        String uri = cursor.getString(cursor.getColumnIndex("episode_uri"));
        return (uri != null) ? Uri.parse(uri) : null;
    }

    /**
     * Returns the title for the current work.
     *
     * @param cursor the cursor
     * @return the title for the current work.
     */
    public static String getTitle(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("work_title"));
    }

    /**
     * Returns the work id
     *
     * @param cursor for database iterator
     * @return int workId
     */
    public static int getWorkId(Cursor cursor) {
        // The _ID is read as an int. BitmapManager widens it to long for precache keys.
        return cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
    }

    /**
     * @param isSeries True if this work is a series
     * @return The file extension to be used
     */
    public static String getTypeExtension(boolean isSeries) {
        // Movie is the default. Only an explicit true selects the series extension.
        String extension = EXTENSION_MOVIE;
        if (isSeries) {
            extension = EXTENSION_SERIES;
        }
        return extension;
    }

    /**
     * @param isOpened True if this work is opened
     * @return The file extension to be used
     */
    public static String getOpenedExtension(boolean isOpened) {
        // Never-opened is the default. Only an explicit true selects the opened extension.
        String extension = EXTENSION_NEVER_OPENED;
        if (isOpened) {
            extension = EXTENSION_OPENED;
        }
        return extension;
    }
}
