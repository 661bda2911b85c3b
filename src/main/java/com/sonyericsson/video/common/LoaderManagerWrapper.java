package com.sonyericsson.video.common;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

/**
 * Wraps a LoaderManager and hands out increasing loader ids.
 */
public final class LoaderManagerWrapper {

    private final LoaderManager mLoaderManager;

    /**
     * Starts at -1 because initLoader pre-increments, so the first id handed out is 0.
     */
    private int mLoaderId = -1;

    /**
     * Constructor.
     * @param loaderManager Instance to be wrapped.
     */
    public LoaderManagerWrapper(final LoaderManager loaderManager) {
        if (loaderManager == null) {
            throw new IllegalArgumentException("LoaderManager should not be null.");
        }
        mLoaderManager = loaderManager;
    }

    /**
     * Constructor. It uses when you want to change base loader id.
     * If you don't know when using this constructor, please use LoaderManagerWrapper(LoaderManager).
     * @param loaderManager Instance to be wrapped.
     * @param baseLoaderId Current base loader id value.
     */
    public LoaderManagerWrapper(final LoaderManager loaderManager, final int baseLoaderId) {
        if (loaderManager == null) {
            throw new IllegalArgumentException("LoaderManager should not be null.");
        }
        mLoaderManager = loaderManager;
        // The first id handed out is baseLoaderId + 1. Id ranges of wrappers on one LoaderManager
        // must not overlap, or initLoader reuses the other wrapper's loader.
        mLoaderId = baseLoaderId;
    }

    /**
     * initLoader.
     * @param args initLoader args.
     * @param callbacks initLoader callback.
     * @return new LoaderId. for destroy loader.
     */
    public <D> int initLoader(final Bundle args, final LoaderManager.LoaderCallbacks<D> callbacks) {
        mLoaderManager.initLoader(++mLoaderId, args, callbacks);
        return mLoaderId;
    }

    /**
     * destroy loader
     * @param id old LoaderId.
     */
    public void destroyLoader(final int id) {
        // Ids are not reclaimed; the counter only grows.
        mLoaderManager.destroyLoader(id);
    }

    /**
     * restart loader
     */
    public <D> Loader<D> restartLoader(final int id, final Bundle args,
            final LoaderManager.LoaderCallbacks<D> callback) {
        return mLoaderManager.restartLoader(id, args, callback);
    }

}
