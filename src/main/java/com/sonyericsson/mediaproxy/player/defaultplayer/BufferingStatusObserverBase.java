package com.sonyericsson.mediaproxy.player.defaultplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * This class runs a task for observing a download state and notify the download progress and
 * a buffering state to a listener (according to a download and a playback state).
 *
 * The each play window width is defined for pausing or resuming (the playback, according to a
 * playback state) in each playback state.
 *
 * The each pause or resume width is defined by its own policy, normally it was defined by a
 * percentage of the content duration or the file size.
 *
 * If content file has duration, the period is calculated based on a content duration. Hence,
 * both duration and file size are defined, a suitable preference can be chosen by the inheritor
 * of this class.
 */
abstract class BufferingStatusObserverBase {

    private static final String CLAZZ_NAME = BufferingStatusObserverBase.class.getSimpleName();
    private static final String HANDLER_THREAD_NAME = "BufferingStatusObserverHandler";
    /**
     * Poll period of the observe task, in milliseconds.
     */
    private static final int PROGRESS_CHECK_INTERVAL = 200;

    protected static final int PERCENTAGE_MAX = 100;

    protected final PlayerAdapter mAdapter;
    private final Listener mListener;
    private final Runnable mObserveTask;

    private HandlerThread mThread;
    private Handler mObserveHandler;
    /**
     * Starts at -1 so the first computed percent, even 0, is always reported.
     */
    private int mProgressPercent = -1;
    /**
     * Playable time reached by the download, refreshed on every poll.
     */
    private int mPlayableMsec;
    private boolean mIsBuffering;

    BufferingStatusObserverBase(Listener listener, PlayerAdapter adapter) {
        if (listener == null || adapter == null) {
            throw new IllegalArgumentException("listener, adapter should not be null");
        }
        mListener = listener;
        mAdapter = adapter;
        mObserveTask = new ObserveTask();
    }

    /**
     * Notify buffering status to listener that a buffering is started, if it has not been started.
     */
    private void notifyBufferingStart() {

        if (!mIsBuffering) {
            mIsBuffering = true;
            mListener.onBufferingStart(this);
        }
    }

    /**
     * Notify buffering status to listener that a buffering is stoped, if it has not been stopped.
     */
    private void notifyBufferingEnd() {

        if (mIsBuffering) {
            mIsBuffering = false;
            mListener.onBufferingEnd(this);
        }
    }

    /**
     * Save (and notify if its value was changed) downloading progress to listener.
     * 
     * @param percent Buffered percentage of a player.
     */
    private void setAndNotifyDownloadedProgress(int percent) {

        // Repeated values are dropped, so the listener gets one update per change rather than one
        // per 200 ms poll.
        if (percent != mProgressPercent) {
            mProgressPercent = percent;
            mListener.onBufferingUpdate(this, percent);
        }
    }

    /**
     * Stop checking downloading progress in background thread.
     */
    void stop() {

        // Pending polls are removed, then the thread is quit and joined, so no poll runs after
        // stop() returns unless the join is interrupted.
        if (isThreadAvailable()) {
            mObserveHandler.removeCallbacks(mObserveTask);
            stopObserver();
        }
    }

