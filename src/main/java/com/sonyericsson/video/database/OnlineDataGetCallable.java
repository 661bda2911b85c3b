/*
 * Builds VideoMetadata for online content that has no local Video row. The bookmark comes from the
 * playback history, keyed by the playback uri, and the content uri is the bookmark uri or, when
 * none is given, the playback uri. With a content id, the first VU media store row whose abs_id
 * matches adds size, duration, thumbnail and expiry fields; otherwise those stay unset.
 */
package com.sonyericsson.video.database;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.history.PlaybackHistoryRetriever;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.metadata.provider.vu.VUMediaStore;
import com.sonyericsson.video.metadata.provider.vu.VUMetadataCursorUtils;

import java.util.concurrent.Callable;

/**
 * Video metadata getter for a single online content. Additional details are read from the
 * VU media store when a content id is given.
 */
public class OnlineDataGetCallable implements Callable<VideoMetadata> {

    /**
     * Selects the VU media store row by its abs_id, the content id passed in.
     */
    private static final String WHERE = "abs_id = ?";

    /**
     * Columns read by VUMetadataCursorUtils for size, duration, thumbnail and the expiry fields.
     */
    private static final String[] PROJECTION = {
            "_id",
            "size",
            "duration",
            "thumbnail",
            "date_expiration",
            "first_play_expiration",
            "abs_id",
    };

    private final Context mContext;
    private final Uri mBookmarkUri;

    private final Uri mUri;

    private final String mContentId;
    private final String mMimeType;

    /**
     * Construct this task with the required values.
     *
     * @param context The context.
     * @param uri The uri that will be used to fetch bookmark and set the Metadata:s
     *            {@link VideoMetadata#setUri(Uri)}.
     * @param contentId The content id.
     */
    public OnlineDataGetCallable(Context context, Uri uri, Uri bookmarkUri , String contentId, String mimeType) {
        mContext = context;
        mUri = uri;
        // A null bookmark uri falls back to the playback uri, so the content uri is never null
        // when uri is not.
        mBookmarkUri = (bookmarkUri == null) ? uri : bookmarkUri;
        mContentId = contentId;
        mMimeType = mimeType;
    }

    @Override
    public VideoMetadata call() {
        PlaybackHistoryRetriever retriever =
                new PlaybackHistoryRetriever(mContext.getContentResolver());
        // The history is looked up by mUri, not by mBookmarkUri, which only becomes the content
        // uri.
        int bookmark = retriever.getBookmark(mUri);
        VideoMetadata video = new VideoMetadata();
        video.setBookmark(bookmark);
        video.setUri(mUri);
        video.setContentUri(mBookmarkUri);
        video.setType(VideoMetadata.Type.ONLINE);
        video.setMimeType(mMimeType);

        // A null or empty content id skips the media store query entirely.
        if (!TextUtils.isEmpty(mContentId)) {
            String where = WHERE;
            String[] whereArgs = {
                mContentId
            };
            Cursor cursor = mContext.getContentResolver()
                    .query(VUMediaStore.Video.CONTENT_URI, PROJECTION, where, whereArgs, null);
            if (cursor != null) {
                try {
                    // Only the first matching row is used.
                    if (cursor.moveToFirst()) {
                        video.setFileSize(VUMetadataCursorUtils.getFileSize(cursor));
                        video.setDuration(VUMetadataCursorUtils.getDuration(cursor));
                        video.setPosterUrl(VUMetadataCursorUtils.getThumbUri(cursor));
                        video.setExpireDateLong(VUMetadataCursorUtils.getExpireDate(cursor));
                        video.setExpireDate(VUMetadataCursorUtils.getExpiration(mContext, cursor));
                        video.setFirstExpiration(VUMetadataCursorUtils.getFirstExpiration(cursor));
                    }
                } finally {
                    // There is no catch, so an exception while reading propagates out of call
                    // after the cursor is closed.
                    cursor.close();
                }
            }
        }
        return video;
    }
}
