package com.sonyericsson.video.bitmapmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sonyericsson.video.bitmapmanager.picnic.AsyncLoaderImpl;
import com.sonyericsson.video.common.Logger;

import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronous bitmap manager.<br>
 * <br>
 * Loading bitmaps takes time, so the operations are issued
 * as commands to a handler on a worker thread.
 */
public final class BitmapManager {

    /**
     * Delay in milliseconds before a load that returned TemporarilyResourceUnavailable is queued
     * again.
     */
    private static final long RETRY_WAIT = 1000L;

    /**
     * Only URIs with this mime type and an all-digit last path segment get the numeric id form in
     * getRequestId.
     */
    public static final String MIMETYPE_IMAGE = "image/jpeg";

    private static final String THREAD_NAME = BitmapManager.class.getSimpleName();

    private static final int ID_COMMAND_OPEN = 1;
    private static final int ID_COMMAND_LOAD = 2;
    private static final int ID_COMMAND_CLOSE = 3;
    private static final int ID_COMMAND_CLOSE_CUSTOM_LOADER = 4;

    /**
     * Created lazily under sLock and kept for the process lifetime; its worker thread is never
     * stopped.
     */
    private static volatile BitmapManager sInstance;
    private static Object sLock = new Object();

    private HandlerThread mThread;
    private Handler mCommandHandler;
    private IBitmapCache mBitmapCache;
    /**
     * Counts open calls not yet matched by close; only the first open and the last close do real
     * work.
     */
    private int mOpenRefCount;

    /**
     * One permit, shared by lockDecoder, unlockDecoder and the default loader, so callers and that
     * loader contend for the same permit.
     */
    private final Semaphore mSemaphore = new Semaphore(1);

    /**
     * Callback for Listen bitmap loads.<br>
     * Do NOT stick yourself.
     */
    public abstract static class Callback {

        /**
         * Gets the pre process bitmap.<br>
         * If the process increases a sense of discomfort at transition,
         * please override this for faster process.
         *
         * @param bitmap input bitmap.
         * @return return the process of input bitmap.<br>
         *         If return null, occur the callback error with no bitmap.<br>
         *         base class returns same input bitmap.
         */
        public Bitmap preProcess(final Bitmap bitmap) {
            // Runs on the thread that delivers the loader's result, before the hop to the main
            // thread. Returning null skips the cache store and reports null.
            return bitmap;
        }

        /**
         * Gets notification of new bitmap.<br>
         * You must Override this.
         *
         * @param bitmap the bitmap loaded from the file.<br>
         *        <code>null</code> If loading bitmap failed.
         */
        public abstract void onBitmapLoaded(final Bitmap bitmap);
    }

    /**
     * Private constructor.<br>
     * Get instance via getInstance method.
     */
    private BitmapManager() {
        super();
    }

