/*
 * Reads and writes the playback history table of a local SQLite database through the IDataAccess
 * operations, getting each connection from PlaybackHistoryDatabaseHelper. A successful insert is
 * followed by a trim that keeps only the newest mLimit rows by last_update. Insert returns null
 * and update returns -1 when SQLite reports an error, while query and delete pass their exceptions
 * on.
 */
package com.sonyericsson.video.history.provider.localdb;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.sonyericsson.video.history.provider.IDataAccess;

/**
 * The Database accessor class which provides an interface to the database
 */
public class PlaybackHistoryDBAccessor implements IDataAccess {

    /**
     * The subquery sorts last_update values newest first and skips the first limit rows; LIMIT -1
     * means no upper bound in SQLite, so all older rows are removed, e.g. limit 50 with 52 rows
     * deletes the two oldest.
     */
    private static final String FORMAT_DELETE_OVERFLOWED_ITEMS =
            "DELETE FROM history WHERE last_update IN"
                    + " (SELECT last_update FROM history ORDER BY last_update DESC"
                    + " LIMIT -1 OFFSET %s)";

    private final PlaybackHistoryDatabaseHelper mPlaybackHistoryDatabaseHelper;

    /**
     * Number of history rows kept after each insert.
     */
    private final int mLimit;

    /**
     * Constructor
     *
     * @param context Context
     * @param limit History limit
     */
    public PlaybackHistoryDBAccessor(Context context, int limit) {
        mPlaybackHistoryDatabaseHelper = new PlaybackHistoryDatabaseHelper(context);
        mLimit = limit;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        SQLiteDatabase db = mPlaybackHistoryDatabaseHelper.getWritableDatabase();
        long id;
        try {
            // With CONFLICT_REPLACE, inserting a uri that already exists (the column is UNIQUE)
            // replaces the old row, so one video keeps a single entry; a failed insert gives -1.
            id = db.insertWithOnConflict(PlaybackHistoryDatabaseHelper.TABLE_NAME_HISTORY,
                    null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException e) {
            return result;
        }

        // Trimming runs only after a row was really added; update never trims.
        if (id != -1) {
            result = ContentUris.withAppendedId(uri, id);
            deleteOverflowedItems();
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mPlaybackHistoryDatabaseHelper.getWritableDatabase();
        // Stays -1 when SQLiteException is caught, so callers can tell a failure from zero matched
        // rows.
        int updatedCount = -1;
        try {
            updatedCount = db.updateWithOnConflict(PlaybackHistoryDatabaseHelper.TABLE_NAME_HISTORY,
                    values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLiteException e) {
            // Do nothing
        }
        return updatedCount;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mPlaybackHistoryDatabaseHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables(PlaybackHistoryDatabaseHelper.TABLE_NAME_HISTORY);

        // The uri argument is not used; every query reads the history table with the caller's
        // selection and order.
        return queryBuilder.query(db, projection, selection, selectionArgs,
                null, // Group By
                null, // Having
                sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mPlaybackHistoryDatabaseHelper.getWritableDatabase().delete(
                PlaybackHistoryDatabaseHelper.TABLE_NAME_HISTORY, selection, selectionArgs);
    }

    /**
     * Delete items that over limit
     */
    private void deleteOverflowedItems() {
        SQLiteDatabase db = mPlaybackHistoryDatabaseHelper.getWritableDatabase();
        // The transaction makes the trim commit as one step or not at all.
        db.beginTransaction();
        try {
            db.execSQL(String.format(FORMAT_DELETE_OVERFLOWED_ITEMS, String.valueOf(mLimit)));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
