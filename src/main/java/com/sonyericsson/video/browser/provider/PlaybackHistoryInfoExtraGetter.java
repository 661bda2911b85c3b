package com.sonyericsson.video.browser.provider;

import android.database.Cursor;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.history.provider.PlaybackHistoryInfoExtras;

/**
 * Class for retrieving and caching data from the info extra column from the playback history
 * cursor.
 */
class PlaybackHistoryInfoExtraGetter {

    private final Cursor mCursor;
    /**
     * Starts at 0, so a fresh instance can match row 0; the null check on the cached extras still
     * forces the first read.
     */
    private int mPosition;
    private PlaybackHistoryInfoExtras mPlaybackHistoryInfoExtras;

    /**
     * Creates an instance of this class.
     *
     * @param cursor The playback history cursor. Must not be null.
     * @throws IllegalArgumentException if the argument is null.
     */
    PlaybackHistoryInfoExtraGetter(Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("Arguments not allowed to be null.");
        }
        mCursor = cursor;
    }

    /**
     * Gets the PlaybackHistoryInfoExtras object from the info extras column of the history
     * cursor. The result is cached.
     *
     * @return A playback history extras object, or null if there is no extras.
     */
    PlaybackHistoryInfoExtras getPlaybackHistoryInfoExtras() {
        final int currentPosition = mCursor.getPosition();
        final PlaybackHistoryInfoExtras ret;
        // The cache is keyed only by cursor position. A null result is never reused, so a row
        // without extras is parsed again on every call.
        if (currentPosition == mPosition && mPlaybackHistoryInfoExtras != null) {
            ret = mPlaybackHistoryInfoExtras;
        } else {
            // Position and result are stored together so the next call at the same row hits the
            // cache.
            mPosition = currentPosition;
            byte[] extrasByteArray =
                    CursorHelper.getBlob(mCursor, "extras");
            mPlaybackHistoryInfoExtras =
                    PlaybackHistoryInfoExtras.createInstance(extrasByteArray);
            ret = mPlaybackHistoryInfoExtras;
        }
        return ret;
    }
}
