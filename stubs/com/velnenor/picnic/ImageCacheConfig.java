// Stand-in for the vendor image cache library (picnic): the cache sizes.
package com.velnenor.picnic;

public class ImageCacheConfig {
    final int mFileCacheSize;

    private ImageCacheConfig(int fileCacheSize) {
        mFileCacheSize = fileCacheSize;
    }

    public int getFileCacheSize() {
        return mFileCacheSize;
    }

    public static class Builder {
        private int mFileCacheSize;

        /** The file cache's byte limit; the other two limits are not kept here. */
        public Builder setDefaultConfig(int fileCacheSize, int memoryCacheSize, int itemCount) {
            mFileCacheSize = fileCacheSize;
            return this;
        }

        public ImageCacheConfig create() {
            return new ImageCacheConfig(mFileCacheSize);
        }
    }
}
