/*
 * Adapts a cursor of folder rows to the folder metadata interface, returning the "path" column as
 * data and the "title" column as title from whatever row the cursor currently points at.
 */
package com.sonyericsson.video.browser.provider;

import android.database.Cursor;

class VideoFolderMetadataGetter implements BrowserValueCreator.FolderMetadataGetter {

    private final Cursor mCursor;

    /**
     * Creates a new VideoFolderMetadataGetter.
     *
     * @param cursor A Cursor.
     */
    VideoFolderMetadataGetter(Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("Cursor not allowed to be null.");
        }
        // The field holds the caller's cursor itself, so the caller must position it before each
        // getter call.
        mCursor = cursor;
    }

    @Override
    public String getData() {
        return mCursor.getString(mCursor.getColumnIndex("path"));
    }

    @Override
    public String getTitle() {
        return mCursor.getString(mCursor.getColumnIndex("title"));
    }

}
