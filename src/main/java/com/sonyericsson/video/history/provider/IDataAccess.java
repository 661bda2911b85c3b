package com.sonyericsson.video.history.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The dataaccess interface for the provider class to use when it's operating
 * towards the database.
 */
public interface IDataAccess {

    /**
     * Query the database.
     * @param uri The URI to query. This will be the full URI sent by the client.
     * @param projection A list of which columns to return. Passing null will
     * return all columns.
     * @param selection A filter declaring which rows to return, formatted as an SQL WHERE clause
     * (excluding the WHERE itself).
     * @param selectionArgs You may include ?s in selection, which will be replaced by the values
     * from selectionArgs, in the order that they appear in the selection.
     * @param sortOrder How to order the rows, formatted as an SQL ORDER BY clause
     * (excluding the ORDER BY itself).
     * @return Cursor A cursor.
     */
    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                    String sortOrder);

    /**
     * Inserts a row into the database.
     * @return The Uri how to access the inserted row.
     */
    Uri insert(Uri uri, ContentValues values);


    /**
     * Deletes a row(s) in a database. The row(s) will be deleted corresponding
     * to the provided URI and selection clause.
     * @param uri The full URI query.
     * @param selection An optional restriction to apply to rows when deleting.
     * @return The number of rows that were deleted.
     */
    int delete(Uri uri, String selection, String[] selectionArgs);


    /**
     * Updates records in the database.
     * @param uri The URL to update.
     * @param values A set of column_name/value pairs to update in the database.
     * This must not be null.
     * @param selection An optional filter to match rows to update.
     * @return The number of rows that were affected.
     */
    int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

}
