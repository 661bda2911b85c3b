/*
 * Starts a BitmapManager load as soon as it is constructed, acting as its own callback. It keeps
 * the loaded bitmap and forwards it to the wrapped callback. isCache chooses cached or uncached
 * loading and also decides ownership: only uncached bitmaps are recycled by this object. destroy()
 * drops the held bitmap and marks the loader so late results are handled.
 */
package com.sonyericsson.video.browser;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.bitmapmanager.BitmapLoadOption;
import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.bitmapmanager.IAsyncLoader;
import com.sonyericsson.video.vu.VUThumbnailLoader;

/**
 * Uri to Bitmap wrapper class.
 *
 */
class BitmapLoader extends BitmapManager.Callback {

    private final boolean mIsCache;
    private final BitmapManager.Callback mCallback;
    private boolean mIsDestroyed;
    private Bitmap mBitmap;

    BitmapLoader(String uri, String mimeType, BitmapLoadOption option,
            BitmapManager.Callback callback, boolean isCache) {
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(mimeType)
                || option == null || callback == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        mCallback = callback;
        mIsCache = isCache;
        loadThumbnail(uri, mimeType, option);
    }

    public void destroy() {
        releaseBitmap();
        mIsDestroyed = true;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    private void releaseBitmap() {
        // A cached bitmap is only dropped here, never recycled.
        if (mBitmap != null && !mIsCache) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    private void loadThumbnail(String uri, String mimeType, BitmapLoadOption option) {
        IAsyncLoader subLoader = null;
        // This MIME type gets a VUThumbnailLoader as sub-loader. All other types pass null.
        if ("video/vnd.sony.mnv".equals(mimeType)) {
            subLoader = new VUThumbnailLoader();
        }
        if (mIsCache) {
            BitmapManager.getInstance().loadBitmap(
                    Uri.parse(uri), mimeType, option, this, subLoader, null, true);
        } else {
            BitmapManager.getInstance().loadBitmapWithoutCache(
                    Uri.parse(uri), mimeType, option, this, subLoader);
        }
    }

    /* (non Javadoc)
     * @see com.sonyericsson.video.bitmapmanager.BitmapManager.Callback#onBitmapLoaded(android.graphics.Bitmap)
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            // After destroy(), a late uncached bitmap is recycled at once and never forwarded. A
            // late cached one is still forwarded and stored. A null bitmap is never forwarded.
            if (mIsDestroyed && !mIsCache) {
                bitmap.recycle();
            } else {
                mCallback.onBitmapLoaded(bitmap);
                mBitmap = bitmap;
            }
        }
    }
}
