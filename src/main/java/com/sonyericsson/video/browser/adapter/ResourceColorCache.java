package com.sonyericsson.video.browser.adapter;

import android.util.SparseArray;

import com.sonyericsson.video.widget.ColorPicker;

/**
 * Cache for resource's color
 */
public class ResourceColorCache {

    private final int mMax;

    private final SparseArray<ColorPicker.ColorHolder> mCache;

    /**
     * @param maxSize Max size of the cache
     */
    public ResourceColorCache(final int maxSize) {
        mMax = maxSize;
        mCache = new SparseArray<ColorPicker.ColorHolder>();
    }

    /**
     * @param resId Resource ID to retrieve cached color
     * @return cached color, or null if the Resource ID has no associated color
     */
    public synchronized ColorPicker.ColorHolder getCachedColor(final int resId) {
        // Negative IDs return null without a lookup.
        return resId > -1 ? mCache.get(resId) : null;
    }

    /**
     * @param resId Resource ID to be associated
     * @param colorHolder Color to cache
     */
    public synchronized void put(final int resId, final ColorPicker.ColorHolder colorHolder) {
        if (resId > -1 && colorHolder != null) {
            // SparseArray keeps keys in ascending order, so the entry evicted is the one with the
            // largest resource ID, not the oldest. The eviction also happens when resId is already
            // present.
            if (mCache.size() >= mMax) {
                mCache.removeAt(mCache.size() - 1);
            }
            mCache.put(resId, colorHolder);
        } else {
            // A negative resId or a null holder throws.
            throw new IllegalArgumentException("resId should not be negative " +
                    "and holder cannot be null!");
        }
    }
}
