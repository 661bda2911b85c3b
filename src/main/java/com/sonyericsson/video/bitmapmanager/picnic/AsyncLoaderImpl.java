/*
 * Loads bitmaps asynchronously through a Picnic ImageCache and reports each result to the caller's
 * callback. open() must run before loadBitmap or getCacheRemovable, and close() shuts the cache
 * and gives back any semaphore permit. loadBitmap turns the URI into a path and builds an
 * ImageRequest whose request object is a CallbackInfo. The shared listener unpacks that object to
 * call the caller back and free the request's slot. Video requests share one permit per instance
 * through RequestPermissionManager, which takes it for the first pending request and returns it
 * when the last one ends.
 */
package com.sonyericsson.video.bitmapmanager.picnic;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.bitmapmanager.BitmapLoadOption;
import com.sonyericsson.video.bitmapmanager.IAsyncLoader;
import com.sonyericsson.video.bitmapmanager.ICacheRemovable;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.velnenor.picnic.DecodedImage;
import com.velnenor.picnic.ErrorInfo;
import com.velnenor.picnic.ImageCache;
import com.velnenor.picnic.ImageRequest;
import com.velnenor.picnic.ImageRequestConfig;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * IAsyncLoader implementation backed by Picnic.
 */
public class AsyncLoaderImpl implements IAsyncLoader {
    private static final String VIDEO_MIME_PREFIX = "video";

    private Context mContext;
    private ImageCache mImageCache;
    /**
     * Shared with every ICacheRemovableImpl handed out, so close() can stop their purges by
     * clearing it before the cache itself is closed.
     */
    private final AtomicBoolean mImageCacheAvailable = new AtomicBoolean(false);
    private final RequestPermissionManager mPermissionManager;
    private ImageCache.ImageListener mImageListener = new ImageCache.ImageListener() {
        @Override
        public void onImageRetrieveSuccess(DecodedImage image, Object requestObj) {
            // A null requestObj is ignored. When the image holds no bitmap data, the slot is still
            // freed but the caller gets no callback.
            if (image == null) {
                Logger.e("onImageRetrieveSuccess invoked with null DecodedImage. Illegal situation?");
            } else if (requestObj != null) {
                CallbackInfo info = (CallbackInfo)requestObj;
                // The id is the identity hash of the CallbackInfo, because CallbackInfo does not
                // override hashCode, so it matches the id added in loadBitmap.
                mPermissionManager.removeRequest(info.hashCode());
                if (image.getData() != null) {
                    info.mCallback.onLoaded(info.mTag, image.getData());
                }
            }
        }

        @Override
        public void onImageRetrieveFail(ErrorInfo err, Object requestObj) {
            // On failure the caller hears null first, and then the slot is freed.
            CallbackInfo info = (CallbackInfo)requestObj;
            info.mCallback.onLoaded(info.mTag, null);
            mPermissionManager.removeRequest(info.hashCode());
        }
    };

    /**
     * Constructor.
     */
    public AsyncLoaderImpl(Semaphore semaphore) {
        if (semaphore == null) {
            throw new IllegalArgumentException("semaphore cannot be null!");
        }
        // The permit is taken from this semaphore at most once per instance at a time, however
        // many video requests are pending.
        mPermissionManager = new RequestPermissionManager(semaphore);
    }

