/*
 * Looks up a video's bookmark, title, MIME type and row id in the MediaStore video table. A
 * media-provider content URI is queried directly, and a file URI is matched by its path against
 * the _data column. call() runs the lookup on an executor thread and getDataSync() runs it inline;
 * both pick the query in getDataSync and build the result in getData. Unknown schemes and lookups
 * that find no row come back flagged as online with default values.
 */
package com.sonyericsson.video.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.sonyericsson.video.common.Utils;

import java.util.concurrent.Callable;

/**
 * Handles database queries.
 */
public class LocalDataGetCallable implements Callable<MediaStoreData> {

    /**
     * Matches the _data column against one path argument; used only for file URIs.
     */
    private static final String SELECTION = "_data=?";

    private static final String[] PROJECTION = new String[] {
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.BOOKMARK,
        MediaStore.Video.Media.TITLE,
        MediaStore.Video.Media.MIME_TYPE
    };

    private static final String MNT_EXT = "/mnt";

    private static final String SD_CARD_EXT = "/sdcard";

    /**
     * Sentinel id meaning no row was read; getData checks id > NO_IX to decide whether a row was
     * found.
     */
    private static final int NO_IX = -1;

    private static final int NO_BOOKMARK = 0;

    private final ContentResolver mResolver;

    private final Uri mUri;

    /**
     * Constructor.
     * @param context The application context
     * @param uri The current uri to get data for
     */
    public LocalDataGetCallable(Context context, Uri uri) {
        // The resolver is taken once here and reused for every query this instance makes.
        mResolver = context.getContentResolver();
        mUri = uri;
    }

    /**
     * Gets the data in a separate thread.
     * @return MediaStoreData containing fetched data
     */
    public MediaStoreData call() {
        return getDataSync();
    }

    /**
     * Gets the data synchronously.
     * @return MediaStoreData containing fetched data
     */
    public MediaStoreData getDataSync() {
        MediaStoreData ret;
        // Content URI
        if (Utils.isMediaProviderUri(mUri)) {
            ret = getData(mUri, null, null, false);
        } else {
            // A scheme other than a media-provider content URI or "file" skips the query and
            // returns the original URI with no bookmark, empty strings and the online flag set.
            if ("file".equals(mUri.getScheme())) {
                String path = mUri.getPath();
                // A path under /sdcard gets /mnt prefixed, e.g. /sdcard/a.mp4 becomes
                // /mnt/sdcard/a.mp4, before it is compared with _data.
                if (path.startsWith(SD_CARD_EXT)) {
                    path = MNT_EXT + path;
                }
                ret = getData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, SELECTION,
                        new String[] {path}, false);
            } else {
                // Unknown uri
                ret = new MediaStoreData(NO_BOOKMARK, "", "", mUri, true);
            }
        }
        return ret;
    }

    private MediaStoreData getData(Uri uri, String selection, String[] selectionArgs,
            boolean isOnlineUri) {
        int bookmark = NO_BOOKMARK;
        String title = "";
        String mimeType = "";
        long id = NO_IX;
        Cursor cursor = null;
        try {
            cursor = mResolver.query(uri, PROJECTION, selection, selectionArgs,
                    null);
            if (cursor != null) {
                // Only the first row is read; any further matches are ignored, and an empty cursor
                // leaves the defaults in place.
                if (cursor.moveToFirst()) {
                    bookmark = cursor.getInt(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.BOOKMARK));
                    title = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    mimeType = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    id = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                }
            }
        } catch (SQLiteException e) {
            // The SQLiteException is logged and not rethrown, so the defaults remain and the
            // no-row branch below is taken.
            Log.w("SemcVideoPlayer", "Exception occured while querying media store", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Uri newUri;
        // A found row yields EXTERNAL_CONTENT_URI with the id appended, e.g. id 42 adds "/42".
        // With no row, isOnlineUri is forced true whatever the caller passed, and an empty URI is
        // returned.
        if (id > NO_IX) {
            newUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        } else {
            isOnlineUri = true;
            newUri = Uri.parse("");
        }
        return new MediaStoreData(bookmark, title, mimeType, newUri, isOnlineUri);
    }
}
