// Stand-in for the vendor image cache library (picnic): makes an ImageCache in the folder the
// directory selector picks (by default the app's cache folder).
package com.velnenor.picnic.thumbnailcache;

import android.content.Context;

import com.velnenor.picnic.CacheDirectorySelectorFactory;
import com.velnenor.picnic.DrmStreamFactory;
import com.velnenor.picnic.ImageCache;
import com.velnenor.picnic.ImageCacheConfig;

import java.io.File;
import java.io.IOException;

public class ImageCacheFactory {
    private static final String CACHE_NAME = "thumbnailcache";

    private final ImageCacheConfig mConfig;

    public ImageCacheFactory(ImageCacheConfig config) {
        mConfig = config;
    }

    public ImageCache create(Context context, File baseDirectory,
            CacheDirectorySelectorFactory selectorFactory, DrmStreamFactory drmStreamFactory)
            throws IOException {
        CacheDirectorySelectorFactory factory = selectorFactory != null ? selectorFactory
                : new DefaultCacheDirectorySelectorFactory();
        File dir = factory.createDirectorySelector(context, baseDirectory, null, CACHE_NAME).get();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return new ImageCache(dir, mConfig.getFileCacheSize(), drmStreamFactory);
    }
}
