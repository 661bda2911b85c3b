package com.sonyericsson.video.bitmapmanager;

import android.graphics.Bitmap;

/**
 * IBitmapCache.
 */
public interface IBitmapCache {

    /**
     * put.
     *
     * @param uri URI of content to load.
     * @param id id to be identifier of the content.<br>
     *        identifier should be unique among different URIs and among different sizes of one URI.<br>
     * @param bitmap bitmap to store.<br>
     * @param removable removable callback to be called in cache out.<br>
     *                  null is acceptable if not necessary.
     * @param recyclableAtCacheOut recycle bitmap automatically in cache out.<br>
     */
    void put(String uri, long id, Bitmap bitmap, ICacheRemovable removable, boolean recyclableAtCacheOut);

    /**
     * get.
     *
     * @param id id of cache to get.<br>
     *
     * @return cached bitmap, or null if not found.
     */
    Bitmap get(long id);

    /**
     * clear.
     *
     * @param uri uri to clear.<br>
     */
    void clear(String uri);
}
