/*
 * Plays local video, with DLNA controls and seek limits. onResume creates a DLNA renderer wrapper
 * and registers this fragment as its listener, and onPause removes that listener. When the player
 * reports it is ready, onReadyToPlay stores the video data and caps seeking a fixed amount before
 * the end. It then checks whether a DLNA activity can handle the content and sets the DLNA menu
 * items from the renderer count. Later renderer changes arrive through onAvailabilityChanged. User
 * drags on the seek bar and held media forward/rewind keys both seek, clamped between 0 and that
 * cap.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.sonyericsson.video.common.Utils;
import com.sonyericsson.video.common.VideoFragment;
import com.sonyericsson.video.dlna.DlnaRendererManagerWrapper;
import com.sonyericsson.video.player.controller.VideoData;

/**
 * Fragment for Local media player.
 */
public class PlayerFragmentLocal extends PlayerFragment
        implements DlnaRendererManagerWrapper.OnAvailableListener {
    /**
     * Factory method for the player controller.
     *
     * @return the player fragment controller
     */
    public static VideoFragment newInstance() {
        PlayerFragmentLocal fragmentInstance = new PlayerFragmentLocal();
        return fragmentInstance;
    }

    /**
     * The Log cat TAG.
     */
    static final String LOG_TAG = "PlayerFragmentLocal";
    /**
     * The local fragment tag.
     */
    public static final String FRAGMENT_TAG = "PlayerFragmentLocal";
    private VideoData mVideoData;
    /**
     * Subtracted from the reported duration to get mSeekToEndLimit, the highest position a user
     * drag or a fast-forward key may seek to.
     */
    private static final int SEEK_TO_END_LIMIT = 1000;
    private DlnaRendererManagerWrapper mDlnaRendererManagerWrapper;
    /**
     * Set by checkDlnaAvailability; while false, adjustDlnaButtons leaves both DLNA menu items
     * untouched.
     */
    private boolean mIsDlnaActivityAvailable;
    /**
     * Stays 0 until onReadyToPlay runs, so a user drag before then is clamped to 0.
     */
    private int mSeekToEndLimit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // A new wrapper is built on every resume and its listener is removed in onPause;
        // checkDlnaAvailability reads it, so onReadyToPlay relies on onResume having run first.
        mDlnaRendererManagerWrapper = new DlnaRendererManagerWrapper(getActivity()
                .getApplicationContext(), this);
        mDlnaRendererManagerWrapper.addDlnaRendererListener();
        super.onResume();
    }

    @Override
    public void onPause() {
        mDlnaRendererManagerWrapper.removeDlnaRendererListener();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user drags are clamped, and the clamped value is also what super receives.
            progress = Math.min(progress, mSeekToEndLimit);
            mControllerWrapper.seekTo(progress);
        }
        super.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onReadyToPlay(VideoData videoData, boolean isPlaying) {
        sendAddControllersMessage();
        super.onReadyToPlay(videoData, isPlaying);
        mVideoData = videoData;
        // With a duration of 60000 the limit is 59000, so a drag to 59800 seeks to 59000.
        mSeekToEndLimit = mVideoData.getDuration() - SEEK_TO_END_LIMIT;

        checkDlnaAvailability();

        // A title already on the view, such as one a subclass sets, is kept; the video data's
        // title is used only when the view's text is empty.
        if (mVideoTitle.getText().length() == 0) {
            mVideoTitle.setText(mVideoData.getTitle());
        }
    }

    /**
     * Checks the availability of DLNA.
     */
    private void checkDlnaAvailability() {
        Activity hostActivity = getActivity();
        // If the activity is detached or no video data is set, the previous flag (initially false)
        // is kept, and the button update below still runs.
        if (hostActivity != null && mVideoData != null) {
            mIsDlnaActivityAvailable = Utils.isDlnaActivityAvailable(
                    hostActivity,
                    mVideoData.getContentUri(),
                    mVideoData.getMimeType(),
                    false
                    );
        }
        boolean dlnaAvailable = mDlnaRendererManagerWrapper.getNbOfRenderers() > 0;
        adjustDlnaButtons(dlnaAvailable);
    }

    /**
     * @param dlnaAvailable whether any DLNA renderer is available
     */
    private void adjustDlnaButtons(boolean dlnaAvailable) {
        if (mIsDlnaActivityAvailable) {
            if (mItemActionBarDlna != null) {
                // The action bar item follows whether renderers are present, while the DLNA option
                // is only made visible here, never hidden.
                mItemActionBarDlna.setVisible(dlnaAvailable);
            }
            if (mItemDlnaOption != null) {
                mItemDlnaOption.setVisible(true);
            }
        }
    }

    private boolean isMediaRewind(int keyCode) {
        return (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    private boolean isMediaForward(int keyCode) {
        return (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    @Override
    public void onAvailabilityChanged(int nbrOfRenderers) {
        // The wrapper calls this when the renderer count changes.
        adjustDlnaButtons(nbrOfRenderers > 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mIsReadyToPlay) {
            boolean isFastForward = isMediaForward(keyCode);
            boolean isRewind = isMediaRewind(keyCode);
            if (isFastForward || isRewind) {
                int newPosition;
                // The increment depends on how many times the held key has repeated.
                int seekIncrement = computeSeekIncrement(event.getRepeatCount());
                if (isFastForward) {
                    // For example, progress 58000 with increment 3000 and limit 59000 gives 59000,
                    // and rewinding from 2000 by 3000 gives 0.
                    newPosition = Math.min(mSeekBar.getProgress() + seekIncrement, mSeekToEndLimit);
                } else {
                    newPosition = Math.max(mSeekBar.getProgress() - seekIncrement, 0);
                }
                startSeeking();
                mControllerWrapper.seekTo(newPosition);
                updateTime(newPosition, true);
                // The key is consumed, so super never sees a media seek key handled here.
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The seek ends for these keys even when the player is not ready, and the event still goes
        // on to super.
        if (isMediaForward(keyCode) || isMediaRewind(keyCode)) {
            stopSeeking(mSeekBar);
        }

        return super.onKeyUp(keyCode, event);
    }
}
