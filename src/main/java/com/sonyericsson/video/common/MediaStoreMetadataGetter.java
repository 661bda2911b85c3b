/*
 * Adapts one MediaStore video row, held by a caller-supplied cursor, to the IMetadataGetter
 * interface. Getters backed by columns read the cursor through CursorHelper on every call and
 * cache nothing. Fields that MediaStore does not carry, such as item id, genre, channel, download
 * and DTCP data, return fixed null, false or zero values. getContentUri and getDeleteSelection are
 * built on getDatabaseId and getFileUri, so they read the same row.
 */
package com.sonyericsson.video.common;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;

import java.io.File;

/**
 * Metadata getter for {@link MediaStore} videos.
 */
public class MediaStoreMetadataGetter implements IMetadataGetter {

    /**
     * Supplied and owned by the caller; this class never moves or closes it.
     */
    private final Cursor mCursor;

    /**
     * Creates a new MediaStoreMetadataGetter. The cursor position will be
     * preserved.
     *
     * @param cursor The cursor which contains video information, must not be
     *            <code>null</code>.
     * @throws IllegalArgumentException If cursor is null.
     */
    public MediaStoreMetadataGetter(Cursor cursor) {
        // Rejects null at construction so every later getter can use the cursor without checking.
        if (cursor == null) {
            throw new IllegalArgumentException("Cursor not allowed to be null.");
        }
        mCursor = cursor;
    }

    @Override
    public int getVideoDbId() {
        // "_id" is usable in MediaStore (cursor) database, but not in VU
        // database.
        return -1;
    }

    @Override
    public int getDatabaseId() {
        // The long row id is narrowed to int, and -1 is the fallback handed to CursorHelper for an
        // absent value.
        return (int) CursorHelper.getLong(mCursor, Video.VideoColumns._ID, -1);
    }

    @Override
    public String getItemId() {
        return null;
    }

    @Override
    public String getTitle() {
        return CursorHelper.getString(mCursor, Video.VideoColumns.TITLE);
    }

    @Override
    public Uri getDeleteUri() {
        return Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public String getDeleteSelection() {
        // Builds the selection from the file Uri, so it depends on the DATA column read in
        // getFileUri.
        return DeleteUtils.createLocalFileDeleteSelection(getFileUri());
    }

    @Override
    public int getPlayedTimestamp() {
        return 0;
    }

    @Override
    public boolean isBookmarkNull() {
        return CursorHelper.isNull(mCursor, Video.VideoColumns.BOOKMARK);
    }

    @Override
    public long getFileSize() {
        return CursorHelper.getLong(mCursor, Video.VideoColumns.SIZE, 0);
    }

    @Override
    public int getDuration() {
        return CursorHelper.getInt(mCursor, Video.VideoColumns.DURATION, 0);
    }

    @Override
    public int getBookmark() {
        return CursorHelper.getInt(mCursor, Video.VideoColumns.BOOKMARK, 0);
    }

    @Override
    public long getDateAdded() {
        // Reads the DATE_TAKEN column, with -1 as the fallback.
        return CursorHelper.getLong(mCursor, Video.VideoColumns.DATE_TAKEN, -1);
    }

    @Override
    public boolean isContainer() {
        return false;
    }

    @Override
    public boolean hasMetadata() {
        // No metadata by default.
        return false;
    }

    @Override
    public String getProductId() {
        return null;
    }

    @Override
    public boolean isDownloadable() {
        return false;
    }

    @Override
    public long getExpireDateLong() {
        return 0;
    }

    @Override
    public String getGenre() {
        return null;
    }

    @Override
    public boolean isDtcpIp() {
        return false;
    }

    @Override
    public String getTVStation() {
        return null;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public String getRecordedStartEndDate() {
        return null;
    }

    @Override
    public String getRawRecordedDate() {
        return null;
    }

    @Override
    public boolean isLiveContent() {
        return false;
    }

    @Override
    public Uri getInfoUri() {
        return null;
    }

    @Override
    public Uri getContentUri() {
        // For row id 42 this yields EXTERNAL_CONTENT_URI with "42" appended as the final path
        // segment.
        String dbId = Integer.toString(getDatabaseId());
        return Uri.withAppendedPath(Video.Media.EXTERNAL_CONTENT_URI, dbId);
    }

    @Override
    public Bundle getDownloadExtra() {
        return null;
    }

    @Override
    public Uri getFileUri() {
        String path = CursorHelper.getString(mCursor, Video.VideoColumns.DATA);
        return (path != null) ? Uri.fromFile(new File(path)) : null;
    }

    @Override
    public String getMimeType() {
        return CursorHelper.getString(mCursor, Video.VideoColumns.MIME_TYPE);
    }

}
