package com.sonyericsson.video.browser;

import android.util.Log;

import com.prirevik.album.AsyncBitmapLoader;
import com.prirevik.album.BitmapLoaderOptions;
import com.prirevik.album.BitmapRequestListener;
import com.prirevik.album.CachedMediaLoaderFactory;
import com.prirevik.album.MediaLoaderFactory;
import com.prirevik.album.Source;

import java.io.IOException;

/**
 * Factory used to create an AsyncBitmapLoader, this factory will return an {@link AsyncBitmapLoaderExt} instance
 * which allows the caller to check if loader is a cached loader or not.
 * <p>
 * If the factory fails to create an instance of a cached loader then it will return an instance of a loader that is
 * not cached.</p>
 * <p>
 * To check if {@link AsyncBitmapLoaderExt} is "cached" or not you have to call the method {@link AsyncBitmapLoaderExt#isCached()}</p>
 */
public class AsyncBitmapLoaderFactory {
    private static final String TAG = AsyncBitmapLoaderFactory.class.getSimpleName();
    /**
     * The same priority is passed for both the cache threads and the loader threads.
     */
    private static final int THREAD_PRIORITY = 1;
    private static final int CACHE_THREAD_COUNT = 1;
    private static final int LOADER_THREAD_COUNT = 1;

    private AsyncBitmapLoaderFactory() {
        // Not possible to instantiate this class.
    }

    /**
     * Creates a new AsyncBitmapLoader
     * <p>
     * This method try to create a AsyncBitmapLoader with a cache, if this fails, the method will create a non cached
     * AsyncBitmapLoader as fallback.</p>
     * <p>
     * To see if the returned instance is cached, call the method {@link AsyncBitmapLoaderExt#isCached()}</p>
     * For more information on how to use the AsyncBitmapLoader, see {@link AsyncBitmapLoader}.
     *
     * @param cacheDirectory The directory where the cache is to be stored
     * @param cacheSize The size of the cache
     * @return An instance of an AsyncLoader
     */
    public static AsyncBitmapLoaderExt createNewAsyncBitmapLoader(String cacheDirectory, int cacheSize) {
        AsyncBitmapLoader asyncBitmapLoader;
        boolean isCached = false;
        // Only IOException triggers the fallback. Any other exception from the cached factory
        // reaches the caller.
        try {
            asyncBitmapLoader = new CachedMediaLoaderFactory(cacheDirectory, cacheSize)
                    .createAsyncCachedLoader(CACHE_THREAD_COUNT, LOADER_THREAD_COUNT,
                    THREAD_PRIORITY, THREAD_PRIORITY);
            // Set only after the cached loader exists, so isCached() is true only for a real
            // cached loader.
            isCached = true;
        } catch (IOException e) {
            Log.e("SemcVideoPlayer", TAG + " Failed to create cached MediaLoader , falling back"
                    + " to none cached. Reason : " + e.getMessage());
            // The fallback loader takes no directory or size, so cacheDirectory and cacheSize have
            // no effect here.
            asyncBitmapLoader = MediaLoaderFactory.createAsyncLoader();
        }
        return new AsyncBitmapLoaderWrapper(asyncBitmapLoader, isCached);
    }

    /**
     * Simple wrapper for an AsyncBitmapLoader which add a flag to see if the Loader is cached or not.
     */
    private static class AsyncBitmapLoaderWrapper implements AsyncBitmapLoaderExt {

        private final AsyncBitmapLoader mLoader;
        private final boolean mIsCached;

        /**
         * Create a wrapper for AsyncBitmapLoader
         * @param asyncBitmapLoader The {@link AsyncBitmapLoader} to wrap around.
         * @param isCached True if loader is cached, false if it is not-cached.
         */
        public AsyncBitmapLoaderWrapper(AsyncBitmapLoader asyncBitmapLoader, boolean isCached) {
            mLoader = asyncBitmapLoader;
            mIsCached = isCached;
        }

        @Override
        public void cancelAll() {
            mLoader.cancelAll();
        }

        @Override
        public void cancelRequest(Object request) {
            mLoader.cancelRequest(request);
        }

        @Override
        public void requestBitmap(Source source, BitmapLoaderOptions options, BitmapRequestListener listener,
                                                                                                Object request) {
            mLoader.requestBitmap(source, options, listener, request);
        }

        @Override
        public void requestShutdown() {
            mLoader.requestShutdown();
        }

        @Override
        public void requestSourceInfo(Source source, BitmapRequestListener listener, Object request) {
            mLoader.requestSourceInfo(source, listener, request);
        }

        @Override
        public void shutdown() throws InterruptedException {
            // InterruptedException from the wrapped loader passes straight through to the caller.
            mLoader.shutdown();
        }

        @Override
        public boolean isCached() {
            return mIsCached;
        }
    }

    /**
     * Extends {@link AsyncBitmapLoader} interface to support checking if the implementation class implements a cache
     * for thumbnails or not.
     */
    public interface AsyncBitmapLoaderExt extends AsyncBitmapLoader {

        /**
         * Returns true if this loader has cache functionality, false otherwise.
         *
         * @return True if cache is enabled, otherwise false.
         */
        boolean isCached();
    }
}
