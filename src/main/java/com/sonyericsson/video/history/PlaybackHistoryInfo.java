package com.sonyericsson.video.history;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.history.provider.PlaybackHistoryInfoExtras;
import com.sonyericsson.video.metadata.common.VideoMetadata;

/**
 * A class that holds playback history information.
 */
class PlaybackHistoryInfo {

    /**
     * Each field left null or -1 is omitted from createContentValues(), so an update keeps that
     * column's stored value. A real -1 therefore can never be written.
     */
    private final Uri mUri;
    private final String mMimeType;
    private final String mTitle;
    private final int mBookmark;
    private final int mDuration;
    private final Intent mIntent;
    private final ImageResource mThumbnail;
    private final ImageResource mIcon;
    private final long mFileSize;
    private final PlaybackHistoryInfoExtras mExtras;
    /**
     * Set only by the title/thumbnail constructor. It separates "clear the thumbnail" from "leave
     * it unchanged", since both leave mThumbnail null.
     */
    private boolean mIsClearThumbnail = false;

    /**
     * Private constructor.
     *
     * @param videoMetadata data to be stored
     * @param title Note that title can be null if you don't need to update title.
     * @param duration duration
     * @param thumbnailSrc Thumbnail source
     * @param icon Icon resource
     * @param intent intent to be stored
     * @param extras extra information
     */
    private PlaybackHistoryInfo(final VideoMetadata videoMetadata,
            final String title, final int duration,
            final ImageResource thumbnailSrc, final ImageResource icon,
            final Intent intent, final PlaybackHistoryInfoExtras extras) {
        if (videoMetadata == null) {
            throw new IllegalArgumentException("videoMetadata cannot be null");
        }
        mUri = videoMetadata.getUri();
        mMimeType = videoMetadata.getMimeType();
        mTitle = title;
        mDuration = duration;
        // The bookmark comes from the metadata, not from a parameter.
        mBookmark = videoMetadata.getBookmark();
        mIntent = intent;
        mThumbnail = thumbnailSrc;
        mIcon = icon;
        mFileSize = videoMetadata.getFileSize();
        mExtras = extras;
    }

    /**
     * Constructor for creating new instance if only update bookmark and file size.
     *
     * @param uri uri of the video.
     * @param bookmark position.
     * @param fileSize file size.
     */
    private PlaybackHistoryInfo(final Uri uri, final int bookmark, final long fileSize,
            final ImageResource thumbnail) {
        if (uri == null) {
            throw new IllegalArgumentException("uri cannot be null");
        }
        mUri = uri;
        mBookmark = bookmark;
        mFileSize = fileSize;
        mThumbnail = thumbnail;

        // Columns this update does not touch get the null/-1 sentinels.
        mMimeType = null;
        mTitle = null;
        mDuration = -1;
        mIntent = null;
        mIcon = null;
        mExtras = null;
    }

    /**
     * Constructor for creating new instance if only udpate playback history title and thumbnail.
     *
     * @param uri uri of the video.
     * @param title title of video.
     * @param thumbnail thumbnail of video..
     */
    private PlaybackHistoryInfo(final Uri uri, final String title, final ImageResource thumbnail) {
        if (uri == null) {
            throw new IllegalArgumentException("uri cannot be null");
        }
        mUri = uri;
        mMimeType = null;
        mBookmark = -1;
        mTitle = title;
        mDuration = -1;
        mIntent = null;
        mThumbnail = thumbnail;
        // Here a null thumbnail means the stored thumbnail is cleared. In the other constructors
        // null means it is kept.
        mIsClearThumbnail = (thumbnail == null);
        mIcon = null;
        mFileSize = -1;
        mExtras = null;
    }

