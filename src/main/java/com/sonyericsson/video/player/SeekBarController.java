package com.sonyericsson.video.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Utils;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

/**
 * Controls video SeekBar and timing information (current time and duration).
 * If timing information is not required, the timing info view may be null.
 *
 */
final class SeekBarController {

    // Key progress increment in ms.
    private static final int DEFAULT_SEEKBAR_KEY_PROGRESS_INCREMENT = 10000;
    // Only let KEYCODE_DPAD_LEFT and KEYCODE_DPAD_RIGHT
    // accelerate every nth repeat, to avoid accelerating too fast.
    private static final int SEEKBAR_KEY_PROGRESS_INCREMENT_ACCELERATOR = 5;
    /**
     * Sentinel for "no position recorded"; stopSeeking calls seekTo only when the stored position
     * differs from it.
     */
    private static final int INVALID_SEEK_POSITION = -1;
    private static final String SPACE = " ";

    private final SeekBarControllerListener mSeekBarControllerListener;
    private final VideoPlayerControllerWrapper mController;
    private int mPositionToBeSeeked = INVALID_SEEK_POSITION;
    private SeekMode mSeekMode;
    private SeekMode mPreviousSeekMode;
    private final SeekBar mSeekBar;
    private final TextView mTimingInfo;
    private final Context mContext;
    /**
     * Both stay -1 until setDuration and a non-negative setSecondaryProgress supply values, and
     * buffering checks are skipped while either is -1.
     */
    private int mDuration = -1;
    private int mProgressPercent = -1;
    private String mElapsedTime;
    private String mTotalTime;
    private boolean mSeeking;
    /**
     * Fixed at construction and true only when the initial mode is ON_EVERY_DRAG; startSeeking
     * then picks the mode from the playing state.
     */
    private final boolean mIsDisableSeekEveryDragInPlaying;

    /**
     * Listener of SeekBarController event.
     */
    interface SeekBarControllerListener {

        /**
         * Types of the event happened in the SeekBarController.
         */
        enum Event {
            /**
             * Progress of the seek bar has changed.
             */
            PROGRESS_CHANGE,

            /**
             * The scene search has been requested.
             */
            START_SCENE_SEARCH,

            /**
             * The user has started seeking using the seek bar.
             */
            START_SEEK,

            /**
             * The user has stopped seeking.
             */
            STOP_SEEK
        }

        /**
         * Called when the event has happened.
         *
         * @param event The event that has happened.
         * @param arg The current progress of the seek bar.
         * @param buffering Whether the progress change was made by the user. Always false
         * for events other than #PROGRESS_CHANGE.
         */
        void onEvent(Event event, int arg, boolean buffering);
    }

    /**
     * Mode of seek action. Defined to be able to choose behavior of the
     * seek bar depending on capabilities.
     * <br>At a seek action, progress UI will be updated.
     */
    private enum SeekMode {
        /** Processing seek action on every motion during the seek action. */
        ON_EVERY_DRAG,
        /**
         * Processing seek action when motion stops.
         * <br>While seek action is in progress, the motion doesn't affect anything.
         */
        ON_STOP_SEEKING,
        /**
         * No seek is performed.
         * <br>Scene search (#START_SCENE_SEARCH) will be requested instead.
         */
        DONT_SEEK,
    }

    /**
     * Progress values are in milliseconds, because setDuration sets the bar maximum to the clip
     * duration.
     */
    private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener =
            new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            stopSeeking();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            startSeeking();

