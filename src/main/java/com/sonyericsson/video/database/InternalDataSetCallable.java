/*
 * Saves a video's bookmark to the playback history and to the Video provider row at the metadata's
 * content uri, which InternalDataGetCallable builds from the row's database id. call() returns
 * whether the provider update changed any row.
 */
package com.sonyericsson.video.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.history.PlaybackHistoryUpdater;
import com.sonyericsson.video.metadata.common.VideoMetadata;

import java.util.concurrent.Callable;

/**
 * Updates the work in the Video content provider with {@link VideoMetadata} data.
 */
public class InternalDataSetCallable implements Callable<Boolean> {

    private final Context mContext;

    private final ContentResolver mResolver;

    private final VideoMetadata mVideoMetadata;

    /**
     * Constructor
     * @param video The work metadata.
     * @param context The android context.
     */
    public InternalDataSetCallable(VideoMetadata video, Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
        mVideoMetadata = video;
    }

    /**
     * Sets the bookmark.
     */
    @Override
    public Boolean call() {
        boolean success = true;
        PlaybackHistoryUpdater updater = new PlaybackHistoryUpdater(mContext);
        // The history is updated first and regardless of the provider result, so a false return
        // does not mean the history write failed.
        updater.updateBookmark(mVideoMetadata);

        // Capacity 1 because only the bookmark column is written.
        ContentValues values = new ContentValues(1);
        values.put("bookmark", mVideoMetadata.getBookmark());
        try {
            // Zero rows updated gives false, and so does an UnsupportedOperationException from the
            // provider.
            success = mResolver.update(mVideoMetadata.getContentUri(), values, null, null) > 0;
        } catch (UnsupportedOperationException e) {
            Logger.w("Exception occurred while setting bookmark", e);
            success = false;
        }
        return success;
    }
}
