/*
 * Adapts the thumbnail extractor to the bitmap manager's asynchronous loader interface. loadBitmap
 * passes the uri path to the extractor along with one shared listener and a CallbackTag pairing
 * the caller's callback and tag. When extraction finishes, the listener unpacks that CallbackTag
 * and calls onLoaded with the caller's tag and whatever bitmap the extractor produced, which may
 * be null.
 */
package com.sonyericsson.video.vu;

import android.graphics.Bitmap;
import android.net.Uri;

import com.sonyericsson.video.bitmapmanager.BitmapLoadOption;
import com.sonyericsson.video.bitmapmanager.IAsyncLoader;
import com.sonyericsson.video.bitmapmanager.ICacheRemovable;

/**
 * Class to obtain thumbnails from VU content
 */
public class VUThumbnailLoader implements IAsyncLoader {

    private final VUThumbnailExtractor.RequestVUBitmapListener mRequestVUBitmapListener =
            new VUThumbnailExtractor.RequestVUBitmapListener() {

        @Override
        public void onRequestResult(Bitmap bitmap, Object tag) {
            // The tag here is the CallbackTag built in loadBitmap, since this listener is passed
            // to the extractor only from there.
            if (tag != null) {
                final CallbackTag callbackTag = (CallbackTag)tag;
                callbackTag.mCallback.onLoaded(callbackTag.mTag, bitmap);
            }
        }
    };

    private final VUThumbnailExtractor mExtractor;

    /**
     * Constructor
     */
    public VUThumbnailLoader() {
        mExtractor = new VUThumbnailExtractor();
    }

    @Override
    public Error loadBitmap(Uri uri, String mimetype, BitmapLoadOption option,
            long duration, Callback callback, Object tag) {
        if (uri == null || uri.getPath() == null || callback == null) {
            throw new IllegalArgumentException(
                       "callback, uri or uri.getPath() should not be null!");
        }

        mExtractor.requestVUBitmap(uri.getPath(),
                                   mRequestVUBitmapListener,
                                   new CallbackTag(callback, tag));
        // Returns None at once; the bitmap arrives later through the callback, and if the
        // extractor logs an IllegalStateException instead of starting, the callback is never
        // called.
        return Error.None;
    }

    @Override
    public ICacheRemovable getCacheRemovable() {
        // Nothing to remove
        return null;
    }

    /**
     * Lets the single shared listener route each result back to the callback and tag of its own
     * request.
     */
    private static class CallbackTag {
        final Callback mCallback;
        final Object mTag;

        private CallbackTag(Callback callback, Object tag) {
            mCallback = callback;
            mTag = tag;
        }
    }
}