    private void stopObserver() {

        if (mThread != null) {
            mThread.quit();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                // IGNORED
            }
            mThread = null;
            mObserveHandler = null;
            // Cleared without calling onBufferingEnd, so a later start() begins outside buffering
            // and no end is reported for the stopped run.
            mIsBuffering = false;
        }
    }

    /**
     * Start checking downloading progress in background thread.
     */
    void start(int duration) {
        // Margins are set before the first poll is posted because the poll reads them. The first
        // poll runs at once on the new thread.
        startObserver();
        initMargin(duration);

        mObserveHandler.post(mObserveTask);
    }

    private void startObserver() {
        mThread = new HandlerThread(HANDLER_THREAD_NAME);
        mThread.start();
        // getLooper waits until the thread's looper exists; it returns null only if the thread
        // ended first.
        Looper looper = mThread.getLooper();
        if (looper == null) {
            throw new IllegalStateException("looper cannot be gotten!");
        }
        mObserveHandler = new Handler(looper);
    }

    private boolean isThreadAvailable() {
        return (mThread != null);
    }

    /**
     * Compute the progress and notify it. Then, return whether the entire content file has
     * been downloaded or not.
     * 
     * @return True if the entire content file has been downloaded.
     */
    private boolean calcAndNotifyDownloadProgress() {
        final Progress progress = getProgress();
        mPlayableMsec = progress.getMillis();
        final int percent = progress.getPercent();

        final boolean isDownloadComplete;
        // Once complete, exactly 100 is reported and polling stops.
        if (percent >= PERCENTAGE_MAX) {
            // If download is complete, notify the end of buffering and stop the tread.
            setAndNotifyDownloadedProgress(PERCENTAGE_MAX);
            isDownloadComplete = true;
        } else {
            // The margin makes reported progress lag the download, e.g. 40 with a margin of 2
            // reports 38. Early on the reported value is held at zero.
            setAndNotifyDownloadedProgress(Math.max(0, percent - getMarginPercentForProgress()));
            isDownloadComplete = false;
        }
        return isDownloadComplete;
    }

    /**
     * Update the current buffering state are notify it.
     * <br>
     * If download execution has ended, notify only end of buffering.<br>
     * Otherwise, can update buffering state according to the pause and resume policies.
     * 
     * @param isDownloadComplete Pass the result of {@link #calcAndNotifyDownloadProgress()}
     */
    private void checkAndNotifyBufferingState(boolean isDownloadComplete) {
        // Downloaded media still ahead of the playback position, in milliseconds; negative when
        // playback has overtaken the download.
        final long restPlayableMsec = mPlayableMsec
                - mAdapter.getElapsedTime();

        if (isDownloadComplete) {
            notifyBufferingEnd();
        } else {
            // Hysteresis: buffering starts below the pause margin and ends only above the resume
            // margin. With 3000 and 6000, playback stays buffered until 6 s lie ahead.
            if (mIsBuffering) {
                if (restPlayableMsec > getMarginMsecForResume()) {
                    notifyBufferingEnd();
                }
            } else {
                if (restPlayableMsec < getMarginMsecForPause()) {
                    notifyBufferingStart();
                }
            }
        }
    }

    /**
     * Initialize the pause and the resume margins according to the content duration.
     * 
     * @param duration Duration is given if content is playable.
     */
    protected abstract void initMargin(int duration);

    /**
     * Return the minimum width for pausing (the playback). The width means that there is
     * a current remaining playable time.
     * 
     * @return The playable period in milliseconds to pause (the playback).
     */
    protected abstract int getMarginMsecForPause();

    /**
     * Return the minimum width for resuming (the playback). The width means that there is
     * a current remaining playable time.
     * 
     * @return The playable period in milliseconds to resume (the playback).
     */
    protected abstract int getMarginMsecForResume();

    /**
     * Return the margin subtracted from the download progress before it is notified.
     * 
     * @return The margin in percent.
     */
    protected abstract int getMarginPercentForProgress();

    /**
     * Return the content duration.
     * 
     * @return The content duration in milliseconds.
     */
    protected abstract long getDuration();

    /**
     * Return the progress of download.
     * 
     * @return The progress of download.
     */
    protected abstract Progress getProgress();

    /**
     * The task to check the download progress and notify its state.
     */
    private class ObserveTask implements Runnable {
        @Override
        public void run() {
            // Update the progress percent and send it to the listener, and return the
            // whether the download is complete or not.
            final boolean isDownloadComplete = calcAndNotifyDownloadProgress();

            // Notify current buffering status to the listener.
            checkAndNotifyBufferingState(isDownloadComplete);

            // Polls repeat every 200 ms until the download completes, then stop by themselves;
            // only stop() ends the thread.
            if (!isDownloadComplete) {
                mObserveHandler.postDelayed(mObserveTask, PROGRESS_CHECK_INTERVAL);
            }
        }
    }

    /**
     * Interface to access the progress of the DefaultPlayer.
     */
    interface PlayerAdapter {
        /**
         * @return Current position.
         */
        int getElapsedTime();

        /**
         * @return Duration retrieved from the MediaPlayer.
         */
        int getDurationFromMediaPlayer();
    }

    /**
     * Callback interface
     */
    interface Listener {
        /**
         * Is called when buffering has started.
         */
        void onBufferingStart(BufferingStatusObserverBase instance);

        /**
         * Is called when buffering has ended.
         */
        void onBufferingEnd(BufferingStatusObserverBase instance);

        /**
         * Is called when buffering is updated.
         *
         * @param percent Buffered stream percent.
         */
        void onBufferingUpdate(BufferingStatusObserverBase instance, int percent);
    }

    /**
     * Interface to the progress information of the current download.
     */
    protected interface Progress {

        /**
         * @return Progress of the download in percent.
         */
        int getPercent();

        /**
         * @return Progress of the download in milliseconds.
         */
        int getMillis();
    }
}
