package com.sonyericsson.video;

import android.app.Application;

import com.sonyericsson.video.bitmapmanager.LruBitmapCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: holds the query executors and the bitmap cache that the screens and the
 * player service share.
 */
public class VideoApplication extends Application {

    /** Number of query executors: 0 for the main queries, 1 for the sub queries. */
    private static final int QUERY_EXECUTOR_COUNT = 2;

    private final ExecutorService[] mQueryExecutors = new ExecutorService[QUERY_EXECUTOR_COUNT];

    private LruBitmapCache mBitmapCache;

    private int mBitmapCacheRefCount;

    /**
     * Returns the single-threaded executor of the given index for content queries.
     *
     * @param index 0 for the main queries, 1 for the sub queries
     */
    public synchronized ExecutorService getQueryExecutor(int index) {
        if (mQueryExecutors[index] == null) {
            mQueryExecutors[index] = Executors.newSingleThreadExecutor();
        }
        return mQueryExecutors[index];
    }

    /**
     * Takes a reference to the shared bitmap cache, creating it for the first user.
     */
    public synchronized LruBitmapCache addBitmapCacheRef() {
        if (mBitmapCache == null) {
            // An eighth of the heap, counted in bytes.
            mBitmapCache = new LruBitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));
        }
        mBitmapCacheRefCount++;
        return mBitmapCache;
    }

    /**
     * Drops a reference to the shared bitmap cache; the last one clears it.
     */
    public synchronized void decBitmapCacheRef() {
        if (mBitmapCacheRefCount > 0 && --mBitmapCacheRefCount == 0 && mBitmapCache != null) {
            mBitmapCache.clearAll();
            mBitmapCache = null;
        }
    }
}
