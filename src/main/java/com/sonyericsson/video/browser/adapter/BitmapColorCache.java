package com.sonyericsson.video.browser.adapter;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.sonyericsson.video.widget.ColorPicker;

/**
 * Simple cache for image color.
 * Image colors are cached in this {@link LruCache}.
 */
public class BitmapColorCache {
    /**
     * LruCache counts entries here, so maxSize is the number of bitmaps remembered.
     */
    private final LruCache<Integer, ColorPicker.ColorHolder> mCache;

    /**
     * Constructor.
     * @param maxSize Maximum size for cache items.
     */
    public BitmapColorCache(int maxSize) {
        mCache = new LruCache<Integer, ColorPicker.ColorHolder>(maxSize);
    }

    /**
     * Get a cached {@link ColorPicker.ColorHolder}.
     * @param bmp to retrieve color from.
     * @return {@link ColorPicker.ColorHolder} or null.
     */
    public synchronized ColorPicker.ColorHolder getCachedColor(Bitmap bmp) {
        // Keyed by identity hash, so only the same Bitmap object hits. Copies with equal pixels
        // miss, and bitmaps sharing an identity hash share one entry. Both methods are
        // synchronized because put also runs from a background AsyncTask.
        return bmp == null ? null : mCache.get(System.identityHashCode(bmp));
    }

    /**
     * Save an {@link ColorPicker.ColorHolder} for a bitmap.
     * @param bmp image.
     * @param holder {@link ColorPicker.ColorHolder}.
     */
    public synchronized void put(Bitmap bmp, ColorPicker.ColorHolder holder) {
        if (bmp == null || holder == null) {
            throw new IllegalArgumentException("bitmap nor holder cannot be null!");
        }
        mCache.put(System.identityHashCode(bmp), holder);
    }
}
