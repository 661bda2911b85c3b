package com.sonyericsson.video.database;

import android.net.Uri;

/**
 * Container class for data from Database and for setting bookmark and settings to DB.
 */
public class MediaStoreData {

    /**
     * Uri, title and mime type are fixed at construction. Only the bookmark can change, so one
     * instance can be read, updated and written back.
     */
    private final Uri mUri;

    private final String mTitle;

    private final String mMimeType;

    private boolean mIsExternalUri;

    private int mBookmark;

    /**
     * Constructor.
     * @param bookmark The current bookmark
     * @param title The title of the video or an empty string
     * @param mimeType The mime type for this video
     * @param uri The uri for this video
     * @param isExternalUri True if uri is external to mediaProvider, false otherwise
     */
    public MediaStoreData(int bookmark, String title, String mimeType, Uri uri,
            boolean isExternalUri) {
        mBookmark = bookmark;
        mTitle = title;
        mMimeType = mimeType;
        mUri = uri;
        mIsExternalUri = isExternalUri;
    }

    /**
     * Self explanatory getter.
     * @return The uri for the current media store data
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * Self explanatory getter.
     * @return The actual bookmark
     */
    public int getBookmark() {
        return mBookmark;
    }

    /**
     * Sets the bookmark for this video.
     * @param bookmark The bookmark that has to be set
     */
    public void setBookmark(int bookmark) {
       // The set task reads the bookmark when it runs on the worker thread, not when it is queued.
       // A change made after setMediaStoreDataAsync may therefore be the value that gets written.
       mBookmark = bookmark;
    }

    /**
     * Self explanatory getter.
     * @return The title of the actual video
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Self explanatory getter.
     * @return The mime type for the current video
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * Checks if current data is not received via ContentProvider.
     * @return True if the uri was not from MediaProvider
     */
    public boolean isExternalUri() {
        // For local content this is also true when no matching MediaStore row was found.
        return mIsExternalUri;
    }
}