    /**
     * Open-method for AsyncLoaderImpl, will prepare image cache for picnic.
     */
    public void open(Context context) throws IOException {
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null.");
        }
        // A second open() throws, but close() nulls the cache, so the loader can be opened again
        // after closing.
        if (mImageCache != null) {
            throw new IllegalStateException("This AsyncLoaderImpl is already opened!");
        }
        mContext = context;
        mImageCache = ImageCacheFactoryWrapper.createImageCache(context);
        mImageCacheAvailable.set(true);
    }

    /**
     * Throws if arguments are missing or open() has not run. A refused network URI or one that
     * resolves to no path calls back null at once and returns InvalidArgument. A busy semaphore
     * returns TemporarilyResourceUnavailable without any callback.
     */
    @Override
    public Error loadBitmap(final Uri uri,
                            final String mimeType,
                            final BitmapLoadOption bitmapOption,
                            final long identifier,
                            final Callback callback,
                            final Object tag) {
        if (uri == null || TextUtils.isEmpty(mimeType) || bitmapOption == null || callback == null) {
            throw new IllegalArgumentException("no parameters is allowed to be null or empty!");
        }
        if (mImageCache == null) {
            throw new IllegalStateException("AsyncLoaderImpl object is not opened yet.");
        }
        Error error;
        // Local-scheme URIs always pass. Any other URI needs the user's network-usage setting.
        if (!isNetworkUsageAccepted(uri)) {
            callback.onLoaded(tag, null);
            error = Error.InvalidArgument;
        } else {
            CallbackInfo info = new CallbackInfo(callback, tag);
            // Only video MIME types take a slot. For an image, info's id is never added, so the
            // later removeRequest calls find nothing and change nothing.
            if (mimeType.startsWith(VIDEO_MIME_PREFIX) && !mPermissionManager.addRequestId(info.hashCode())) {
                error = Error.TemporarilyResourceUnavailable;
            } else {
                ImageRequestConfig config = buildImageRequestConfig(bitmapOption);
                String path = null;
                // A file URI gives its path. A content URI gives a path only if it is a
                // MediaProvider URI. Any other scheme is passed on as the whole URI string.
                if ("file".equals(uri.getScheme())) {
                    path = uri.getPath();
                } else if ("content".equals(uri.getScheme())) {
                    if (VideoTypeChecker.isValidMediaProviderUri(uri)) {
                        path = MetadataUtils.getPathFromMediaStore(mContext, uri);
                    }
                } else {
                    path = uri.toString();
                }
                if (path == null) {
                    // No request will reach the listener, so the slot is freed here and the
                    // caller hears null at once.
                    mPermissionManager.removeRequest(info.hashCode());
                    callback.onLoaded(tag, null);
                    error = Error.InvalidArgument;
                } else {
                    ImageRequest request = new ImageRequest(path, config, mImageListener);
                    // The identifier becomes a decimal string key, so identifier 42 is stored as
                    // "42", the same key ICacheRemovableImpl.remove purges.
                    request.setCacheKey(String.valueOf(identifier));
                    request.setMimeType(mimeType);
                    request.setRotation(0);
                    request.setDrmStatus(2);
                    request.setRequestObject(info);

                    try {
                        mImageCache.retrieveImage(request);
                    } catch (IllegalStateException e) {
                        Logger.w("retrieveImage faild: " + e.getMessage());
                        mPermissionManager.removeRequest(info.hashCode());
                        return Error.PicnicError;
                    }
                    error = Error.None;
                }
            }
        }
        return error;
    }

    @Override
    public ICacheRemovable getCacheRemovable() {
        if (mImageCache == null) {
            throw new IllegalStateException("AsyncLoaderImpl object is not opened yet.");
        }
        // Each call returns a new wrapper holding only a weak reference to the cache and the
        // shared availability flag.
        return new ICacheRemovableImpl(mImageCache, mImageCacheAvailable);
    }

    /**
     * The flag is cleared before close so that purges stop first. Calling this on a loader that
     * was never opened still releases the permit and clears pending ids.
     */
    public void close() {
        if (mImageCache != null) {
            mImageCacheAvailable.set(false);
            mImageCache.close();
            mImageCache = null;
        }
        mPermissionManager.release();
        mContext = null;
    }

    /**
     * The decode size comes from the option, with caching on, no EXIF thumbnail, and ARGB_8888
     * pixels.
     */
    private ImageRequestConfig buildImageRequestConfig(BitmapLoadOption bitmapOption) {
        ImageRequestConfig.Builder builder = new ImageRequestConfig.Builder(
                bitmapOption.getWidth(),
                bitmapOption.getHeight());
        builder.setUseCaching(true);
        builder.setUseExifThumbnail(false);
        builder.setConfig(Bitmap.Config.ARGB_8888);
        return builder.create();
    }

    private boolean isNetworkUsageAccepted(Uri uri) {
        return VideoTypeChecker.isLocalContentScheme(uri)
                || UserSetting.getInstance(mContext).isNetworkUsageAccepted();
    }

    /**
     * Pairs a caller's callback with its tag. Its identity hash doubles as the request id in
     * RequestPermissionManager.
     */
    private static final class CallbackInfo {
        final Callback mCallback;
        final Object mTag;

        public CallbackInfo(Callback callback, Object tag) {
            mCallback = callback;
            mTag = tag;
        }
    }

    /**
     * Holds the cache weakly and purges only while the flag is set and the cache is still
     * reachable. An IllegalStateException from Picnic is logged and swallowed.
     */
    private static class ICacheRemovableImpl implements ICacheRemovable {
        private final WeakReference<ImageCache> mImageCacheRef;
        private final AtomicBoolean mImageCacheAvailable;

        private ICacheRemovableImpl(ImageCache imageCache, AtomicBoolean imageCacheAvailable) {
            mImageCacheRef = new WeakReference<ImageCache>(imageCache);
            mImageCacheAvailable = imageCacheAvailable;
        }

        @Override
        public void remove(long id) {
            ImageCache imageCache = mImageCacheRef.get();
            boolean isCacheAvailable = mImageCacheAvailable.get();
            if (isCacheAvailable && imageCache != null) {
                try {
                    imageCache.purgeItemWithKey(String.valueOf(id), null);
                } catch (IllegalStateException e) {
                    Logger.w("purgeItemWithKey faild: " + e.getMessage());
                }
            }
        }
    }

    /**
     * A list of pending video request ids plus a single held-permit flag. Every method is
     * synchronized on the manager, so the list and flag always change together.
     */
    private static class RequestPermissionManager {
        private final List<Integer> mRequestIds = new LinkedList<Integer>();
        private final Semaphore mSemaphore;

        private boolean mHasPermit;

        /*package*/ RequestPermissionManager(Semaphore semaphore) {
            mSemaphore = semaphore;
        }

        /**
         * The first id tries tryAcquire and is recorded only if that succeeds. Later ids join the
         * held permit without touching the semaphore.
         */
        private synchronized boolean addRequestId(int id) {
            boolean ret;
            if (mHasPermit) {
                mRequestIds.add(id);
                ret = true;
            } else {
                mHasPermit = mSemaphore.tryAcquire();
                if (mHasPermit) {
                    mRequestIds.add(id);
                }
                ret = mHasPermit;
            }
            return ret;
        }

        private synchronized void removeRequest(int id) {
            // Integer.valueOf makes this remove(Object) rather than remove(int index). The permit
            // goes back only when the removed id was the last pending one.
            if (mRequestIds.remove(Integer.valueOf(id)) && mRequestIds.isEmpty() && mHasPermit) {
                mHasPermit = false;
                mSemaphore.release();
            }
        }

        /**
         * Returns the permit if held and forgets all pending ids, whether or not their callbacks
         * have arrived.
         */
        private synchronized void release() {
            if (mHasPermit) {
                mHasPermit = false;
                mSemaphore.release();
            }
            mRequestIds.clear();
        }
    }

}
