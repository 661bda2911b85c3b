/*
 * Backs the device history with a single SQLite table opened through DeviceHistoryDatabaseHelper.
 * query, update and delete apply the caller's selection to that table whatever the URI, while
 * insert works as an upsert keyed on the device id. Successful writes notify observers of
 * CONTENT_URI, and every returned cursor watches that URI, so open lists refresh after a write.
 */
package com.sonyericsson.video.dlna;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The history of DLNA devices browsed or played from, one row per device id. An insert for a
 * device already stored updates its row, so values left out keep what the row held.
 */
public class DeviceHistoryProvider extends ContentProvider {
    public static final String AUTHORITY = "com.sonyericsson.video.dlna.DeviceHistoryProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/history");

    /**
     * Created in onCreate, before any query or write reaches the provider.
     */
    private DeviceHistoryDatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DeviceHistoryDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The uri argument is ignored: every query reads the whole table filtered only by the
        // caller's selection.
        Cursor cursor = mHelper.getReadableDatabase().query(DeviceHistoryDatabaseHelper.TABLE_NAME,
                projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The device id from the new values is bound into both the update and the _id lookup
        // below.
        String[] deviceId = {values.getAsString(DeviceHistoryColumns.DEVICE_ID)};
        long id;
        // Update, insert and id lookup run in one transaction, so the existence check and the
        // write commit together; an exception skips setTransactionSuccessful and rolls back.
        db.beginTransaction();
        try {
            // An update count of 0 means no row has this device id, so a new row is inserted.
            // Example: device "A" already stored as _id 7 is updated in place and the method
            // returns CONTENT_URI/7.
            if (db.update(DeviceHistoryDatabaseHelper.TABLE_NAME, values,
                    DeviceHistoryColumns.DEVICE_ID + "=?", deviceId) == 0) {
                id = db.insert(DeviceHistoryDatabaseHelper.TABLE_NAME, null, values);
            } else {
                Cursor c = db.query(DeviceHistoryDatabaseHelper.TABLE_NAME,
                        new String[] {DeviceHistoryColumns._ID},
                        DeviceHistoryColumns.DEVICE_ID + "=?", deviceId, null, null, null);
                try {
                    // With several rows for the same device id the first row's _id is used; no row
                    // gives -1.
                    id = c.moveToFirst() ? c.getLong(0) : -1;
                } finally {
                    c.close();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // A failed insert (-1) or a missing row returns null and sends no notification.
        if (id < 0) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(DeviceHistoryDatabaseHelper.TABLE_NAME,
                selection, selectionArgs);
        // Observers are notified only when rows were actually removed.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(DeviceHistoryDatabaseHelper.TABLE_NAME,
                values, selection, selectionArgs);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
    }
}
