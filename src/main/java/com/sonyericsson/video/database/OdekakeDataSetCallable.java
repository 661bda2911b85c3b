/*
 * Saves the bookmark of a DTCP-IP recording to the playback history and to its DtcpIpStore row,
 * and marks the recording as watched on each save. call() returns true only when the provider
 * update changed at least one row.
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
 * Updates the work in odekake store with {@link VideoMetadata} data.
 */
public class OdekakeDataSetCallable implements Callable<Boolean> {

    private final Context mContext;

    private final ContentResolver mResolver;

    private final VideoMetadata mVideoMetadata;

    /**
     * Constructor
     * @param video The work metadata.
     * @param context The android context.
     */
    public OdekakeDataSetCallable(VideoMetadata video, Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
        mVideoMetadata = video;
    }

    /**
     * Sets the bookmark.
     */
    @Override
    public Boolean call() throws Exception {
        boolean success = true;
        PlaybackHistoryUpdater updater = new PlaybackHistoryUpdater(mContext);
        // The history is updated before the store, whatever the store result turns out to be.
        updater.updateBookmark(mVideoMetadata);

        ContentValues values = new ContentValues();
        values.put("is_already_watched", 1);
        // The store keeps the resume point as text, so a bookmark of 93000 is written as "93000".
        values.put("resume_point", Integer.toString(mVideoMetadata.getBookmark()));
        try {
            // The content uri comes from OdekakeDataGetCallable; if no store row was found there,
            // it is the recording's own uri, and the update is sent to that uri instead.
            success = mResolver.update(mVideoMetadata.getContentUri(), values, null, null) > 0;
        } catch (UnsupportedOperationException e) {
            Logger.w("Exception occurred while setting bookmark", e);
            // A provider that rejects updates gives false rather than an exception to the caller.
            success = false;
        }
        return success;
    }
}
