package com.sonyericsson.video.database;

import android.content.Context;

import com.sonyericsson.video.history.PlaybackHistoryUpdater;
import com.sonyericsson.video.metadata.common.VideoMetadata;

import java.util.concurrent.Callable;

/**
 * Updates the playback history bookmark of an online content.
 */
public class OnlineDataSetCallable implements Callable<Boolean> {

    private final Context mContext;

    private final VideoMetadata mVideoMetadata;

    /**
     * @param bookmarkData The video metadata holding the bookmark.
     * @param context The Android Context.
     */
    public OnlineDataSetCallable(
            VideoMetadata bookmarkData, Context context) {
        mContext = context;
        mVideoMetadata = bookmarkData;
    }

    @Override
    public Boolean call() throws Exception {
        // Only playback history is written and no provider row is updated. call() returns true
        // whenever updateBookmark returns normally.
        PlaybackHistoryUpdater updater =
                new PlaybackHistoryUpdater(mContext);
        updater.updateBookmark(mVideoMetadata);
        return true;
    }
}