    /**
     * Creates a new PlaybackHistoryInfo instance which updates the record with all columns.
     *
     * @param videoMetadata data to be stored
     * @param duration duration
     * @param thumbnailSrc Thumbnail source
     * @param icon Icon resource
     * @param intent intent to be stored
     * @param extras extra information
     * @return PlaybackHistoryInfo
     */
    static PlaybackHistoryInfo newInstanceForUpdateAll(final VideoMetadata videoMetadata,
            final String title, final int duration, final ImageResource thumbnailSrc,
            final ImageResource icon, final Intent intent, final PlaybackHistoryInfoExtras extras) {
        return new PlaybackHistoryInfo(videoMetadata, title, duration, thumbnailSrc, icon, intent,
                extras);
    }

    /**
     * Creates a new PlaybackHistoryInfo instance which updates bookmark and file size of record.
     *
     * @param uri uri
     * @param bookmark bookmark
     * @param fileSize fileSize
     * @return PlaybackHistoryInfo
     */
    static PlaybackHistoryInfo newInstanceForUpdateBookmarkAndFileSize(final Uri uri,
            final int bookmark, final long fileSize) {
        return new PlaybackHistoryInfo(uri, bookmark, fileSize, null);
    }

    /**
     * Creates a new PlaybackHistoryInfo instance which updates only bookmark of record.
     *
     * @param uri uri
     * @param bookmark bookmark
     * @return PlaybackHistoryInfo
     */
    static PlaybackHistoryInfo newInstanceForUpdateBookmark(final Uri uri, final int bookmark) {
        // fileSize -1 leaves file_size untouched, so only the bookmark is written.
        return new PlaybackHistoryInfo(uri, bookmark, -1, null);
    }

    /**
     * Creates a new PlaybackHistoryInfo instance which updates only thumbnail of record.
     *
     * @param uri uri
     * @param thumbnail new thumbnail
     * @return PlaybackHistoryInfo
     */
    static PlaybackHistoryInfo newInstanceForUpdateThumbnail(final Uri uri,
            final ImageResource thumbnail) {
        // Only the thumbnail is written. A null thumbnail writes nothing for that column.
        return new PlaybackHistoryInfo(uri, -1, -1, thumbnail);
    }

    /**
     * Creates a new PlaybackHistoryInfo for updating playback history title and thumbnail.
     *
     * @param uri The uri to update.
     * @param title title to update.
     * @param thumbnail The thumbnail to update.
     * @return PlaybackHistoryInfo
     */
    static PlaybackHistoryInfo newInstanceForUpdateForTitleAndThumbnail(
            final Uri uri, final String title, final ImageResource thumbnail) {
        return new PlaybackHistoryInfo(uri, title, thumbnail);
    }

    /**
     * Returns Uri.
     *
     * @return Uri
     */
    Uri getUri() {
        return mUri;
    }

    /**
     * Creates a new ContentValues instance which includes not null information.
     *
     * @return ContentValues
     */
    ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        // The uri is always written; every other column only when it carries a value.
        values.put("uri", mUri.toString());
        if (mMimeType != null) {
            values.put("mime_type", mMimeType);
        }
        if (mTitle != null) {
            values.put("title", mTitle);
        }
        if (mDuration != -1) {
            values.put("duration", Integer.valueOf(mDuration));
        }
        if (mBookmark != -1) {
            values.put("bookmark", Integer.valueOf(mBookmark));
        }
        if (mIntent != null) {
            // The intent is stored as a byte array via IntentHolder.
            IntentHolder ih = new IntentHolder(mIntent);
            values.put("intent", ih.getByteArray());
        }
        // A non-null thumbnail is stored. A clear request writes SQL NULL. Otherwise the column is
        // left out.
        if (mThumbnail != null) {
            values.put("thumbnail", mThumbnail.getByteArray());
        } else if (mIsClearThumbnail) {
            values.putNull("thumbnail");
        }
        if (mIcon != null) {
            values.put("icon", mIcon.getByteArray());
        }
        if (mFileSize != -1) {
            values.put("file_size", Long.valueOf(mFileSize));
        }
        if (mExtras != null) {
            values.put("extras", mExtras.getByteArray());
        }
        return values;
    }
}
