package com.sonyericsson.video.bitmapmanager;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * IAsyncLoader.
 */
public interface IAsyncLoader {

    /**
     * error codes.
     */
    public enum Error {
        /**
         * onLoaded must receive the tag exactly as given, since BitmapManager casts it back to its
         * own type.
         */
        None,
        /**
         * BitmapManager checks only this value and requeues the request after one second. For
         * every other value it does nothing more and waits for onLoaded.
         */
        TemporarilyResourceUnavailable,
        InvalidArgument,
        PicnicError,
    }

    /**
     * Callback for Listen bitmap loads.<br>
     * Do NOT stick yourself.
     */
    public interface Callback {

        /**
         * Gets notification of new bitmap.<br>
         * You must Override this.
         *
         * @param tag object to identify requester. BitmapManager only gives it without any change.
         * @param bitmap the bitmap loaded from the file.
         *        <code>null</code> If loading bitmap failed.
         *
         */
        void onLoaded(Object tag, Bitmap bitmap);
    }

    /**
     * loadBitmap
     *
     * @param uri URI of content to load.
     * @param mimeType mimetype of the file.
     * @param options options related bitmap size.
     * @param requestId requestId.
     * @param callback callback to notify bitmap loaded.
     * @param tag tag to give object to identify requester. This should be passed the callback without any change.
     *
     * @return Error. same as return type.
     */
    Error loadBitmap(
        Uri uri,
        String mimeType,
        BitmapLoadOption options,
        long requestId,
        IAsyncLoader.Callback callback,
        Object tag);

    /**
     * getCacheRemovable
     *
     * @return ICacheRemovable to remove cache. if null is acceptable.
     */
    ICacheRemovable getCacheRemovable();
}
