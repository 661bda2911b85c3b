/*
 * Builds the Picnic ImageCache that AsyncLoaderImpl.open uses. It sets a fixed file-cache size and
 * a DRM stream factory that treats no file as DRM.
 */
package com.sonyericsson.video.bitmapmanager.picnic;

import android.content.Context;

import com.velnenor.picnic.DrmStreamFactory;
import com.velnenor.picnic.ImageCache;
import com.velnenor.picnic.ImageCacheConfig;
import com.velnenor.picnic.thumbnailcache.ImageCacheFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapping a stuff of ImageCache in picnic.
 *
 */
class ImageCacheFactoryWrapper {

    /**
     * Constructor.
     */
    private ImageCacheFactoryWrapper() {
    }

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    public static final int FILE_CACHE_SIZE = 100 * 1024 * 1024;

    static ImageCache createImageCache(Context context) throws IOException {
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }
        ImageCacheConfig.Builder cacheBuilder = new ImageCacheConfig.Builder();
        cacheBuilder.setDefaultConfig(FILE_CACHE_SIZE, 0, 0);
        ImageCacheConfig cacheconfig = cacheBuilder.create();
        ImageCacheFactory cachefactory = new ImageCacheFactory(cacheconfig);
        // The factory reports every path as non-DRM and supplies no MIME type and no stream. No
        // content goes through a DRM stream.
        return cachefactory.create(context, null, null, new DrmStreamFactory() {

            @Override
            public String getMimeType(String arg0) {
                return null;
            }

            @Override
            public boolean isDrm(String arg0) {
                return false;
            }

            @Override
            public InputStream acquireStream(String arg0) throws IOException {
                return null;
            }
        });
    }
}
