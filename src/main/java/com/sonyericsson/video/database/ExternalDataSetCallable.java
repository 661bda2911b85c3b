/*
 * Saves the bookmark of a VideoMetadata for external content. It records the bookmark in playback
 * history, then writes it to the bookmark column of the metadata's content URI, and reports
 * success only if the update changed at least one row.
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
 * Callable setting VideoMetadata of external contents
 */
public class ExternalDataSetCallable implements Callable<Boolean> {

    private final Context mContext;
    private final ContentResolver mResolver;
    private final VideoMetadata mVideoMetadata;

    /**
     * Creates instance of ExternalDataSetCallable
     *
     * @param videoMetadata {@link VideoMetadata}
     * @param context {@link Context}
     */
    public ExternalDataSetCallable(final VideoMetadata videoMetadata, final Context context) {
        mContext = context;
        // A null context fails here with a NullPointerException, since the resolver is fetched at
        // construction.
        mResolver = context.getContentResolver();
        mVideoMetadata = videoMetadata;
    }

    @Override
    public Boolean call() {
        final PlaybackHistoryUpdater historyUpdater = new PlaybackHistoryUpdater(mContext);
        // History is updated first and independently, so it keeps the bookmark even when the media
        // store update below fails.
        historyUpdater.updateBookmark(mVideoMetadata);

        ContentValues cv = new ContentValues();
        cv.put("bookmark", mVideoMetadata.getBookmark());
        boolean isSuccessful;
        try {
            int rows = mResolver.update(mVideoMetadata.getContentUri(),
                    cv, null, null);
            isSuccessful = rows > 0;
        } catch (UnsupportedOperationException e) {
            Logger.w("Exception occurred while setting bookmark", e);
            isSuccessful = false;
        }
        return isSuccessful;
    }
}