            // GA Event
            EasyTrackerWrapper easyTracker = EasyTrackerWrapper.getInstance();
            String category = mContext.getString(R.string.category_player_control);
            String action = mContext.getString(R.string.player_seekbar);
            easyTracker.trackEvent(category, action, "", 0L);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // setProgress reports the clamped value back through this listener with fromUser
                // false, which updates the time and sends PROGRESS_CHANGE for the clamped
                // position.
                if (!isInBufferingRange(progress)) {
                    //Do not seek beyond the buffered range
                    seekBar.setProgress(getBufferingProgress(mDuration, mProgressPercent));
                    return;
                }
                switch (mSeekMode) {
                case ON_EVERY_DRAG:
                    // Seeks immediately on every drag step.
                    mController.seekTo(progress);
                    break;
                case ON_STOP_SEEKING:
                    // Only the last dragged position is kept; stopSeeking performs the single
                    // seek.
                    mPositionToBeSeeked = progress;
                    break;
                case DONT_SEEK:
                default:
                    //Do nothing
                }
            }
            // Runs for programmatic changes too, so the elapsed time follows playback as well as
            // dragging.
            updateTime(progress);

            mSeekBarControllerListener.onEvent(SeekBarControllerListener.Event.PROGRESS_CHANGE,
                    progress, fromUser);
        }
    };

    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is passed to the SeekBar here, and it is reported as consumed if
            // the SeekBar handles it; every other action returns false so the normal touch
            // handling still runs.
            if (v == mSeekBar && event.getAction() == MotionEvent.ACTION_DOWN) {
                return mSeekBar.onTouchEvent(event);
            }
            return false;
        }
    };

    private final View.OnFocusChangeListener mOnFocusChangeListener =
            new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Any focus change during a seek ends that seek and restores the 10 second key step.
            if (mSeeking) {
                mSeekBar.setKeyProgressIncrement(DEFAULT_SEEKBAR_KEY_PROGRESS_INCREMENT);
                stopSeeking();
            }
        }
    };

    private final View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, final int keyCode, KeyEvent event) {
            if (v == mSeekBar) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        // The step grows by 10 s every fifth auto-repeat. Repeat counts 0 to 4
                        // give 10000 ms, 5 to 9 give 20000 ms, and 12 gives 30000 ms.
                        final int incrementCounter = event.getRepeatCount();
                        final int acceleratedIncrementFactor =
                                (incrementCounter / SEEKBAR_KEY_PROGRESS_INCREMENT_ACCELERATOR
                                        + 1);
                        mSeekBar.setKeyProgressIncrement(acceleratedIncrementFactor
                                * DEFAULT_SEEKBAR_KEY_PROGRESS_INCREMENT);
                        // Each repeat calls startSeeking again, which notifies the controller and
                        // the listener again.
                        startSeeking();
                        break;
                    case KeyEvent.ACTION_UP:
                        // Only ends a seek that is in progress; in DONT_SEEK mode mSeeking stays
                        // false.
                        if (mSeeking) {
                            mSeekBar.setKeyProgressIncrement(DEFAULT_SEEKBAR_KEY_PROGRESS_INCREMENT);
                            stopSeeking();
                        }
                        break;
                    }
                    break;
                default:
                    // Do nothing
                }
            }
            // Returning false lets the SeekBar still handle the key, so it moves by the increment
            // set above.
            return false;
        }
    };

    /**
     * Instantiates a new seek bar controller.
     *
     * @param context the context
     * @param controller the controller
     * @param shouldPerformSeek the should perform seek
     * @param capability the capability
     * @param seekBar seekBar of player
     * @param timingInfoView show elapsed time and duration time
     * @param seekBarControllerListener listener to receive events from the controller
     */
    SeekBarController(Context context,
            VideoPlayerControllerWrapper controller,
            boolean shouldPerformSeek,
            Capability capability,
            SeekBar seekBar,
            TextView timingInfoView,
            SeekBarControllerListener seekBarControllerListener) {
        // timingInfoView may be null, and every use of mTimingInfo checks for that.
        if (context == null || controller == null || seekBar == null
                || seekBarControllerListener == null) {
            // timingInfo can be null
            throw new IllegalArgumentException("no arguments can be null!");
        }
        mContext = context;
        mController = controller;
        // DONT_SEEK is chosen only when seeking is not requested and the capability disables
        // seeking inside. Otherwise the capability chooses between seeking on every drag and
        // seeking on release.
        if (!shouldPerformSeek && capability.isDisableSeekInside()) {
            mSeekMode = SeekMode.DONT_SEEK;
        } else if (capability.isSeekEveryDrag()) {
            mSeekMode = SeekMode.ON_EVERY_DRAG;
        } else {
            mSeekMode = SeekMode.ON_STOP_SEEKING;
        }
        if (mSeekMode == SeekMode.ON_EVERY_DRAG) {
            mIsDisableSeekEveryDragInPlaying = capability.isDisableSeekEveryDragInPlaying();
        } else {
            mIsDisableSeekEveryDragInPlaying = false;
        }
        mSeekBarControllerListener = seekBarControllerListener;
        mSeekBar = seekBar;
        mTimingInfo = timingInfoView;
        mElapsedTime = mContext.getString(R.string.time_default);
        mTotalTime = mContext.getString(R.string.time_default);

        if (mSeekBar == null) {
            throw new IllegalArgumentException("Required views are not existing in root view!");
        }
        // The bar stays disabled and without listeners until enable() is called.
        mSeekBar.setEnabled(false);
        // Horizontal padding is removed, while top and bottom padding are kept.
        mSeekBar.setPadding(0, mSeekBar.getPaddingTop(),  0, mSeekBar.getPaddingBottom());
        setSplitTrack(false);
    }

    /**
     * Enables seek bar.
     */
    void enable() {
        // disable() detaches these same listeners.
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mSeekBar.setOnTouchListener(mOnTouchListener);
        mSeekBar.setOnFocusChangeListener(mOnFocusChangeListener);
        mSeekBar.setEnabled(true);
        mSeekBar.setOnKeyListener(mOnKeyListener);
    }

    /**
     * Disables seek bar.
     */
    void disable() {
        mSeekBar.setOnTouchListener(null);
        mSeekBar.setOnSeekBarChangeListener(null);
        mSeekBar.setOnFocusChangeListener(null);
        mSeekBar.setEnabled(false);
        mSeekBar.setOnKeyListener(null);
    }

    /**
     * Hide seek bar.
     */
    void hide() {
        mSeekBar.setVisibility(View.GONE);
        mSeekBar.setOnSeekBarChangeListener(null);
        mSeekBar.setOnTouchListener(null);
    }

    void onProgressUpdated(int position) {
        // Leave the seek bar to the user while seeking; only the time is updated.
        if (!mSeeking) {
            mSeekBar.setProgress(position);
        }
        updateTime(position);
    }

    /**
     * Sets the duration of the clip.
     * @param duration duration of the clip in ms
     */
    void setDuration(int duration) {
        // The string resource holds a literal "%1$d" placeholder that is replaced with the
        // formatted text rather than formatted as a number.
        mDuration = duration;

        // Timing information
        String formattedDuration = Utils.formatDuration(duration / 1000,
                Utils.isLessThanOneHour(duration));
        mTotalTime = mContext.getString(R.string.total_time).replace("%1$d", formattedDuration);

        // Setting the maximum to the duration makes progress units milliseconds; a 90000 ms clip
        // gives a bar from 0 to 90000.
        mSeekBar.setMax(duration);
        mSeekBar.setKeyProgressIncrement(DEFAULT_SEEKBAR_KEY_PROGRESS_INCREMENT);
        setTimingInfo(getTimingInfoString());
        // The duration may arrive after the buffered percentage, so the secondary progress is
        // recomputed here as well.
        updateSecondaryProgress();
    }

    /**
     * Set secondary progress (buffered part of the content).
     *
     * @param percent such as, the content of the first 30% will be saved,
     *            the value of "percent" will be set to 30
     */
    void setSecondaryProgress(int percent) {
        // Negative values are ignored and the previous percentage is kept.
        if (percent >= 0) {
            mProgressPercent = percent;
            updateSecondaryProgress();
        }
    }

    private void startSeeking() {
        // In DONT_SEEK mode mSeeking is not set, so playback updates keep moving the bar and only
        // a scene search is requested.
        if (SeekMode.DONT_SEEK.equals(mSeekMode)) {
            mSeekBarControllerListener.onEvent(SeekBarControllerListener.Event.START_SCENE_SEARCH,
                    mSeekBar.getProgress(), false);
        } else {
            // Re-evaluated at each seek start. While playing, the seek waits for release; while
            // paused, it follows every drag.
            if (mIsDisableSeekEveryDragInPlaying) {
                if (mController.isPlaying()) {
                    mSeekMode = SeekMode.ON_STOP_SEEKING;
                } else {
                    mSeekMode = SeekMode.ON_EVERY_DRAG;
                }
            }
            mSeeking = true;
            mController.startSeek();
            mSeekBarControllerListener.onEvent(SeekBarControllerListener.Event.START_SEEK,
                    mSeekBar.getProgress(), false);
        }
    }

    private void stopSeeking() {
        if (SeekMode.DONT_SEEK.equals(mSeekMode)) {
            mPositionToBeSeeked = INVALID_SEEK_POSITION;
        } else {
            // Seeks only in ON_STOP_SEEKING, and only if a drag recorded a position during this
            // seek.
            if (SeekMode.ON_STOP_SEEKING.equals(mSeekMode)
                    && (mPositionToBeSeeked != INVALID_SEEK_POSITION)) {
                mController.seekTo(mPositionToBeSeeked);
            }
            // Cleared so a later seek never reuses an old position.
            mPositionToBeSeeked = INVALID_SEEK_POSITION;
            mSeeking = false;
            mController.stopSeek();
            mSeekBarControllerListener.onEvent(SeekBarControllerListener.Event.STOP_SEEK,
                    mSeekBar.getProgress(), false);
        }
    }

    private void updateTime(int progress) {
        // Progress is in ms and the formatter takes seconds, so 125000 ms becomes 125 s.
        mElapsedTime = Utils.formatDuration(progress / 1000,
                Utils.isLessThanOneHour(mDuration));
        setTimingInfo(getTimingInfoString());
    }

    private void updateSecondaryProgress() {
        if (mDuration != -1 && mProgressPercent != -1) {
            final int secondaryProgress = getBufferingProgress(mDuration, mProgressPercent);
            mSeekBar.setSecondaryProgress(secondaryProgress);
        }
    }

    private int getBufferingProgress(int duration, int progressPercent) {
        // Multiplies in long because duration times percent can exceed int: 30000000 ms x 100 =
        // 3000000000. For example, 600000 ms at 30 percent gives 180000 ms.
        return (int) (duration * (long) progressPercent / 100);
    }

    /**
     * Is resource is buffering from external server (secondary progress not equals 100%)
     * @return true - is buffering, false otherwise
     */
    boolean isBuffering() {
        boolean isBuffering = false;
        if (mDuration != -1 && mProgressPercent != -1) {
            // An unknown duration or percentage counts as not buffering.
            isBuffering = mProgressPercent < 100;
        }
        return isBuffering;
    }

    /**
     * If resource is not buffering progress is always in buffering range
     * @param progress SeekBar's progress
     * @return true - progress is in buffering range, false otherwise
     */
    boolean isInBufferingRange(int progress) {
        boolean result = true;
        if (mDuration != -1 && mProgressPercent != -1) {
            // A position exactly at the buffered end is still inside the range.
            result = getBufferingProgress(mDuration, mProgressPercent) >= progress;
        }
        return result;
    }

    private String getTimingInfoString() {
        // Produces elapsed time, divider and total time, with single spaces around the divider.
        StringBuffer timeString = new StringBuffer(mElapsedTime);
        timeString.append(SPACE);
        timeString.append(mContext.getString(R.string.mv_track_position_duration_divider));
        timeString.append(SPACE);
        timeString.append(mTotalTime);
        return timeString.toString();
    }

    /**
     * Hides the TextView which will display timing information.
     * If timing info TextView is not displayed, will do nothing.
     */
    void hideDuration() {
        if (mTimingInfo != null) {
            mTimingInfo.setVisibility(View.GONE);
        }
    }

    boolean isSeeking() {
        return mSeeking;
    }

    void setDontSeekMode() {
        // The current mode is saved so resetSeekMode can restore it.
        mPreviousSeekMode = mSeekMode;
        mSeekMode = SeekMode.DONT_SEEK;
    }

    void resetSeekMode() {
        // Does nothing if setDontSeekMode was never called.
        if (mPreviousSeekMode != null) {
            mSeekMode = mPreviousSeekMode;
        }
    }

    int getCurrentProgress() {
        return mSeekBar.getProgress();
    }

    View getSeekBar() {
        return mSeekBar;
    }

    private void setTimingInfo(String text) {
        if (mTimingInfo != null) {
            CharSequence oldText = mTimingInfo.getText();
            mTimingInfo.setText(text);
            // A layout pass is requested only when the text length changes.
            if ((oldText != null) && (text != null) && (oldText.length() != text.length())) {
                mTimingInfo.requestLayout();
            }
        }
    }

    /**
     * Enable or hide the gap between thumb and track.
     * <br>Supported over Lollipop 21
     */
    @TargetApi(21)
    private void setSplitTrack(boolean splitTrack) {
        // setSplitTrack exists only from API 21, so older devices skip the call.
        if (DeviceProperty.isLollipopOrLater()) {
            mSeekBar.setSplitTrack(splitTrack);
        }
    }

    /**
     * Sets bar position to final progress when playback completed
     */
    void setFinishProgress() {
        // Goes through onProgressUpdated, so the bar does not move while the user is seeking.
        // Before setDuration this passes -1.
        onProgressUpdated(mDuration);
    }
}
