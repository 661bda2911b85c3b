/*
 * Adapts one ready-made Loader to the LoaderManager callback interface and, on each finished load,
 * refills a list owned by the caller and then tells the BrowserAdapter to refresh. The list is
 * shared by reference, so it is changed in place and never replaced, and a reset leaves its
 * contents as they were.
 */
package com.sonyericsson.video.browser;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import com.sonyericsson.video.widget.BrowserAdapter;

import java.util.List;

/**
 * The callback for list loader.
 * This class is not thread save. usage in only 1 thread.
 * @param <D> The list item type.
 */
class ListLoaderCallbacks<D> implements LoaderManager.LoaderCallbacks<List<D>> {

    private final BrowserAdapter mAdapter;
    private final List<D> mItemHolder;
    private final Loader<List<D>> mLoader;

    /*package*/ ListLoaderCallbacks(BrowserAdapter adapter, Loader<List<D>> loader, List<D> itemHolder) {
        if (adapter == null) {
            throw new IllegalArgumentException("BrowserAdapter must not be null.");
        }
        if (loader == null) {
            throw new IllegalArgumentException("Loader must not be null.");
        }
        if (itemHolder == null) {
            throw new IllegalArgumentException("List must not be null.");
        }
        mAdapter = adapter;
        mLoader = loader;
        mItemHolder = itemHolder;
    }

    @Override
    public Loader<List<D>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, so the same loader instance is returned for every id.
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<D>> loader, List<D> data) {
        // Clearing first makes the holder match only the latest result instead of accumulating
        // items from earlier loads.
        mItemHolder.clear();
        mItemHolder.addAll(data);
        // Called only after the holder is refilled, so the adapter reads the new items.
        mAdapter.notifyLoadFinished();
    }

    @Override
    public void onLoaderReset(Loader<List<D>> loader) {
    }

}
