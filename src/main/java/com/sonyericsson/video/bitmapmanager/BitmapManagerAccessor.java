package com.sonyericsson.video.bitmapmanager;

import android.app.Activity;

import com.sonyericsson.video.VideoApplication;

/**
 * Helper class to access the BitmpMap manager.
 *
 */
public class BitmapManagerAccessor {

    private final VideoApplication mVideoApplication;
    private final Activity mActivity;

    /**
     * Non-null from init until destroy; open and close do nothing while it is null.
     */
    private LruBitmapCache mBitmapCache;
    /**
     * Non-null while this accessor holds one open reference on the shared manager, so repeated
     * open or close calls are not counted twice.
     */
    private BitmapManager mBitmapManager;

    /**
     * Constructor for this class.
     *
     * @param activity activity for view that uses bitmap manager.
     */
    public BitmapManagerAccessor(final Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Params is null");
        }

        mActivity = activity;
        mVideoApplication = (VideoApplication) mActivity.getApplication();
    }

    /**
     * Initialize the bitmapManager. This get reference of LruBitmapCache from VideoApplication.
     */
    public void init() {
        if (mBitmapCache == null) {
            mBitmapCache = mVideoApplication.addBitmapCacheRef();
        }
    }

    /**
     * Opens the bitmapManager.
     */
    public void open() {
        if (mBitmapCache != null) {
            openBitmapManager();
        }
    }

    /**
     * Closes the bitmapManager.
     */
    public void close() {
        if (mBitmapCache != null) {
            closeBitmapManager();
        }
    }

    /**
     * Destroys the bitmapManager.
     */
    public void destroy() {
        // Call close first. Once the cache is released here, close is skipped and the manager
        // reference stays open.
        if (mBitmapCache != null) {
            mVideoApplication.decBitmapCacheRef();
            mBitmapCache = null;
        }
    }

    private void openBitmapManager() {
        if (mBitmapManager == null) {
            mBitmapManager = BitmapManager.getInstance();
            mBitmapManager.open(mActivity.getApplicationContext(), mBitmapCache);
        }
    }

    private void closeBitmapManager() {
        if (mBitmapManager != null) {
            BitmapManager.getInstance().close();
            mBitmapManager = null;
        }
    }
}
