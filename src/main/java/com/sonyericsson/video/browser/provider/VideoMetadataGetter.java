/*
 * Presents one row of a video metadata cursor through IMetadataGetter. Fields the cursor carries
 * are read by handing the cursor to MetadataCursorUtils, and fields this source lacks are fixed
 * null or false. No row index is stored here, so each value reflects the cursor as it is at call
 * time. Deletes target the MediaStore external video table with a selection built from the row's
 * file URI. getContentUri addresses the same row by its database id.
 */
package com.sonyericsson.video.browser.provider;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sonyericsson.video.common.DeleteUtils;
import com.sonyericsson.video.common.IMetadataGetter;
import com.sonyericsson.video.metadata.provider.MetadataCursorUtils;
import com.sonyericsson.video.metadata.provider.Video;

/**
 * Video component's MetadataGetter.
 */
class VideoMetadataGetter implements IMetadataGetter {

    /**
     * Never null, as the constructor enforces. Every cursor-backed getter passes it straight to
     * MetadataCursorUtils.
     */
    private final Cursor mCursor;

    /**
     * Create a new VideoMetadataGetter with the specified cursor.
     * @param cursor The cursor. should not be null.
     */
    VideoMetadataGetter(final Cursor cursor) {
        // Rejecting null here makes a bad argument fail at construction instead of at the first
        // getter call.
        if (null == cursor) {
            throw new IllegalArgumentException("Cursor not allowed to be null.");
        }
        mCursor = cursor;
    }

    /**
     * getVideoDbId and getDatabaseId both return the same cursor value.
     */
    @Override
    public int getVideoDbId() {
        return MetadataCursorUtils.getDatabaseId(mCursor);
    }

    @Override
    public int getDatabaseId() {
        return MetadataCursorUtils.getDatabaseId(mCursor);
    }

    @Override
    public Uri getDeleteUri() {
        // Deletion always goes through the external MediaStore video table. getDeleteSelection
        // narrows it to this row's file.
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public String getDeleteSelection() {
        // The selection is derived from getFileUri, so it depends on the row the cursor is on.
        return DeleteUtils.createLocalFileDeleteSelection(getFileUri());
    }

    @Override
    public boolean isContainer() {
        return false;
    }

    @Override
    public String getTitle() {
        return MetadataCursorUtils.getTitle(mCursor);
    }

    @Override
    public int getPlayedTimestamp() {
        return MetadataCursorUtils.getPlayedTimestamp(mCursor);
    }

    @Override
    public boolean isBookmarkNull() {
        return MetadataCursorUtils.isBookmarkNull(mCursor);
    }

    @Override
    public long getFileSize() {
        return MetadataCursorUtils.getFileSize(mCursor);
    }

    @Override
    public int getDuration() {
        return MetadataCursorUtils.getDuration(mCursor);
    }

    @Override
    public int getBookmark() {
        return MetadataCursorUtils.getBookmark(mCursor);
    }

    @Override
    public Uri getFileUri() {
        return MetadataCursorUtils.getUri(mCursor);
    }

    @Override
    public String getMimeType() {
        return MetadataCursorUtils.getMimeType(mCursor);
    }

    @Override
    public long getDateAdded() {
        return MetadataCursorUtils.getDateAdded(mCursor);
    }

    @Override
    public boolean hasMetadata() {
        return MetadataCursorUtils.hasMetadata(mCursor);
    }

    @Override
    public long getExpireDateLong() {
        return MetadataCursorUtils.getExpireDateLong(mCursor);
    }

    /**
     * The genre, TV station, channel, recorded-date, info URI, download extra and item id getters
     * all return null for this source.
     */
    @Override
    public String getGenre() {
        return null;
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
    public Uri getInfoUri() {
        return null;
    }

    @Override
    public Uri getContentUri() {
        // For example, a database id of 42 yields Video.CONTENT_URI with "42" appended as the last
        // path segment.
        String id = Integer.toString(getDatabaseId());
        return Uri.withAppendedPath(Video.CONTENT_URI, id);
    }

    @Override
    public Bundle getDownloadExtra() {
        return null;
    }

    @Override
    public String getProductId() {
        return MetadataCursorUtils.getProductId(mCursor);
    }

    /**
     * isDtcpIp, isLiveContent and isDownloadable are constant false for this source.
     */
    @Override
    public boolean isDtcpIp() {
        return false;
    }

    @Override
    public boolean isLiveContent() {
        return false;
    }

    @Override
    public boolean isDownloadable() {
        return false;
    }

    @Override
    public String getItemId() {
        return null;
    }
}
