/*
 * Loads a cursor through a SafeCursorLoader and reports the thumbnail path from its first row to a
 * listener, always with the MIME type image/jpeg. The constructor rejects any null argument and
 * builds the one loader, which onCreateLoader hands back. onLoadFinished reads the configured
 * column from the first row and calls the listener only when the path is non-empty.
 */
package com.sonyericsson.video.browser;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.common.SafeCursorLoader;

/**
 * A callback to notify first video thumbnail path loaded from the cursor.
 */
class ThumbnailLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    private final Loader<Cursor> mLoader;
    private final OnThumbnailLoadedListener mOnThumbnailLoadedListener;
    private final String mThumbnailColumn;

    ThumbnailLoaderCallbacks(final Context context,
                                    final OnThumbnailLoadedListener listener,
                                    final Uri uri,
                                    final String[] projection,
                                    final String selection,
                                    final String thumbnailColumn) {
        if (context == null || listener == null || uri == null || projection == null
            || selection == null || thumbnailColumn == null) {
            throw new IllegalArgumentException("params must not be null.");
        }
        mLoader = new SafeCursorLoader(context, uri, projection, selection, null, null);
        mOnThumbnailLoadedListener = listener;
        mThumbnailColumn = thumbnailColumn;
    }

    // Implements LoaderManager.LoaderCallbacks<Cursor>

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // The same loader built in the constructor is returned whatever id or args are passed.
        return mLoader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // A null or empty cursor, a missing column or an empty value means the listener is not
        // called at all.
        if (cursor != null && cursor.moveToFirst()) {
            String thumbPath = getThumbnailPath(cursor);
            if (!TextUtils.isEmpty(thumbPath)) {
                mOnThumbnailLoadedListener.onGetThumbnail(thumbPath, "image/jpeg");
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

    private String getThumbnailPath(final Cursor cursor) {
        String path = null;
        int index = cursor.getColumnIndex(mThumbnailColumn);
        // getColumnIndex gives -1 when the column is absent from the cursor, which leaves the path
        // null.
        if (index != -1) {
            path = cursor.getString(index);
        }
        return path;
    }

}
