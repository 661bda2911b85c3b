/*
 * Lets a LoaderManager drive a Loader built by the caller and passes each loaded Cursor into a
 * BrowserAdapter. Both are fixed at construction and must be non-null.
 */
package com.sonyericsson.video.common;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.sonyericsson.video.widget.BrowserAdapter;

public class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    private final BrowserAdapter mAdapter;

    private final Loader<Cursor> mLoader;

    public CursorLoaderCallbacks(BrowserAdapter adapter, Loader<Cursor> loader) {
        if (adapter == null) {
            throw new IllegalArgumentException("BrowserAdapter must not be null.");
        }
        if (loader == null) {
            throw new IllegalArgumentException("CursorLoader must not be null.");
        }

        mAdapter = adapter;
        mLoader = loader;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; the same loader instance is returned on every call.
        return mLoader;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        mAdapter.notifyLoadFinished();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passes null so the adapter drops its cursor before the loader releases it, then notifies
        // as for a finished load.
        mAdapter.swapCursor(null);
        mAdapter.notifyLoadFinished();
    }
}
