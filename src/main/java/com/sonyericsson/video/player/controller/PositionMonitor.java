package com.sonyericsson.video.player.controller;

import com.sonyericsson.video.player.engine.IMediaPlayerEngine;
import com.sonyericsson.video.player.engine.MediaPlayerEngineListenerWrapper;

/**
 * Monitors the {@link IMediaPlayerEngine} position.
 */
class PositionMonitor {

    private final VideoConfig mVideoConfig;

    /**
     * Stays -1 until the engine reports a position.
     */
    private int mCurrentPosition = -1;

    private int mDuration;

    private final EngineListener mListener = new EngineListener();

    /**
     * Constructor of {@link PositionMonitor}.
     *
     * @param videoConfig The VideoConfig.
     */
    PositionMonitor(VideoConfig videoConfig) {
        if (videoConfig == null) {
            throw new IllegalArgumentException("videoConfig cannot be null.");
        }
        mVideoConfig = videoConfig;
    }

    /**
     * Returns the total time in millisecond.
     *
     * @return position in milliseconds.
     */
    int getDuration() {
        return mDuration;
    }

    /**
     * Returns the current position.
     *
     * @return The current position.
     */
    int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Returns the position of BOOKMARK.
     *
     * @return The position of BOOKMARK.
     */
    int getBookMarkPosition() {
        int duration = mDuration;
        int lastPos = mCurrentPosition;
        // Returns -1 when no position was reported or the position lies beyond the duration,
        // including any positive position while the duration is still 0. Positions inside the
        // start or end constraint resume from 0. Example: with duration 100000, start constraint
        // 5000 and end constraint 10000, 3000 and 95000 give 0, 50000 stays, and 120000 gives -1.
        if (lastPos > duration || mCurrentPosition == -1) {
            lastPos = -1;
        } else if ((lastPos < mVideoConfig.getConstraintForStart())
                || (lastPos > duration - mVideoConfig.getConstraintForEnd())) {
            lastPos = 0;
        }
        return lastPos;
    }

    /**
     * Start to monitor position.
     *
     * @param mediaPlayerEngine The {@link IMediaPlayerEngine}.
     */
    void startMonitoring(IMediaPlayerEngine mediaPlayerEngine) {
        mediaPlayerEngine.addListener(mListener, false);
    }

    /**
     * Stop monitoring position.
     *
     * @param mediaPlayerEngine The {@link IMediaPlayerEngine}.
     */
    void stopMonitoring(IMediaPlayerEngine mediaPlayerEngine) {
        mediaPlayerEngine.removeListener(mListener);
    }

    private class EngineListener extends MediaPlayerEngineListenerWrapper {

        @Override
        public void onStateChanged(int newState) {
            // 5: playback stopped, position moves to the end
            if (5 == newState) {
                // With a positive end constraint this makes the bookmark position 0.
                mCurrentPosition = mDuration;
            }
        }

        @Override
        public void onDurationChanged(int duration) {
            mDuration = duration;
        }

        @Override
        public void onPositionChanged(int msec) {
            mCurrentPosition = msec;
        }
    }
}
