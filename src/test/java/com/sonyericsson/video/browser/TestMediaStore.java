package com.sonyericsson.video.browser;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sonyericsson.video.metadata.MetadataService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** The platform MediaStore's video table for tests: SQLite rows, as MediaProvider answers. */
public class TestMediaStore extends ContentProvider {
    private SQLiteDatabase mDb;

    public static void register() {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, _size INTEGER, duration INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, width INTEGER,"
                + " height INTEGER, resolution TEXT, bucket_id TEXT, bucket_display_name TEXT,"
                + " bookmark INTEGER, somctype INTEGER, orientation INTEGER, is_drm INTEGER DEFAULT 0,"
                + " volume_name TEXT DEFAULT 'external')");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
            String sortOrder) {
        // Wrapped as MediaProvider does, so a ") GROUP BY (" selection works.
        String where = TextUtils.isEmpty(selection) ? "1" : selection;
        if (isItem(uri)) {
            where = "_id=" + ContentUris.parseId(uri) + " AND (" + where + ")";
        }
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(",", projection))
                + " FROM video WHERE (" + where + ")"
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        Cursor c = mDb.rawQuery(sql, args);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    private static boolean isItem(Uri uri) {
        return TextUtils.isDigitsOnly(uri.getLastPathSegment());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert("video", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = mDb.delete("video", isItem(uri) ? "_id=" + ContentUris.parseId(uri) : selection,
                isItem(uri) ? null : args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mDb.update("video", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Adds one video row the way the platform scanner would. */
    public static Uri addVideo(android.content.Context context, String path, String title) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, path);
        v.put(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4");
        v.put(MediaStore.Video.Media.TITLE, title);
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        v.put(MediaStore.Video.Media.SIZE, 1000L);
        v.put(MediaStore.Video.Media.DURATION, 60000L);
        long now = System.currentTimeMillis() / 1000;
        v.put(MediaStore.Video.Media.DATE_ADDED, now);
        v.put(MediaStore.Video.Media.DATE_MODIFIED, now);
        v.put(MediaStore.Video.Media.WIDTH, 320);
        v.put(MediaStore.Video.Media.HEIGHT, 240);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** Runs the metadata service starts the app asked for, as the system would, until idle. */
    public static void runMetadataSync(android.app.Application app) throws InterruptedException {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (MetadataService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(MetadataService.class, intent).create()
                        .startCommand(0, 1);
            }
        }
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
