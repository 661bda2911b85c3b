package com.sonyericsson.video.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.video.R;

/**
 * This class tracks the time spent in the players.
 */
public class PlayPauseRuntimeTracker {
    /**
     * Time is split four ways, by full or mini player and by play or pause. Only foreground time
     * is counted.
     */
    private boolean mIsMiniPlayer;
    private boolean mIsPlay;
    private boolean mIsBackground;
    private long mStartTimeMillis;
    private long mFullPlayerPlayTotalTimeMillis;
    private long mFullPlayerPauseTotalTimeMillis;
    private long mMiniPlayerPlayTotalTimeMillis;
    private long mMiniPlayerPauseTotalTimeMillis;

    /**
     * Sets the mini player change.
     * @param isMiniPlayer True if mini player, false if full player.
     */
    public void setMiniPlayer(boolean isMiniPlayer) {
        // In background no timer runs, so only the flag is recorded. Time counts again from the
        // next return to foreground.
        if (mIsBackground) {
            mIsMiniPlayer = isMiniPlayer;
        } else if (mIsMiniPlayer != isMiniPlayer) {
            // The running slice must be closed before the flag changes, so that it is credited to
            // the mode it was spent in.
            finishTimer();
            startTimer();
            mIsMiniPlayer = isMiniPlayer;
        }
    }

    /**
     * Sets the playback state change.
     * @param isPlay True for play, false for pause.
     */
    public void setPlayPause(boolean isPlay) {
        if (mIsBackground) {
            mIsPlay = isPlay;
        } else if (mIsPlay != isPlay) {
            // Same order as in setMiniPlayer: close the slice under the old play state, then
            // switch.
            finishTimer();
            startTimer();
            mIsPlay = isPlay;
        }
    }

    /**
     * Sets the background state.
     * @param isBackground True if in background, false if in foreground.
     */
    public void setBackground(boolean isBackground) {
        if (mIsBackground != isBackground) {
            if (isBackground) {
                // Entering background closes the running slice. Time spent in background is never
                // added to any total.
                finishTimer();
            } else {
                startTimer();
            }
            mIsBackground = isBackground;
        }
    }

    /**
     * Tracks the events and resets this class for the next session.
     * @param context The context.
     */
    public void destroy(Context context) {
        if (context == null) {
            return;
        }
        // This clears the background flag so the next session starts in foreground. If still in
        // background, it starts a timer that the next line closes almost at once.
        setBackground(false);
        finishTimer();
        trackEvents(context);

        // The start time is already zero after finishTimer. The next session's timer starts only
        // on a state change or a return from background.
        mIsMiniPlayer = false;
        mIsPlay = false;
        mFullPlayerPlayTotalTimeMillis = 0;
        mFullPlayerPauseTotalTimeMillis = 0;
        mMiniPlayerPlayTotalTimeMillis = 0;
        mMiniPlayerPauseTotalTimeMillis = 0;
    }

    /**
     * Starts the timer.
     */
    private void startTimer() {
        mStartTimeMillis = System.currentTimeMillis();
    }

    /**
     * Finishes the timer.
     */
    private void finishTimer() {
        // Zero means no timer is running, so a finish without a start adds nothing.
        if (mStartTimeMillis > 0) {
            long time = System.currentTimeMillis();
            updateTotalTime(time - mStartTimeMillis);
            mStartTimeMillis = 0;
        }
    }

    /**
     * Updates total time from last timer.
     * @param timeMillis The last playing/paused on a player duration in milliseconds.
     */
    private void updateTotalTime(long timeMillis) {
        if (mIsMiniPlayer) {
            if (mIsPlay) {
                mMiniPlayerPlayTotalTimeMillis += timeMillis;
            } else {
                mMiniPlayerPauseTotalTimeMillis += timeMillis;
            }
        } else {
            if (mIsPlay) {
                mFullPlayerPlayTotalTimeMillis += timeMillis;
            } else {
                mFullPlayerPauseTotalTimeMillis += timeMillis;
            }
        }
    }

    /**
     * Tracks events of the timed playback and pause of full and mini player.
     * @param context The context.
     */
    private void trackEvents(Context context) {
        String category = context.getString(R.string.category_player_runtime);
        trackEvent(category, context.getString(R.string.full_player_play),
                mFullPlayerPlayTotalTimeMillis);
        trackEvent(category, context.getString(R.string.full_player_pause),
                mFullPlayerPauseTotalTimeMillis);
        trackEvent(category, context.getString(R.string.mini_player_play),
                mMiniPlayerPlayTotalTimeMillis);
        trackEvent(category, context.getString(R.string.mini_player_pause),
                mMiniPlayerPauseTotalTimeMillis);
    }

    /**
     * Tracks an event with its value at the category provided.
     * @param category The category.
     * @param action The action.
     * @param totalTimeMillis The time in milliseconds.
     */
    private void trackEvent(String category, String action, long totalTimeMillis) {
        // Zero totals are not sent.
        if (totalTimeMillis > 0 &&
                !TextUtils.isEmpty(category) &&
                !TextUtils.isEmpty(action)) {
            // Example: 90000 ms is 1.5 min and is sent as "2". 29999 ms rounds to "0" but is still
            // sent.
            double min = totalTimeMillis / 1000.0 / 60.0;
            EasyTrackerWrapper.getInstance().trackEvent(category, action,
                    String.valueOf(Math.round(min)), 0L);
        }
    }
}
