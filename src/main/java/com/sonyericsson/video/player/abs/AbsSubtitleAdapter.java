/*
 * Wraps another subtitle adapter, passing its data, type and clearing straight through. On each
 * subtitle it returns, it sets the force-display flag by asking the TrackInfoHolder about that
 * playback time. Closed-caption queries are answered by the holder as well.
 */
package com.sonyericsson.video.player.abs;

import com.sonyericsson.video.player.subtitle.ISubtitleAdapter;
import com.sonyericsson.video.player.subtitle.SubtitleData;

/**
 * Abs subtitle adapter.
 */
public class AbsSubtitleAdapter implements ISubtitleAdapter {

    private final ISubtitleAdapter mSubtitleAdapter;

    private final TrackInfoHolder mTrackInfoHolder;

    /**
     * @param subtitleAdapter
     *            The adapter to delegate to.
     * @param trackInfoHolder
     *            The {@link TrackInfoHolder}.
     */
    public AbsSubtitleAdapter(ISubtitleAdapter subtitleAdapter, TrackInfoHolder trackInfoHolder) {
        if ( null == subtitleAdapter || null == trackInfoHolder) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        mSubtitleAdapter = subtitleAdapter;
        mTrackInfoHolder = trackInfoHolder;
    }

    @Override
    public SubtitleData getSubtitleData(int timeMsec) {
        // Negative times throw. Null data from the delegate is returned unchanged, without asking
        // the holder.
        if (timeMsec < 0) {
            throw new IllegalArgumentException("negative position is not allowed");
        }
        SubtitleData data = mSubtitleAdapter.getSubtitleData(timeMsec);
        if (data != null) {
            boolean isForceDisplay = mTrackInfoHolder
                    .isSubtitleForceDisplayOnly(timeMsec);
            data.setForceDisplay(isForceDisplay);
        }
        return data;
    }

    @Override
    public SubtitleData.Type getDataType() {
        return mSubtitleAdapter.getDataType();
    }

    @Override
    public boolean isClosedCaptionSubtitle(int timeMsec) {
        // Answered from the track holder alone; the delegate is not consulted.
        return mTrackInfoHolder.isClosedCaptionSubtitle(timeMsec);
    }

    @Override
    public void clear() {
        // Clears only the delegate's state; the track holder is left untouched.
        mSubtitleAdapter.clear();
    }

}
