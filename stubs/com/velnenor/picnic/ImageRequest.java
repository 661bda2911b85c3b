// Stand-in for the vendor image cache library (picnic): one image wanted from a path or URL.
package com.velnenor.picnic;

public class ImageRequest {
    final String mPath;
    final ImageRequestConfig mConfig;
    final ImageCache.ImageListener mListener;
    String mCacheKey;
    String mMimeType;
    int mRotation;
    int mDrmStatus;
    Object mRequestObject;

    public ImageRequest(String path, ImageRequestConfig config, ImageCache.ImageListener listener) {
        mPath = path;
        mConfig = config;
        mListener = listener;
        mCacheKey = path;
    }

    public void setCacheKey(String key) {
        mCacheKey = key;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    public void setDrmStatus(int drmStatus) {
        mDrmStatus = drmStatus;
    }

    public void setRequestObject(Object requestObject) {
        mRequestObject = requestObject;
    }
}
