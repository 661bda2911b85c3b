/*
 * Supplies a drawable from a resource id and, when a color listener is given, reports a color
 * picked from that image. load delivers the drawable synchronously and then checks the shared
 * ResourceColorCache. A cache hit is reported at once; a miss starts ColorPickTask, which decodes
 * the bitmap in the background, picks a color, stores it in the cache and reports it on the main
 * thread. A color is reported only when the uri is non-empty, and always with isDarkColor true.
 */
package com.sonyericsson.video.browser.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.widget.ColorPicker;
import com.velnenor.cardview.item.DrawableSource;

/**
 * Provides lazily marshalled drawables for img resource.
 */
class ResourceDrawableSource implements DrawableSource {

    private final int mResId;

    private final IColorListener mColorListener;

    private final String mUri;

    private final ResourceColorCache mColorCache;

    /**
     * Without a listener, load only delivers the drawable and never picks a color.
     */
    ResourceDrawableSource(final int resId) {
        this(resId, null, null, null);
    }

    ResourceDrawableSource(final int resId, final IColorListener colorListener,
            final String uri, final ResourceColorCache cache) {
        mResId = resId;
        mColorListener = colorListener;
        mUri = uri;
        mColorCache = cache;
    }

    @Override
    public boolean load(final Context context, final OnDrawableListener listener) {

        Drawable drawable;

        // Lollipop and later use Context.getDrawable, which applies the theme; older releases fall
        // back to Resources.getDrawable.
        if (DeviceProperty.isLollipopOrLater()) {
            drawable = getDrawable(context);
        } else {
            drawable = context.getResources().getDrawable(mResId);
        }

        // A null drawable produces no callback, yet load still returns true.
        if (drawable != null) {
            listener.onDrawableLoaded(drawable);
        }

        if (mColorListener != null) {
            ColorPicker.ColorHolder holder = getColorCache(mResId);
            if (holder != null) {
                if (!TextUtils.isEmpty(mUri)) {
                    mColorListener.onColorLoaded(mUri, holder, true);
                }
            } else {
                // Each cache miss starts its own task, so concurrent loads of the same uncached
                // resource each decode the bitmap.
                new ColorPickTask(mColorListener, mResId, mUri, mColorCache).execute(context.getResources());
            }
        }
        return true;
    }

    @Override
    public void release() {
        // nothing to clean up
    }


    /**
     * Only reached after the Lollipop check in load.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Drawable getDrawable(final Context context) {
        return context.getDrawable(mResId);
    }

    private ColorPicker.ColorHolder getColorCache(final int resId) {
        return (mColorCache != null) ? mColorCache.getCachedColor(resId) : null;
    }

    private static class ColorPickTask extends AsyncTask<Resources, Void, ColorPicker.ColorHolder> {

        private final IColorListener mColorListener;

        private final int mResId;

        private final String mUri;

        private final ResourceColorCache mColorCache;

        ColorPickTask(final IColorListener colorListener, final int resId, final String uri,
                final ResourceColorCache cache) {
            mColorListener = colorListener;
            mResId = resId;
            mUri = uri;
            mColorCache = cache;
        }

        @Override
        protected ColorPicker.ColorHolder doInBackground(final Resources... params) {
            // The Resources come from the execute() argument; if they are null the result is null
            // and onPostExecute reports nothing.
            final Resources resources = params[0];
            ColorPicker.ColorHolder colorHolder = null;
            if (resources != null) {
                final Bitmap sourceDecodedBitmap = BitmapFactory.decodeResource(resources, mResId);
                colorHolder = ColorPicker.retrieveColorFromBitmap(sourceDecodedBitmap);
                // The cache is written on the background thread; ResourceColorCache synchronizes
                // its get and put.
                putColorCache(mResId, colorHolder);
            }
            return colorHolder;
        }

        @Override
        protected void onPostExecute(final ColorPicker.ColorHolder colorHolder) {
            // Runs on the main thread, so the listener can update views directly.
            if (colorHolder != null && mColorListener != null && !TextUtils.isEmpty(mUri)) {
                mColorListener.onColorLoaded(mUri, colorHolder, true);
            }
        }

        private void putColorCache(final int resId, final ColorPicker.ColorHolder colorHolder) {
            if (mColorCache != null) {
                mColorCache.put(resId, colorHolder);
            }
        }

    }
}