    /**
     * Gets instance.<br>
     * Implement singleton.
     *
     * @return BitmapManager instance
     */
    public static BitmapManager getInstance() {

        // Creation and initialize happen under the lock so two first callers cannot start two
        // worker threads.
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new BitmapManager();
                sInstance.initialize();
            }
        }

        return sInstance;
    }

    private void initialize() {
        mThread = new HandlerThread(THREAD_NAME);
        mThread.start();
        // Commands run on the worker thread's looper, one at a time, in queue order.
        mCommandHandler = new CommandHandler(mThread.getLooper(), mSemaphore);
    }

    /**
     * Open the manager. Needs to be called before load operations.
     * Uses the default loader.
     *
     * @param context Application context.
     * @param cache image cache.
     */
    public void open(final Context context, final IBitmapCache cache) {

        if (context == null || cache == null) {
            throw new IllegalArgumentException("no parametar is allowed to be null!");
        }

        // Only the first open stores the cache and posts OPEN; later opens only raise the count,
        // and their cache argument is ignored.
        if (addRef()) {
            // Set before OPEN is posted so loads requested right after open are queued instead of
            // returning false; they still run after OPEN because the queue is ordered.
            mBitmapCache = cache;

            // Callbacks are posted to the context's main looper, so onBitmapLoaded for queued
            // loads runs on the main thread.
            Message msg = mCommandHandler.obtainMessage(ID_COMMAND_OPEN,
                    new OpenParam(context, new Handler(context.getMainLooper())));
            msg.sendToTarget();
        }
    }

    /**
     * Load the bitmap as asynchronously.
     *
     * @param uri from which to decode the bitmap.
     * @param mimetype from which to decode the bitmap.(Primarily for the local provider) ("image/*")
     * @param options the bitmap load option for target size bitmap.
     * @param callback Callback for notification of new bitmap.
     * @param customLoader custom loader to load bitmps. set null in case to use default loader.
     * @param cache out to store the bitmap.<br>
     *              <code>null</code> acceptable if not cache.
     * @param recyclableAtCacheOut recycle bitmap automatically in cache out.<br>
     * @return true if found. false if not found.
     */
    public boolean loadBitmap(final Uri uri,
                              final String mimetype,
                              final BitmapLoadOption options,
                              final Callback callback,
                              final IAsyncLoader customLoader,
                              final IBitmapCache cache,
                              final boolean recyclableAtCacheOut) {

        if (uri == null || mimetype == null || options == null || callback == null) {
            throw new IllegalArgumentException("any parameter cannot be null!");
        }

        // Before the first open or after the last close, no request is queued and false is
        // returned without calling the callback.
        if (mBitmapCache == null) {
            return false;
        }

        // add request for loading bitmap to the back of the load request queue
        return doLoadRequest(
                uri,
                mimetype,
                options,
                callback,
                customLoader,
                cache == null ? mBitmapCache : cache,
                false,
                recyclableAtCacheOut);
    }

    /**
     * Passes no cache, so the result is neither looked up nor stored; the request is always queued
     * and false is returned.
     */
    public boolean loadBitmapWithoutCache(final Uri uri,
                                          final String mimetype,
                                          final BitmapLoadOption options,
                                          final Callback callback,
                                          final IAsyncLoader customLoader) {

        if (uri == null || mimetype == null || options == null || callback == null) {
            throw new IllegalArgumentException("any parameter cannot be null!");
        }

        if (mBitmapCache == null) {
            return false;
        }

        return doLoadRequest(
                uri,
                mimetype,
                options,
                callback,
                customLoader,
                null,
                false,
                true);
    }

    /**
     * Load the bitmap as asynchronously, putting the request
     * at the front of the request queue.
     *
     * @param uri from which to decode the bitmap.
     * @param mimetype from which to decode the bitmap.(Primarily for the local provider) ("image/*")
     * @param options the bitmap load option for target size bitmap.
     * @param callback Callback for notification of new bitmap.
     * @param customLoader custom loader to load bitmap. set null in case to use default loader.
     * @param cache out to store the bitmap.<br>
     *              <code>null</code> acceptable if not cache.
     * @return true if found. false if not found.
     */
    public boolean loadBitmapAtFrontOfQueue(final Uri uri,
                                            final String mimetype,
                                            final BitmapLoadOption options,
                                            final Callback callback,
                                            final IAsyncLoader customLoader,
                                            final IBitmapCache cache) {

        if (uri == null || mimetype == null || options == null || callback == null) {
            throw new IllegalArgumentException("any parameter cannot be null!");
        }

        if (mBitmapCache == null) {
            return false;
        }

        // Unlike loadBitmap, a bitmap stored by this request is always marked recyclable at cache
        // out.
        return doLoadRequest(
                uri,
                mimetype,
                options,
                callback,
                customLoader,
                cache == null ? mBitmapCache : cache,
                true,
                true);
    }

    /**
     * Cancel all waiting load requests.
     */
    public void clearRequests() {
        // Also drops delayed retries still waiting. Loads already handed to a loader are not
        // cancelled and may still call back.
        mCommandHandler.removeMessages(ID_COMMAND_LOAD);
    }

    /**
     * Deletes all cache entries matching specified entrys.
     * Passing <code>null</code> as entrys is <emphasis>not</emphasis> permitted.
     *
     * @param uri file to remove.
     */
    public void clearCache(final String uri) {

        // Pass the URI path, since requests store entries under uri.getPath(), not the full URI
        // string.
        if (mBitmapCache != null) {
            mBitmapCache.clear(uri);
        }
    }

    /**
     * Close the manager.
     */
    public void close() {

        // Extra close calls leave the count at zero and do nothing.
        if (decRef()) {
            mBitmapCache = null;

            // Pending loads are dropped before CLOSE is queued, so none runs against a closing
            // loader; loads sent later are skipped until the next OPEN.
            mCommandHandler.removeMessages(ID_COMMAND_LOAD);
            mCommandHandler.sendEmptyMessage(ID_COMMAND_CLOSE);
        }
    }

    /**
     * lock Bitmap decoder.
     *
     * @param timeoutMillis timeout of lock.
     *
     * @return true when success to lock. otherwise false.
     */
    public boolean lockDecoder(final long timeoutMillis) {
        // Returns false on timeout or interrupt. Each true result must be matched by exactly one
        // unlockDecoder call.
        boolean isSuccess = false;
        try {
            isSuccess = mSemaphore.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.e("InterruptedException breaks tryAcquire() for semaphore");
        }
        return isSuccess;
    }

    /**
     * unlock Bitmap decoder.
     */
    public void unlockDecoder() {
        // Releasing without a prior successful lock adds an extra permit.
        mSemaphore.release();
    }

    /**
     * Submit close of the custom loader to the manager.
     *
     * @param closableLoader instance of the loader to be closed.
     */
    public void closeCustomLoader(final ILoaderClosable closableLoader) {
        // Queued behind pending commands, so loads already queued (not delayed retries) reach that
        // loader before it is closed.
        mCommandHandler.obtainMessage(ID_COMMAND_CLOSE_CUSTOM_LOADER, closableLoader).sendToTarget();
    }

    private boolean doLoadRequest(final Uri uri,
                                  final String mimetype,
                                  final BitmapLoadOption options,
                                  final Callback callback,
                                  final IAsyncLoader customLoader,
                                  final IBitmapCache bitmapCache,
                                  final boolean toTheFront,
                                  final boolean recyclableAtCacheOut) {

        // Equal ids share one cache entry; see getRequestId.
        final long requestId = getRequestId(uri, mimetype, options);

        // A usable cached bitmap is reported synchronously on the caller's thread and true is
        // returned. Recycled entries fall through to a fresh load.
        if (bitmapCache != null) {
            Bitmap bitmap = bitmapCache.get(requestId);
            if (bitmap != null && !bitmap.isRecycled()) {
                callback.onBitmapLoaded(bitmap);
                return true;
            }
        }

        Message msg = mCommandHandler.obtainMessage(ID_COMMAND_LOAD,
                new LoadParam(requestId,
                                bitmapCache,
                                uri,
                                mimetype,
                                options,
                                callback,
                                recyclableAtCacheOut));
        ((LoadParam) msg.obj).setCustomLoader(customLoader);

        // While OPEN is still pending, jumping ahead of it would run the load before open and drop
        // it, so the request goes to the back instead.
        if (toTheFront && !mCommandHandler.hasMessages(ID_COMMAND_OPEN)) {
            mCommandHandler.sendMessageAtFrontOfQueue(msg);
        } else {
            mCommandHandler.sendMessage(msg);
        }

        // false means queued. The callback comes later on the main thread, or not at all if the
        // manager closes first.
        return false;
    }

    /**
     * Handler for command.
     *
     */
    private static final class CommandHandler extends Handler {

        private Handler mCallbackHandler;
        private AsyncLoaderImpl mDefaultLoader;
        private final Semaphore mSemaphore;

        private IAsyncLoader.Callback mLoaderCallback = new IAsyncLoader.Callback() {

            @Override
            public void onLoaded(final Object tag, final Bitmap bitmap) {
                final RequestTag requestTag = (RequestTag) tag;

                // After close the handler is null and the result is dropped without notifying the
                // callback.
                if (mCallbackHandler != null) {
                    // pre process
                    final Bitmap preProcessedBitmap = requestTag.mCallback.preProcess(bitmap);

                    mCallbackHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            // store cache
                            if (preProcessedBitmap != null && requestTag.mCacheToStore != null) {
                                // Stored before notifying, so a callback that requests the same id
                                // again finds it in the cache.
                                requestTag.mCacheToStore.put(
                                        requestTag.mUri,
                                        requestTag.mRequestId,
                                        preProcessedBitmap,
                                        requestTag.mCacheRemovable,
                                        requestTag.mRecyclableAtCacheOut);
                            }

                            // notify bitmap
                            requestTag.mCallback.onBitmapLoaded(preProcessedBitmap);
                        }
                    });
                }
            }
        };

        /**
         * Constructor
         *
         * @param looper looper of handler.
         * @param semaphore semaphore to lock the decoder.
         */
        CommandHandler(final Looper looper, Semaphore semaphore) {
            super(looper);
            mSemaphore = semaphore;
        }

        @Override
        public void handleMessage(final Message msg) {

            switch (msg.what) {
                case ID_COMMAND_OPEN:
                    open((OpenParam) msg.obj);
                    break;
                case ID_COMMAND_LOAD:
                    load((LoadParam) msg.obj);
                    break;
                case ID_COMMAND_CLOSE:
                    close();
                    break;
                case ID_COMMAND_CLOSE_CUSTOM_LOADER:
                    final ILoaderClosable loader = (ILoaderClosable) msg.obj;
                    loader.close();
                    break;
                default:
                    /* do nothing */
                    break;
            }

            super.handleMessage(msg);
        }

        /**
         * Open this object.<br>
         *
         * @param param parameters to initialize.
         *
         * @throws IllegalStateException
         */
        private void open(final OpenParam param) {
            // The reference count normally lets OPEN arrive only while closed; a second OPEN
            // throws on the worker thread.
            if (isOpened()) {
                throw new IllegalStateException("initialize is not allowed to be invoked while initialized!");
            }

            mCallbackHandler = param.mCallbackHandler;
            mDefaultLoader = new AsyncLoaderImpl(mSemaphore);
            // Failure to open is rethrown as IllegalStateException on the worker thread.
            try {
                mDefaultLoader.open(param.mContext);
            } catch (IOException e) {
                throw new IllegalStateException("Failed to open DefaultLoader !");
            }
        }

        /**
         * Close this object.<br>
         * After Calling this, do not use this except for initialize.<br>
         *
         * @throws IllegalStateException When initialize before closed
         */
        private void close() {

            if (!isOpened()) {
                throw new IllegalStateException("release is not allowed to be invoked before initialize!");
            }

            // Results arriving after this are dropped because mCallbackHandler is cleared below.
            mDefaultLoader.close();
            mDefaultLoader = null;

            mCallbackHandler = null;
        }

        /**
         * Load bitmap
         *
         * @param param parameters to request the load.
         */
        private void load(final LoadParam param) {
            // Loads reaching here before OPEN or after CLOSE are dropped without calling back.
            if (!isOpened()) {
                Logger.w("load is skipped to be invoked before initialize!");
                return;
            }
            requestBitmap(param.mUri,
                            param.mMimeType,
                            param.mOption,
                            param.mCallback,
                            param.mRequestId,
                            param.mCache,
                            param.mCustomLoader,
                            param.mRecyclableAtCacheOut);
        }

        /**
         * initialized check.
         *
         * @return true->initialized false->not initialized.
         */
        private boolean isOpened() {
            // mCallbackHandler doubles as the open flag; it is set first in open and cleared last
            // in close.
            return mCallbackHandler != null;
        }

        /**
         * Request loading bitmaps.
         *
         * @param uri URI of file.
         * @param options the bitmap load option for target size bitmap.
         * @param mimetype from which to decode the bitmap.(Primarily for the local provider) ("image/*")
         * @param callback Callback for notification of new bitmap.
         * @param requestId requestId.
         * @param cache out to store the bitmap.<br>
         *              <code>null</code> acceptable if not cache.
         * @param customLoader if not null, load will be done by the custom loader.
         * @param recyclableAtCacheOut recyclable at cacheout.
         */
        private void requestBitmap(final Uri uri,
                                   final String mimetype,
                                   final BitmapLoadOption options,
                                   final BitmapManager.Callback callback,
                                   final long requestId,
                                   final IBitmapCache cache,
                                   final IAsyncLoader customLoader,
                                   final boolean recyclableAtCacheOut) {

            IAsyncLoader loader = mDefaultLoader;

            // The custom loader replaces the default one for this request only. The manager must
            // still be open, or load skips the request.
            if (customLoader != null) {
                loader = customLoader;
            }

            // Cache entries are keyed by the URI path here, which is what clearCache must match.
            RequestTag requestTag = new RequestTag(
                    callback,
                    uri.getPath(),
                    requestId,
                    cache,
                    loader.getCacheRemovable(),
                    recyclableAtCacheOut);

            // The tag must come back unchanged in onLoaded, which casts it back to RequestTag.
            IAsyncLoader.Error error = loader.loadBitmap(uri, mimetype, options, requestId, mLoaderCallback, requestTag);

            // reregister command for the special case
            if (error.equals(IAsyncLoader.Error.TemporarilyResourceUnavailable)) {
                // Rebuilt and retried after RETRY_WAIT, with no limit on attempts. Other errors
                // are neither retried nor reported to the callback here.
                LoadParam param = new LoadParam(
                        requestId,
                        cache, uri,
                        mimetype, options,
                        callback,
                        recyclableAtCacheOut);
                param.setCustomLoader(customLoader);
                Message msg = obtainMessage(ID_COMMAND_LOAD, param);
                sendMessageDelayed(msg, RETRY_WAIT);
            }
        }

        /**
         * Travels through the loader as the opaque tag and carries what onLoaded needs to store
         * and report the result.
         */
        private static final class RequestTag {
            private final BitmapManager.Callback mCallback;
            private final IBitmapCache mCacheToStore;
            private final String mUri;
            private final long mRequestId;
            private final ICacheRemovable mCacheRemovable;
            private final boolean mRecyclableAtCacheOut;

            private RequestTag(
                    final BitmapManager.Callback callback,
                    final String uri,
                    final long requestId,
                    final IBitmapCache cacheToStore,
                    final ICacheRemovable cacheRemovable,
                    final boolean recyclableAtCacheOut) {

                mCallback = callback;
                mUri = uri;
                mRequestId = requestId;
                mCacheToStore = cacheToStore;
                mCacheRemovable = cacheRemovable;
                mRecyclableAtCacheOut = recyclableAtCacheOut;
            }
        }
    }

    /**
     * Parameters to initialize.
     *
     */
    private static class OpenParam {

        final Context mContext;
        final Handler mCallbackHandler;

        /**
         * Constructor
         *
         * @param context application context.
         * @param callbackHandler handler for callbacks to run in main thread.
         */
        OpenParam(final Context context, final Handler callbackHandler) {
            super();
            mContext = context;
            mCallbackHandler = callbackHandler;
        }
    }

    /**
     * Parameters to request the load.
     *
     */
    private static class LoadParam {

        final long mRequestId;
        final IBitmapCache mCache;
        final Uri mUri;
        final String mMimeType;
        final BitmapLoadOption mOption;
        final Callback mCallback;
        final boolean mRecyclableAtCacheOut;
        /**
         * Set after construction; null selects the default loader.
         */
        IAsyncLoader mCustomLoader;

        /**
         * Constructor
         *
         * @param requestId requestId.<br>
         * @param cache image cache
         * @param uri uri of content to load.
         * @param mimetype mime type.
         * @param option option for target size bitmap.
         * @param callback callback to notify bitmap loaded.
         * @param recyclableAtCacheOut enable cache entry to be recycled if evicted.
         */
        LoadParam(final long requestId,
                    final IBitmapCache cache,
                    final Uri uri,
                    final String mimetype,
                    final BitmapLoadOption option,
                    final Callback callback,
                    final boolean recyclableAtCacheOut) {

            super();
            mRequestId = requestId;
            mCache = cache;
            mUri = uri;
            mMimeType = mimetype;
            mOption = option;
            mCallback = callback;
            mRecyclableAtCacheOut = recyclableAtCacheOut;
        }

        /**
         * Set custom bitmap loader.
         *
         * @param loader the loader which loads bitmap.
         */
        void setCustomLoader(final IAsyncLoader loader) {
            mCustomLoader = loader;
        }
    }

    /**
     * Calculate a hash code for the bitmap loading parameters.
     *
     * @param uri URI of content to load.
     * @param mimeType mime type.
     * @param options options to load bitmap.
     * @return request id
     */
    private long getRequestId(
            final Uri uri,
            final String mimeType,
            final BitmapLoadOption options) {

        // Jpeg URIs whose last segment is all digits get that number with the width and then the
        // width's digit count appended as decimal text: segment 42 and width 320 give id 423203.
        // Other URIs fall back to the string hash plus the width.
        long id = -1L;

        if (MIMETYPE_IMAGE.equals(mimeType)) {
            final String lastSeg = uri.getLastPathSegment();
            if (TextUtils.isDigitsOnly(lastSeg)) {
                final String width = String.valueOf(options.getWidth());
                id = Long.parseLong(lastSeg + width + width.length());
            }
        }

        // The hash fallback itself may be zero or negative.
        if (id <= 0) {
            id = uri.toString().hashCode() + options.getWidth();
        }

        return id;
    }

    /**
     * increment reference counter to open method.
     *
     * @return it is call first?
     */
    private boolean addRef() {
        // The first open makes the count 1 and returns true.
        mOpenRefCount++;
        return (mOpenRefCount == 1);
    }

    /**
     * decrement reference counter to open method.
     *
     * @return it is call last?
     */
    private boolean decRef() {
        boolean isLast = false;

        // Keeps the count from going below zero on extra close calls.
        if (mOpenRefCount != 0) {
            mOpenRefCount--;

            if (mOpenRefCount == 0) {
                isLast = true;
            }
        }

        return isLast;
    }
}
