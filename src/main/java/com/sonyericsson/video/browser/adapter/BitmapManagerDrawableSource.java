/*
 * Loads one thumbnail through BitmapManager and hands it to a card view as a drawable, while also
 * deriving a color set from the image for an optional color listener. load starts the request with
 * a callback; preProcess fills in a default image and extracts and caches colors. onBitmapLoaded
 * then reports colors that were precomputed, cached or computed on a background task, and delivers
 * a RecycleCheckBitmapDrawable. release only sets a flag that makes later results be dropped.
 */
package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sonyericsson.video.bitmapmanager.BitmapLoadOption;
import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.common.RecycleCheckBitmapDrawable;
import com.sonyericsson.video.vu.VUThumbnailLoader;
import com.sonyericsson.video.widget.ColorPicker;
import com.velnenor.cardview.item.DrawableSource;

import java.lang.ref.WeakReference;

class BitmapManagerDrawableSource implements DrawableSource {

    private final BitmapManager mBitmapManager;
    private final BitmapLoadOption mBitmapLoadOption;
    private final String mThumbUriStr;
    private final String mMimeType;
    private final VUThumbnailLoader mVUThumbLoader;
    private final Resources mResources;
    private final BitmapColorCache mColorCache;
    private final IColorListener mColorListener;
    private final String mContentUri;

    /**
     * Set by release and checked in onBitmapLoaded, so a result arriving after release is
     * discarded; the running load itself is not stopped.
     */
    private boolean mIsCanceled;

    /**
     * When true, colors missing after the bitmap arrives are computed in the background.
     */
    private final boolean mIsCreateColorFromCache;

    /**
     * A resource id used when the load yields no bitmap; -1, as passed by the short constructor,
     * disables it.
     */
    private final int mDefaultImage;

    BitmapManagerDrawableSource(BitmapManager bitmapManager, BitmapLoadOption bitmapLoadOption,
            String thumbUriStr,
            String mimeType, VUThumbnailLoader vuThumbLoader, Resources resources) {
        // Passes no color cache, color listener, content uri or default image, so no colors are
        // reported and a null bitmap stays null.
        this(bitmapManager, bitmapLoadOption, thumbUriStr, mimeType, vuThumbLoader, resources,
                null, null, null, false, -1);
    }

    BitmapManagerDrawableSource(BitmapManager bitmapManager, BitmapLoadOption bitmapLoadOption,
            String thumbUriStr, String mimeType, VUThumbnailLoader vuThumbLoader,
            Resources resources, BitmapColorCache colorCache, IColorListener colorListener,
            String uri, boolean createColorFromCache, int defaultImage) {
        // The thumbnail loader, cache, listener and uri may be null; the thumbnail uri and MIME
        // type must be non-empty.
        if (bitmapManager == null || bitmapLoadOption == null
                || TextUtils.isEmpty(thumbUriStr) || TextUtils.isEmpty(mimeType)
                || resources == null) {
            throw new IllegalArgumentException("Not allowed to be null");
        }
        mBitmapManager = bitmapManager;
        mBitmapLoadOption = bitmapLoadOption;
        mThumbUriStr = thumbUriStr;
        mMimeType = mimeType;
        mVUThumbLoader = vuThumbLoader;
        mResources = resources;
        mColorCache = colorCache;
        mColorListener = colorListener;
        mContentUri = uri;
        mIsCreateColorFromCache = createColorFromCache;
        mDefaultImage = defaultImage;
    }

    @Override
    public boolean load(Context context, OnDrawableListener listener) {
        Uri thumbUri = Uri.parse(mThumbUriStr);
        // Only this MIME type passes the thumbnail loader to BitmapManager; all others pass null
        // in its place.
        if ("video/vnd.sony.mnv".equals(mMimeType)) {
            mBitmapManager.loadBitmap(thumbUri, mMimeType, mBitmapLoadOption,
                    new BitmapManagerCallback(listener, mColorListener),
                    mVUThumbLoader, null, true);
        } else {
            mBitmapManager.loadBitmap(thumbUri, mMimeType, mBitmapLoadOption,
                    new BitmapManagerCallback(listener, mColorListener), null, null, true);
        }
        // Always returns false; the drawable is delivered later through the listener.
        return false;
    }

