package com.sonyericsson.video.metadata.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** The platform MediaStore's video table for tests, queried like the platform provider. */
public class MediaStoreFake extends ContentProvider {
    private SQLiteDatabase mDb;

    public static void register() {
        Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
    }

    /** Adds a scanned video and returns its row id. */
    public static long add(Context context, String path, String title, String mimeType) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, path);
        v.put(MediaStore.Video.Media.TITLE, title);
        v.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        v.put(MediaStore.Video.Media.SIZE, 1000L);
        v.put(MediaStore.Video.Media.DURATION, 60000);
        v.put(MediaStore.Video.Media.DATE_ADDED, 1000L);
        return ContentUris.parseId(context.getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v));
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
                + " mime_type TEXT, _size INTEGER, duration INTEGER, date_added INTEGER,"
                + " width INTEGER, height INTEGER, _display_name TEXT, is_drm INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("video");
        if (!"media".equals(uri.getLastPathSegment())) {
            qb.appendWhere("_id=" + ContentUris.parseId(uri));
        }
        return qb.query(mDb, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert("video", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return "media".equals(uri.getLastPathSegment()) ? mDb.delete("video", selection, args)
                : mDb.delete("video", "_id=" + ContentUris.parseId(uri), null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mDb.update("video", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
