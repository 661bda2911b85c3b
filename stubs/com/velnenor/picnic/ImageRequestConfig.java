// Stand-in for the vendor image cache library (picnic): how one image is decoded.
package com.velnenor.picnic;

import android.graphics.Bitmap;

public class ImageRequestConfig {
    final int mWidth;
    final int mHeight;
    final boolean mUseCaching;
    final boolean mUseExifThumbnail;
    final Bitmap.Config mConfig;

    private ImageRequestConfig(Builder b) {
        mWidth = b.mWidth;
        mHeight = b.mHeight;
        mUseCaching = b.mUseCaching;
        mUseExifThumbnail = b.mUseExifThumbnail;
        mConfig = b.mConfig;
    }

    public static class Builder {
        private final int mWidth;
        private final int mHeight;
        private boolean mUseCaching;
        private boolean mUseExifThumbnail;
        private Bitmap.Config mConfig = Bitmap.Config.ARGB_8888;

        public Builder(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public Builder setUseCaching(boolean useCaching) {
            mUseCaching = useCaching;
            return this;
        }

        public Builder setUseExifThumbnail(boolean useExifThumbnail) {
            mUseExifThumbnail = useExifThumbnail;
            return this;
        }

        public Builder setConfig(Bitmap.Config config) {
            mConfig = config;
            return this;
        }

        public ImageRequestConfig create() {
            return new ImageRequestConfig(this);
        }
    }
}
