package com.sonyericsson.mediaproxy.player.defaultplayer;

/**
 * This class runs a task for observing a download state and notify the download progress and
 * a buffering state to a listener (according to a download and a playback state).<p>
 * Buffering and resuming are determined according to the playable time from current position.
 * The playable time is appointed by the buffering amount at download time and the duration until
 * the point reached while the playback elapsed.<p>
 * There are 2 conditions to decide a buffering state for pausing or resuming.
 * <li>resume:
 * Has not downloaded completely and the remaining playable time has become larger than the
 * duration for resuming. It releases the buffering for the playback to resume.
 * <li>pause:
 * Has not downloaded completely and the remaining playable time has become smaller than the
 * duration for pausing. The playback enters into a buffering state for the pause.
 * <p>Normally, each duration for resuming and pausing is determined by its own margin.
 * It is a unit to manage its own margin by the inheriting class.
 *
 * <p>The duration until the next point where the playback reaches can be grasped as a value to
 * moderate the pause width. If calculating based on the seek position, it is necessary to reflect
 * the current playback position, and it can correspond otherwise.
 * <br>Here, the pause width is considered as the difference from the point that the playback
 * reaches based on the point that it was downloaded (and it calculates as a variation from
 * the content duration and the current time).
 *
 * <p>Constraint: do not use two or more objects of this type for only one player. The result
 * of manipulating a member of MediaPlayer is not determined. It is necessary to be guaranteed
 * to call a method of this type at one thread. If they are not one thread, make sure to do
 * synchronization with another thread. When the observation of the player is terminated,
 * please stop observation of this type object.
 */
class OikakeBufferingStatusObserver extends BufferingStatusObserverBase {

    /**
     * Used for both pause and resume, so there is no gap between the two thresholds.
     */
    private static final int MARGIN_MSEC = 500;

    private final long mDuration;
    private final OikakeProgress mProgress = new OikakeProgress();

    private int mProgressPercentMargin;

    /**
     * Constructor with the download state adapter. The listener will be notified the download
     * progress of the content from the download state adapter. The download state to observe
     * in a unique playback state.
     *
     * @param listener Notification destination of the changing of the buffering state and
     *            the download progress that is observed. Might not be null.
     * @param adapter Representative of a unique download state (only one of the player).
     *            Might not be null.
     * @param duration Downloading content duration.
     * @throws IllegalArgumentException When listener or adapter is null
     */
    OikakeBufferingStatusObserver(
            Listener listener, PlayerAdapter adapter, long duration) {
        super(listener, adapter);
        mDuration = duration;
    }

    @Override
    protected void initMargin(int duration) {
        // Uses the constructor's duration, not the argument. E.g. 500 ms of a 20000 ms clip gives
        // 2; any duration over 50000 ms gives 0.
        mProgressPercentMargin = (int) (PERCENTAGE_MAX * MARGIN_MSEC / mDuration);
    }

    @Override
    protected int getMarginMsecForPause() {
        // TODO : The duration for pause is taken small as the content duration. Please correct it.
        return MARGIN_MSEC;
    }

    @Override
    protected int getMarginMsecForResume() {
        // TODO : The duration for resume is taken small as the content duration. Please correct it.
        return MARGIN_MSEC;
    }

    @Override
    protected int getMarginPercentForProgress() {
        return mProgressPercentMargin;
    }

    @Override
    protected long getDuration() {
        return mDuration;
    }

    @Override
    protected Progress getProgress() {
        // For unification of the info(gotten in ms) to handle, it is converted into a percent.
        mProgress.mDurationFromMediaPlayer = mAdapter.getDurationFromMediaPlayer();
        // The same instance is reused on every poll and is read only on the observer thread.
        return mProgress;
    }

    /**
     * The representative of the download progress of this implementation.
     */
    private class OikakeProgress implements Progress {

        private int mDurationFromMediaPlayer;

        @Override
        public int getPercent() {
            final int result;
            // A player duration at or beyond the expected one counts as fully downloaded.
            if (mDurationFromMediaPlayer >= mDuration) {
                result = PERCENTAGE_MAX;
            } else {
                // E.g. 30000 ms reported of 120000 ms expected gives 25.
                result = (int) (mDurationFromMediaPlayer * PERCENTAGE_MAX / mDuration);
            }
            return result;
        }

        @Override
        public int getMillis() {
            final int result;
            if (mDurationFromMediaPlayer >= mDuration) {
                // Capped at the expected duration, so playable time never exceeds the content
                // length.
                result = (int) mDuration;
            } else {
                result = mDurationFromMediaPlayer;
            }
            return result;
        }
    }
}
