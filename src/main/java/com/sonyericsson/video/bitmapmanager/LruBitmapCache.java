/*
 * Keeps loaded bitmaps in a byte-bounded LRU map keyed by request id, where each entry also holds
 * its source uri, an optional removal callback and a recycle flag. BitmapManager checks get before
 * queueing a load and stores decoded results through put. Eviction, from size trimming or
 * clearAll, notifies the callback and may recycle the bitmap, while clear drops all entries of one
 * uri quietly.
 */
package com.sonyericsson.video.bitmapmanager;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import java.util.Iterator;
import java.util.Map;

/**
 * LruBitmapCache.
 */
public class LruBitmapCache implements IBitmapCache {

    private final LruCache<Long, CacheInfo> mCache;

    /**
     * LruBitmapCache constructor.
     *
     * @param max the maximum sum of the sizes of the entries
     */
    public LruBitmapCache(final int max) {
        super();
        // max is compared with sizeOf results, so it is a byte budget: a bitmap with 400 row bytes
        // and 100 rows counts 40000.
        mCache = new LruCache<Long, CacheInfo>(max) {
            @Override
            protected int sizeOf(final Long key, final CacheInfo value) {
                return value.mImage.getRowBytes() * value.mImage.getHeight();
            }

            @Override
            protected void entryRemoved(
                boolean evicted, Long key, CacheInfo oldValue, CacheInfo newValue) {
                // Only evictions reach the callback and recycle; remove() and put over an existing
                // key pass evicted false, leaving those bitmaps untouched.
                if (evicted && oldValue != null) {
                    if (oldValue.mCacheRemovable != null) {
                        oldValue.mCacheRemovable.remove(key);
                    }

                    if (oldValue.mRecyclableAtCacheOut) {
                        oldValue.mImage.recycle();
                    }
                }
            }
        };
    }

    private static class CacheInfo {

        private final Bitmap mImage;
        private final ICacheRemovable mCacheRemovable;
        private final String mUri;
        private final boolean mRecyclableAtCacheOut;

        private CacheInfo(final Bitmap bitmap,
                          final ICacheRemovable removable,
                          final String uri,
                          final boolean recyclableAtCacheOut) {
            mImage = bitmap;
            mCacheRemovable = removable;
            mUri = uri;
            mRecyclableAtCacheOut = recyclableAtCacheOut;
        }
    }

    @Override
    public Bitmap get(final long id) {
        Bitmap ret = null;

        CacheInfo info = mCache.get(id);
        if (info != null) {
            ret = info.mImage;
        }

        return ret;
    }

    @Override
    public void put(final String uri, final long id, final Bitmap bitmap,
                final ICacheRemovable removable, final boolean recyclableAtCacheOut) {
        CacheInfo info = new CacheInfo(bitmap, removable, uri, recyclableAtCacheOut);
        mCache.put(id, info);
    }

    /**
     * clearAll.
     */
    public void clearAll() {
        mCache.evictAll();
    }

    @Override
    public void clear(final String uri) {

        if (TextUtils.isEmpty(uri)) {
            throw new IllegalArgumentException("null uri is not allowed");
        }

        // Iterates a snapshot copy, so removing keys from mCache inside the loop does not disturb
        // the iteration.
        Map<Long, CacheInfo> map = mCache.snapshot();
        Iterator<Map.Entry<Long, CacheInfo>> ite = map.entrySet().iterator();

        while (ite.hasNext()) {
            Map.Entry<Long, CacheInfo> entry = ite.next();
            Long key = entry.getKey();
            CacheInfo info = entry.getValue();
            // Matches by exact string equality with the uri given to put; entries removed here are
            // neither recycled nor reported to their callback.
            if (uri.equals(info.mUri)) {
                mCache.remove(key);
            }
        }
    }
}
