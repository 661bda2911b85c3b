/*
 * Backs MediaStore's authority with one in-memory SQLite table named video, which onCreate creates
 * and the other methods read and write. query narrows the result to one id when the URI ends in a
 * number and otherwise applies the caller's selection. insert and delete send a change
 * notification on the URI they were given, while update sends none. Tests call register, then
 * addVideo, which fills the columns a scanned mp4 would have and inserts through the content
 * resolver so the notification path runs.
 */
package com.sonyericsson.video.browser;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

/**
 * The platform MediaStore's video table for tests: SQLite rows, queried as MediaProvider does
 * (through SQLiteQueryBuilder, so a ") GROUP BY (" selection works).
 */
public class TestMediaStore extends ContentProvider {
    /**
     * SQLiteDatabase.create(null) gives an in-memory database, so each register, which builds a
     * new provider instance, starts with an empty table.
     */
    private SQLiteDatabase mDb;

    public static void register() {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        // is_drm and volume_name have defaults, so rows inserted without them, as addVideo's are,
        // still read 0 and 'external'.
        mDb.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, _size INTEGER, duration INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, width INTEGER,"
                + " height INTEGER, resolution TEXT, bucket_id TEXT, bucket_display_name TEXT,"
                + " bookmark INTEGER, somctype INTEGER, orientation INTEGER,"
                + " is_drm INTEGER DEFAULT 0, volume_name TEXT DEFAULT 'external')");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("video");
        if (isItem(uri)) {
            // SQLiteQueryBuilder ANDs this condition with the caller's selection, so an item URI
            // plus a selection narrows the result further; a URI ending in /7 gives _id=7.
            qb.appendWhere("_id=" + ContentUris.parseId(uri));
        }
        // groupBy and having are passed as null, so any grouping can come only through the
        // selection text.
        Cursor c = qb.query(mDb, projection, selection, args, null, null, sortOrder);
        // Loaders holding this cursor are told of changes when insert or delete notify the same
        // URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    private static boolean isItem(Uri uri) {
        // Item URIs are told apart from table URIs only by a last segment made entirely of digits,
        // such as one ending in 12 rather than in media.
        return TextUtils.isDigitsOnly(uri.getLastPathSegment());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert("video", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI is always built on the external video content URI, whatever URI the
        // caller passed.
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // For an item URI the caller's selection and args are ignored and only the id decides;
        // otherwise the selection applies to the whole table, and a null selection deletes every
        // row.
        int n = mDb.delete("video", isItem(uri) ? "_id=" + ContentUris.parseId(uri) : selection,
                isItem(uri) ? null : args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Applies the selection to the whole table even for an item URI, and sends no change
        // notification.
        return mDb.update("video", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Adds one video row the way the platform scanner would. */
    public static Uri addVideo(android.content.Context context, String path, String title) {
        // The MIME type defaults to video/mp4.
        return addVideo(context, path, title, "video/mp4");
    }

    public static Uri addVideo(android.content.Context context, String path, String title,
            String mimeType) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, path);
        v.put(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4");
        v.put(MediaStore.Video.Media.TITLE, title);
        v.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        v.put(MediaStore.Video.Media.SIZE, 1000L);
        v.put(MediaStore.Video.Media.DURATION, 60000L);
        // DATE_ADDED and DATE_MODIFIED are in seconds, hence the millisecond clock divided by
        // 1000.
        long now = System.currentTimeMillis() / 1000;
        v.put(MediaStore.Video.Media.DATE_ADDED, now);
        v.put(MediaStore.Video.Media.DATE_MODIFIED, now);
        v.put(MediaStore.Video.Media.WIDTH, 320);
        v.put(MediaStore.Video.Media.HEIGHT, 240);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }
}
