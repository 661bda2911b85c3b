package com.sonyericsson.mediaproxy.player.defaultplayer;

import android.net.Uri;

/**
 * Controls buffering statuses such as UI update.
 */
public class BufferingStatusController {

    private final DefaultPlayerImpl mPlayer;
    private final Listener mListener;
    private BufferingStatusObserverBase mBufferingObserver;
    private boolean mIsPlayFromUser;
    private boolean mIsBuffering;
    private boolean mIsBufferingEndSuspended;

    /**
     * Callback interface
     */
    public interface Listener {
        /**
         * Is called when buffering has started.
         */
        void onBufferingStart();

        /**
         * Is called when buffering has ended.
         */
        void onBufferingEnd(boolean playAfterTransition);

        /**
         * Is called when buffering is updated.
         *
         * @param percent Buffered stream percent.
         */
        void onBufferingUpdate(int percent);
    }

    /**
     * Both arguments are required; a null fails at construction rather than on the first callback.
     */
    public BufferingStatusController(DefaultPlayerImpl iPlayer, Listener listener) {

        if (iPlayer == null || listener == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }
        mPlayer = iPlayer;
        mListener = listener;
    }

    /**
     * Prepare buffering observation. A file size based observer is used when the content length
     * is known, otherwise a duration based observer is used.
     *
     * @param uri Uri for a media to be played.
     * @param contentLength Content length.
     * @param duration Duration in milliseconds.
     */
    public void prepareBufferingMonitor(Uri uri, long contentLength, long duration) {
        final BufferingStatusObserverAdapter observerAdapter
                = new BufferingStatusObserverAdapter();
        // A positive content length selects the file-size observer, which reads the file at
        // uri.getPath(). Zero or negative falls back to the duration-based observer.
        if (contentLength > 0) {
            mBufferingObserver = new ProgDLBufferingStatusObserver(
                    uri.getPath(), contentLength, observerAdapter, observerAdapter);
        } else {
            mBufferingObserver = new OikakeBufferingStatusObserver(
                    observerAdapter, observerAdapter, duration);
        }
    }

    /**
     * Start buffering observation.
     *
     * @param duration Duration in milliseconds.
     */
    public void startBufferingMonitor(int duration) {
        // Does nothing before prepareBufferingMonitor or after release().
        if (mBufferingObserver != null) {
            mBufferingObserver.start(duration);
        }
    }

    /**
     * Stop observation buffering status.
     */
    public void stopBufferingMonitor() {

        if (mBufferingObserver != null) {
            mBufferingObserver.stop();
        }
        // stop() has already joined the observer thread, so no callback can set these flags again
        // once they are cleared here.
        synchronized (this) {
            mIsPlayFromUser = false;
            mIsBuffering = false;
            mIsBufferingEndSuspended = false;
        }
    }

    /**
     * Release buffering monitor.
     */
    public void release() {
        stopBufferingMonitor();
        // From here on, startBufferingMonitor does nothing until prepareBufferingMonitor runs
        // again.
        mBufferingObserver = null;
    }

    private class BufferingStatusObserverAdapter implements
            BufferingStatusObserverBase.PlayerAdapter,
            BufferingStatusObserverBase.Listener {

        @Override
        public int getElapsedTime() {
            return mPlayer.getCurrentPosition();
        }

        @Override
        public int getDurationFromMediaPlayer() {
            return mPlayer.getDurationFromMediaPlayer();
        }

        @Override
        public void onBufferingUpdate(BufferingStatusObserverBase instance, int percent) {
            // These callbacks run on the observer's background thread, not on the caller's thread.
            mListener.onBufferingUpdate(percent);
        }

        @Override
        public void onBufferingStart(BufferingStatusObserverBase instance) {
            pauseForBuffering();
        }

        @Override
        public void onBufferingEnd(BufferingStatusObserverBase instance) {
            resumeFromBuffering();
        }
    }

    /*
     * In case of mIsPlayFromUser: buffering start and end are forwarded immediately to the
     * listener. In case of !mIsPlayFromUser: the end of buffering is only recorded as suspended.
     */
    public synchronized void setIsPlayFromUser(boolean value) {
        mIsPlayFromUser = value;
    }

    public synchronized boolean isBuffering() {
        return mIsBuffering;
    }

    public synchronized boolean isBufferingEndSuspended() {
        return mIsBufferingEndSuspended;
    }

    /**
     * The buffering state is always recorded, but the listener hears of it only for user-started
     * playback. A new start clears any suspended end.
     */
    private synchronized void pauseForBuffering() {
        mIsBuffering = true;
        mIsBufferingEndSuspended = false;
        if (mIsPlayFromUser) {
            mListener.onBufferingStart();
        }
    }

    /**
     * Without user play, the end is only remembered for isBufferingEndSuspended(). mIsBuffering is
     * already false here, so the listener always receives false.
     */
    private synchronized void resumeFromBuffering() {
        mIsBuffering = false;
        if (!mIsPlayFromUser) {
            mIsBufferingEndSuspended = true;
        } else {
            mListener.onBufferingEnd(mIsBuffering);
        }
    }
}
