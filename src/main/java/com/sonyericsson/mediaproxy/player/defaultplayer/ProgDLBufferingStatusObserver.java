package com.sonyericsson.mediaproxy.player.defaultplayer;

import java.io.File;

/**
 * This class extends to {@link BufferingStatusObserverBase}.<br>
 * The progress is grasped by the difference from the actual file size downloaded from the file
 * size that the download of the file is ended. Buffering and resuming are determined according
 * to the downloaded point. The downloaded point is converted into the playable time with the
 * handling of the easy, and it appropriates the playable time as values for determination
 * whether it pauses and is restarted. There are 2 conditions to decide a buffering state for
 * pausing and resuming.
 * <li>resume:
 * The remaining playable time has become larger than the margin plus
 * MARGIN_MSEC_FOR_AUTO_RESUME. It releases the buffering.
 * <li>pause:
 * During the playback, the remaining playable time has become smaller than the margin
 * (at least MARGIN_MSEC_MIN). The playback enters into the buffering state.
 *
 * <p>Constraint: do not use two or more objects of this type for only one player. The result
 * of manipulating a member of MediaPlayer is not determined. It is necessary to be guaranteed
 * to call a method of this type at one thread. If they are not one thread, make sure to do
 * synchronization with another thread. When the observation of the player is terminated,
 * please stop observation of this type object.
 */
class ProgDLBufferingStatusObserver extends BufferingStatusObserverBase {

    /**
     * The resume margin is the pause margin plus this, so at least 6000 ms must be ahead before
     * playback resumes.
     */
    private static final int MARGIN_MSEC_FOR_AUTO_RESUME = 3000;
    private static final int MARGIN_MSEC_MIN = 3000;

    private final File mFile;
    private final long mFileSize;
    private final ProgDLProgress mProgress = new ProgDLProgress();

    /**
     * 1.5 % of the duration; this exceeds the 3000 ms minimum only for content longer than 200000
     * ms.
     */
    private static final float MARGIN_RATE = 0.015f;

    private int mMarginMsec;

    private int mDuration;

    private int mProgressPercentMargin;

    /**
     * Constructor with the download state adapter. The listener will be notified the download
     * progress and its buffering state of the content from the download state adapter.
     *
     * @param filePath Downloading content file path. Might not be null.
     * @param filesize The size of the downloading content file.
     * @param listener Notification destination of the changing of the buffering state and
     *            the download progress that is observed. Might not be null.
     * @param adapter Representative of a unique download state (only one of the player).
     *            Might not be null.
     * @throws IllegalArgumentException When filepath, adapter is null.
     */
    ProgDLBufferingStatusObserver(
            String filePath, long filesize, Listener listener, PlayerAdapter adapter) {
        super(listener, adapter);

        // Listener and adapter have already been checked by the superclass constructor.
        if (filePath == null) {
            throw new IllegalArgumentException("filepath, adapter should not be null");
        }
        mFile = new File(filePath);
        mFileSize = filesize;
    }

    @Override
    protected void initMargin(int duration) {
        mDuration = duration;

        // E.g. 600000 ms gives a 9000 ms margin and a progress margin of 2. 100000 ms gives 1500,
        // raised to 3000, with a progress margin of 100 * 3000 / 100000 = 3.
        mMarginMsec = (int) (duration * MARGIN_RATE);
        if (mMarginMsec < MARGIN_MSEC_MIN) {
            mMarginMsec = MARGIN_MSEC_MIN;

            // With duration 0 or less, the progress margin is 100, so reported progress stays at
            // or below 0 until the download completes.
            if (duration > 0) {
                // Percentage of the duration covered by the minimum margin.
                mProgressPercentMargin = PERCENTAGE_MAX * MARGIN_MSEC_MIN / duration;
            } else {
                // If duration is unknown, the maximum margin is used.
                mProgressPercentMargin = PERCENTAGE_MAX;
            }
        } else {
            // A fixed 2 % whenever the rate-based margin is at least the minimum.
            mProgressPercentMargin = 2;
        }
    }

    @Override
    protected int getMarginMsecForPause() {
        return mMarginMsec;
    }

    @Override
    protected int getMarginMsecForResume() {
        return mMarginMsec + MARGIN_MSEC_FOR_AUTO_RESUME;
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
        // File length is read on every poll; java.io.File reports 0 for a file that does not exist
        // yet.
        mProgress.mCurrentFileSize = mFile.length();
        return mProgress;
    }

    /**
     * The representative of the download progress of this implementation.<br>
     * Calculates the number of bytes downloaded by the current file size having downloaded it late
     * and max file size and calculates the playable period of time by the duration of the media
     * and these calculation results.
     */
    private class ProgDLProgress implements Progress {

        private long mCurrentFileSize;

        @Override
        public int getPercent() {
            final int result;
            // A file at or over the expected size counts as complete.
            if (mCurrentFileSize >= mFileSize) {
                result = PERCENTAGE_MAX;
            } else {
                // Computed in long, so large files do not overflow; e.g. 25 MB of 100 MB gives 25.
                result = (int) (mCurrentFileSize * PERCENTAGE_MAX / mFileSize);
            }
            return result;
        }

        @Override
        public int getMillis() {
            final int result;
            if (mCurrentFileSize >= mFileSize) {
                // A complete file maps to the full duration. Otherwise the time is proportional,
                // e.g. a quarter of the bytes of 120000 ms gives 30000.
                result = mDuration;
            } else {
                // Divide is executed after the multiplication because of the truncation of the
                // fraction part while the number of bytes so that it might not be small as much
                // as possible at the time of the division.
                result = (int) (mDuration * mCurrentFileSize / mFileSize);
            }
            return result;
        }
    }
}
