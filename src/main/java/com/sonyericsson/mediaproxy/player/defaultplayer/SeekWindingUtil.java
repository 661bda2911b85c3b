package com.sonyericsson.mediaproxy.player.defaultplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fast-forward and rewind by seeking: while the play speed is not 1, a timer moves the position
 * by speed times the update time at each tick, up to the seekable part of the content.
 */
public class SeekWindingUtil {

    /**
     * The player being wound.
     */
    public interface PlayerAdapter {
        void playPause();

        boolean isPlaying();

        long getSeekableTime(long msec);

        long getElapsedTime();

        long getDuration();

        void changeElapsedTime(long msec);
    }

    /**
     * Told when winding reaches the start or the end.
     */
    public interface OnWindingSeekListener {
        void onSeekToHead();

        /**
         * @param isBuffering true when winding stopped at the end of the buffered part
         */
        void onSeekToEnd(boolean isBuffering);
    }

    private final PlayerAdapter mAdapter;
    private final List<OnWindingSeekListener> mListeners = new ArrayList<OnWindingSeekListener>();
    private final Handler mHandler;
    private long mSeekUpdateTime = 200;
    private float mPlaySpeed = 1.0f;
    private boolean mIsPrepared;
    private boolean mIsWinding;
    private long mPosition;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            wind();
        }
    };

    public SeekWindingUtil(PlayerAdapter adapter) {
        mAdapter = adapter;
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addOnWindingSeekListener(OnWindingSeekListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setSeekUpdateTime(long msec) {
        mSeekUpdateTime = msec;
    }

    /**
     * Speed 1 stops winding; any other speed (negative rewinds) winds once the player is prepared.
     */
    public void setPlaySpeed(float speed) {
        mPlaySpeed = speed;
        if (speed == 1.0f) {
            stopTimer();
        } else if (mIsPrepared) {
            startTimer();
        }
    }

    public void resetPlaySpeed() {
        stopTimer();
        mPlaySpeed = 1.0f;
        mIsPrepared = false;
    }

    public void onPlayerPrepared() {
        mIsPrepared = true;
        if (mPlaySpeed != 1.0f) {
            startTimer();
        }
    }

    public void stopTimer() {
        mIsWinding = false;
        mHandler.removeCallbacks(mTick);
    }

    public void close() {
        resetPlaySpeed();
        mListeners.clear();
    }

    private void startTimer() {
        if (!mIsWinding) {
            mIsWinding = true;
            mPosition = mAdapter.getElapsedTime();
            mHandler.postDelayed(mTick, mSeekUpdateTime);
        }
    }

    private void wind() {
        mPosition += (long) (mPlaySpeed * mSeekUpdateTime);
        long duration = mAdapter.getDuration();
        if (mPosition <= 0) {
            stopTimer();
            for (OnWindingSeekListener listener : new ArrayList<OnWindingSeekListener>(mListeners)) {
                listener.onSeekToHead();
            }
        } else if (mPosition >= duration) {
            stopTimer();
            for (OnWindingSeekListener listener : new ArrayList<OnWindingSeekListener>(mListeners)) {
                listener.onSeekToEnd(false);
            }
        } else {
            long seekable = mAdapter.getSeekableTime(mPosition);
            if (seekable < mPosition) {
                // The buffered part ends here: wait paused for more data.
                stopTimer();
                mAdapter.changeElapsedTime(seekable);
                if (mAdapter.isPlaying()) {
                    mAdapter.playPause();
                }
                for (OnWindingSeekListener listener
                        : new ArrayList<OnWindingSeekListener>(mListeners)) {
                    listener.onSeekToEnd(true);
                }
            } else {
                mAdapter.changeElapsedTime(mPosition);
                mHandler.postDelayed(mTick, mSeekUpdateTime);
            }
        }
    }
}