    @Override
    public void release() {
        mIsCanceled = true;
    }

    public BitmapLoadOption getBitmapLoadOption() {
        return mBitmapLoadOption;
    }

    private class BitmapManagerCallback extends BitmapManager.Callback {
        private ColorPicker.ColorHolder mColorHolder;
        /**
         * Weak references keep the callback from holding listeners alive while the load is
         * pending; a collected listener is simply skipped.
         */
        private final WeakReference<OnDrawableListener> mListener;
        private final WeakReference<IColorListener> mColorListener;

        private BitmapManagerCallback(OnDrawableListener listener,
                IColorListener colorListener) {
            mListener = new WeakReference<DrawableSource.OnDrawableListener>(listener);
            mColorListener = new WeakReference<IColorListener>(colorListener);
        }

        @Override
        public Bitmap preProcess(Bitmap bitmap) {
            // Substitutes the default resource for a missing bitmap so both color extraction and
            // display get an image.
            if (bitmap == null && mDefaultImage != -1) {
                bitmap = BitmapFactory.decodeResource(mResources, mDefaultImage);
            }
            // Colors are taken here and cached by bitmap identity, so onBitmapLoaded can usually
            // skip the cache lookup.
            mColorHolder = ColorPicker.retrieveColorFromBitmap(bitmap);
            if (bitmap != null) {
                putColorCache(bitmap, mColorHolder);
            }
            return super.preProcess(bitmap);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            // Nothing is reported, neither colors nor drawable, when released or when the bitmap
            // is null or recycled.
            if (!mIsCanceled && bitmap != null && !bitmap.isRecycled()) {
                ColorPicker.ColorHolder holder = mColorHolder;
                // Falls back to the shared cache when preProcess stored no colors.
                if (mColorHolder == null) {
                    holder = getColorCache(bitmap);
                }
                if (holder != null) {
                    IColorListener colorListener = mColorListener.get();
                    if (colorListener != null && !TextUtils.isEmpty(mContentUri)) {
                        // false marks colors that were available at load time; the background path
                        // below passes true.
                        colorListener.onColorLoaded(mContentUri, holder, false);
                    }
                } else if (mColorHolder == null && mIsCreateColorFromCache) {
                    // Computes colors off the main thread only when neither preProcess nor the
                    // cache produced them and the flag allows it; the result is cached for later
                    // loads of the same bitmap object.
                    new AsyncTask<Bitmap, Void, ColorPicker.ColorHolder>() {

                        @Override
                        protected ColorPicker.ColorHolder doInBackground(Bitmap... params) {
                            Bitmap bitmap = params[0];
                            // The bitmap may be recycled before the task runs, in which case no
                            // colors are produced or reported.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                ColorPicker.ColorHolder holder =
                                        ColorPicker.retrieveColorFromBitmap(bitmap);
                                putColorCache(bitmap, holder);
                                return holder;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(ColorPicker.ColorHolder result) {
                            if (result != null) {
                                IColorListener colorListener = mColorListener.get();
                                if (colorListener != null && !TextUtils.isEmpty(mContentUri)) {
                                    colorListener.onColorLoaded(mContentUri, result, true);
                                }
                            }
                        }
                    }.execute(bitmap);
                }
                // The drawable is delivered whether or not any colors were found.
                OnDrawableListener listener = mListener.get();
                if (listener != null) {
                    listener.onDrawableLoaded(new RecycleCheckBitmapDrawable(mResources, bitmap));
                }
            }
        }
    }

    /**
     * Without a cache, computed colors are not kept between loads.
     */
    private void putColorCache(Bitmap bmp, ColorPicker.ColorHolder holder) {
        if (mColorCache != null) {
            mColorCache.put(bmp, holder);
        }
    }

    private ColorPicker.ColorHolder getColorCache(Bitmap bmp) {
        return mColorCache != null ? mColorCache.getCachedColor(bmp) : null;
    }
}
