package com.velnenor.picnic.thumbnailcache;

import android.content.Context;

import com.velnenor.picnic.CacheDirectorySelector;
import com.velnenor.picnic.CacheDirectorySelectorFactory;

import java.io.File;
import java.io.IOException;

/**
 * The default implementation of a cache directory selector factory. Selects the given base
 * directory, or the default cache directory for the application if none is given.
 */
class DefaultCacheDirectorySelectorFactory implements CacheDirectorySelectorFactory {
    @Override
    public CacheDirectorySelector createDirectorySelector(Context context, File baseDirectory,
            String dbName, String cacheName) {
        return new DefaultCacheDirSelector(context, baseDirectory, dbName, cacheName);
    }

    /**
     * Default implementation of a cache directory selector. Selects the base directory, or the
     * default cache directory for the application if there is none.
     */
    private static class DefaultCacheDirSelector implements CacheDirectorySelector {
        private final Context mContext;
        private final String mCacheName;
        private final File mBaseDirectory;

        /**
         * Only the base directory and cache name are kept. The path they form is worked out in
         * get(), not at construction.
         */
        public DefaultCacheDirSelector(Context context, File baseDirectory, String dbName,
                String cacheName) {
            mContext = context;
            mBaseDirectory = baseDirectory;
            mCacheName = cacheName;
        }

        /**
         * The path is resolved on every call. For example, a null base and cache name "thumbs"
         * give <cacheDir>/thumbs. The directory itself is not created here.
         */
        @Override
        public File get() throws IOException {
            File dbCacheDir = mBaseDirectory;
            if (dbCacheDir == null) {
                dbCacheDir = mContext.getCacheDir();
            }
            return new File(dbCacheDir, mCacheName);
        }
    }
}
