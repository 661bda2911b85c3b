package com.sonyericsson.video.details.provider;

import android.database.Cursor;

import com.sonyericsson.video.common.CursorHelper;

/**
 * Cursor helper for details information Cursor.
 *
 */
public class DetailsCursorHelper {

    /**
     * Get the title for the details item.
     *
     * @param cursor The details Cursor.
     * @return Details item title.
     */
    public static String getDetailsTitle(Cursor cursor) {
        // Each key passed to CursorHelper must match a column name in the details cursor. This
        // class does no checking of its own.
        return CursorHelper.getString(cursor, "title");
    }

    /**
     * Get the sub-title for the details item.
     *
     * @param cursor The details Cursor.
     * @return Details item sub-title.
     */
    public static String getDetailsSubtitle(Cursor cursor) {
        return CursorHelper.getString(cursor, "subtitle");
    }

    /**
     * Get the synopsis for the details item.
     *
     * @param cursor The details Cursor.
     * @return Details item synopsis text.
     */
    public static String getDetailsSynopsis(Cursor cursor) {
        return CursorHelper.getString(cursor, "synopsis");
    }

    /**
     * Get if the details item has meta-data.
     *
     * @param cursor The details Cursor.
     * @return If the details item has meta-data.
     */
    public static boolean getDetailsHasMetadata(Cursor cursor) {
        // -1 is the default handed to CursorHelper.getInt for this column.
        int index = CursorHelper.getInt(cursor, "has_metadata", -1);
        // Only exactly 1 counts as having meta-data. 0, the -1 default and any other value all
        // give false.
        return index == 1;
    }

    /**
     * Get play database id.
     *
     * @param cursor The Cursor.
     * @return database id.
     */
    public static int getDetailsDatabaseId(Cursor cursor) {
        // -1 is passed through as the default, so callers should read -1 as no id rather than as a
        // real database id.
        return CursorHelper.getInt(cursor, "database_id", -1);
    }

    /**
     * Gets the uri of the thumbnail for the current position.
     *
     * @param cursor The details Cursor.
     * @return thumbnail uri string.
     */
    public static String getDetailsThumbnailUri(Cursor cursor) {
        return CursorHelper.getString(cursor, "thumbnail");
    }

    /**
     * Gets the name of the channel.
     *
     * @param cursor The details Cursor.
     * @return the name of the channel.
     */
    public static String getDetailsChannelName(Cursor cursor) {
        return CursorHelper.getString(cursor, "channel_name");
    }

    /**
     * Gets the start time.
     *
     * @param cursor The details Cursor.
     * @return the start time.
     */
    public static String getDetailsStartTime(Cursor cursor) {
        // The start time is returned as the stored string and is not parsed here.
        return CursorHelper.getString(cursor, "start_time");
    }

    /**
     * Gets the duration of the program.
     *
     * @param cursor The details Cursor.
     * @return the duration of the program.
     */
    public static int getDetailsDuration(Cursor cursor) {
        // Uses the same -1 default, so check for -1 before doing arithmetic with the duration.
        return CursorHelper.getInt(cursor, "duration", -1);
    }

    /**
     * Gets the category ids.
     *
     * @param cursor The details Cursor.
     * @return the category ids.
     */
    public static String getCategoryIds(Cursor cursor) {
        // All category ids come back as one raw string and are not split here.
        return CursorHelper.getString(cursor, "category_ids");
    }

    /**
     * Gets the copyright information.
     *
     * @param cursor The details Cursor.
     * @return the copyright information.
     */
    public static String getCopyright(Cursor cursor) {
        return CursorHelper.getString(cursor, "copyright");
    }

    /**
     * Get the contributor id.
     *
     * @param cursor The details Cursor.
     * @return id.
     */
    public static String getContributorId(Cursor cursor) {
        return CursorHelper.getString(cursor, "contributor_id");
    }

    /**
     * Get the contributor name.
     *
     * @param cursor The details Cursor.
     * @return name.
     */
    public static String getContributorName(Cursor cursor) {
        return CursorHelper.getString(cursor, "contributor_name");
    }

    /**
     * Get the contributor thumbnail uri.
     *
     * @param cursor The details Cursor.
     * @return Uri string
     */
    public static String getContributorThumbUri(Cursor cursor) {
        return CursorHelper.getString(cursor,
                "contributor_thumbnail");
    }
}
