package com.sonyericsson.video.player;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.widget.SystemUiVisibilitySetter;

import java.lang.ref.WeakReference;

/**
 * Class manages show/hide action of controller, action bar, navigation bar
 * and status bar.
 */
public final class ShowHideController {

    /**
     * Message codes must stay distinct, because pending requests are cancelled by code through
     * removeMessages.
     */
    private static final int MSG_HIDE = 0;
    private static final int MSG_HIDE_CONTROLLER = 1;
    private static final int MSG_HIDE_EXTRA_REVERSE = 3;
    private static final int MSG_SHOW = 4;
    private static final int MSG_SHOW_EXTRA_REVERSE = 5;
    private static final int MSG_HIDE_NAVIGATION_MENU = 2;
    private static final int MSG_SHOW_NAVIGATION_MENU = 6;

    /**
     * Milliseconds. Used for every fade-in and fade-out and for the seek bar thumb alpha
     * animation.
     */
    private static final long ANIMATION_TIME = 175;

    private final Activity mActivity;
    private final ActionBarController mActionBarController;
    private final Animation mFadeInAnimation;
    private final Animation mFadeOutAnimation;
    private final ShowHideHandler mShowHideHandler;

    private final OnShowHideListener mOnShowHideListener;

    private boolean mEnableHide = true;

    private ShowHideMode mMode;

    private View mRootView;
    private PlayerControllerView mControllerView;
    private SeekBar mSeekBar;
    private View mExtraTargetView;
    private View mExtraReverseToggleTargetView;

    /**
     * This field is the only strong reference to the task; the handler keeps it weakly. The task
     * therefore lives exactly as long as this controller.
     */
    private final ShowHideHandlerTask mShowHideHandlerTask = new ShowHideHandlerTask();

    /**
     * Listener for show/hide actions.
     */
    interface OnShowHideListener {

        /**
         * Called when show action finished.
         *
         * @param mode Current ShowHide mode
         */
        void onShow(ShowHideMode mode);

        /**
         * Called when hide action finished.
         *
         * @param mode Current ShowHide mode
         */
        void onHide(ShowHideMode mode);

        /**
         * Called when hide animation is finished.
         */
        void onHideAnimationEnd();

        /**
         * Called to request clearing the background.
         */
        void onRequestBackGroundClear();

        /**
         * Called to request the background settings.
         *
         * This will be invoked after #onShow
         */
        void onRequestBackGroundSettings();
    }

    /**
     * Show hide mode.
     */
    public enum ShowHideMode {
        /** Full screen. */
        PLAYER,
        /** Detail show. */
        DETAIL,
        /** Mini window. */
        MINI_PLAYER
    }

    /**
     * Constructor for class ShowHideController.
     *
     * @param activity Parent activity
     * @param actionBarController ActionBarController
     * @param rootView Root view of the screen
     * @param listener Callback for notify completion or finished
     * @param mode Initial show hide mode
     */
    ShowHideController(final Activity activity, final ActionBarController actionBarController,
            final View rootView, final OnShowHideListener listener, final ShowHideMode mode) {
        // The listener may be null, so every callback below is guarded.
        if (activity == null || actionBarController == null || rootView == null) {
            throw new IllegalArgumentException("parameters are not allowed to be null");
        }
        mActivity = activity;
        mActionBarController = actionBarController;
        mOnShowHideListener = listener;
        mShowHideHandler = new ShowHideHandler(mShowHideHandlerTask);

        mFadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.overlay_fade_in);
        mFadeInAnimation.setDuration(ANIMATION_TIME);

        mFadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.overlay_fade_out);
        mFadeOutAnimation.setDuration(ANIMATION_TIME);
        // The one fade-out instance is shared by the controller, seek bar and extra views. When it
        // ends, the listener is asked to clear the background.
        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                if (mOnShowHideListener != null) {
                    mOnShowHideListener.onRequestBackGroundClear();
                }
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
                // Do nothing
            }
        });

        // mMode starts null, so any non-null mode runs its mode setup here.
        setRootView(rootView, mode);
    }

    /**
     * Set a root View.
     *
     * @param rootView Root view of a screen
     * @param mode Show hide mode
     */
    public void setRootView(final View rootView, final ShowHideMode mode) {
        if (rootView == null) {
            throw new IllegalArgumentException("root view is not allowed to be null");
        }

        // When the same root view is passed again, only the mode is reapplied.
        if (mRootView != rootView) {
            if (mRootView != null) {
                // Restore the bars on the previous root view before switching.
                setNavibarAndStatusBarVisibility(mActivity, mRootView, true, true);
            }

            mRootView = rootView;

            // The old views are hidden before the new controller is looked up. The seek bar
            // reference is dropped, so setSeekBar must be called again for the new layout.
            if (mControllerView != null) {
                mControllerView.clearAnimation();
                mControllerView.setVisibility(View.GONE);
            }

            if (mSeekBar != null) {
                mSeekBar.clearAnimation();
                mSeekBar.setVisibility(View.GONE);
                mSeekBar = null;
            }

            mControllerView =
                    (PlayerControllerView)rootView.findViewById(R.id.controller_view);
            if (mControllerView == null) {
                throw new IllegalArgumentException("controller view is not found");
            }
        }

        setShowHideMode(mode);
    }

    /**
     * Sets a seek bar instance.
     *
     * @param seekBar Seek bar
     */
    public void setSeekBar(final SeekBar seekBar) {
        if (mSeekBar != null) {
            mSeekBar.clearAnimation();
            mSeekBar.setVisibility(View.GONE);
        }
        mSeekBar = seekBar;
        // In DETAIL the bar stays visible and only its thumb is faded. The thumb starts
        // transparent until showSeekBarThumb runs.
        if (mSeekBar != null && mMode == ShowHideMode.DETAIL) {
            mSeekBar.setVisibility(View.VISIBLE);
            mSeekBar.getThumb().setAlpha(0);
        }
    }

    /**
     * Set extra target view.
     *
     * @param extraTargetView View
     */
    void setExtraTargetView(final View extraTargetView) {
        mExtraTargetView = extraTargetView;
    }

    /**
     * Set toggle button to switch screen orientation.
     *
     * @param extraReverseToggleTargetView Toggle button
     */
    void setExtraReverseToggleTargetView(final View extraReverseToggleTargetView) {
        mExtraReverseToggleTargetView = extraReverseToggleTargetView;
    }

    /**
     * Cancel Show/Hide action.
     */
    void cancelShowHideRequest() {
        mShowHideHandler.clear();
    }

    /**
     * Request hide.
     *
     * @param delay time to delay
     */
    void hide(final int delay) {
        mShowHideHandler.hide(delay);
    }

    /**
     * Request hide.
     *
     * @param delay time to delay
     */
    void hidePlayController(final int delay) {
        mShowHideHandler.hidePlayController(delay);
    }

    /**
     * Request hide.
     *
     * @param delay time to delay
     */
    void hideNavigation(final int delay) {
        mShowHideHandler.hideNavigation(delay);
    }

    /**
     * Request hide orientation button.
     *
     * @param delay time to delay
     */
    void hideExtraReverseTargetView(final int delay) {
        mShowHideHandler.hideExtraReverseTargetView(delay);
    }

    /**
     * Request show.
     */
    void show() {
        mShowHideHandler.show();
    }

    /**
     * Request show with hide delayed.
     */
    void showAndDelayedHide() {
        // Without play state to check, the controls auto-hide after the delay.
        if (mControllerView == null) {
            mShowHideHandler.showAndDelayedHide();
        } else {
            // Controls auto-hide only while playing and not seeking. They stay up with no hide
            // scheduled when paused, seeking, or winding without trick play selected.
            if (mControllerView.isPlaying() && !mControllerView.isSeeking()) {
                if (mControllerView.isWinding() && !mControllerView.isTrickPlaySelected()) {
                    mShowHideHandler.show();
                } else {
                    mShowHideHandler.showAndDelayedHide();
                }
            } else {
                mShowHideHandler.show();
            }
        }
    }

    /**
     * Request show orientation button.
     */
    void showExtraReverseTargetView() {
        mShowHideHandler.showExtraReverseTargetView();
    }

    /** Show Virtual Navigation Bar. */
    void showNavigation() {
        mShowHideHandler.showNavigation();
    }

    /**
     * Checks if showing controllers.
     *
     * @return If true, it shows the controllers.
     */
    boolean isShowing() {
        // Never null after construction, because setRootView throws when the root has no
        // controller_view.
        return mControllerView.getVisibility() == View.VISIBLE;
    }

    /**
     * Access whether toggle button is visible.
     *
     * @return true if toggle button visible otherwise false
     */
    boolean isShowExtraReverseView() {
        boolean ret = false;
        if (mExtraReverseToggleTargetView != null
                && mExtraReverseToggleTargetView.getVisibility() == View.VISIBLE) {
            ret = true;
        }
        return ret;
    }

    /**
     * Access whether show or hide is now enabled.
     *
     * @return true if enabled, otherwise false
     */
    boolean isHideEnabled() {
        // MINI_PLAYER ignores enableHide, so hiding is always allowed there.
        return (mMode == ShowHideMode.MINI_PLAYER) ? true : mEnableHide;
    }

    /**
     * Enable/Disable hide action.
     * When this value is false, request hide action will be ignored
     * except in the mini player mode.
     *
     * @param enable Enable flag.
     */
    void enableHide(final boolean enable) {
        mEnableHide = enable;
    }

    /**
     * Set mode.
     *
     * @param mode Show hide mode
     */
    void setShowHideMode(final ShowHideMode mode) {

        // don't do anything when mode is the same
        if (mMode != mode) {
            // Drops show/hide requests queued under the previous mode so they cannot act under the
            // new one.
            final ShowHideMode oldMode = mMode;
            mMode = mode;

            cancelShowHideRequest();

            switch (mMode) {
                case PLAYER:
                    initPlayerModeDisplay();
                    break;

                case MINI_PLAYER:
                    initMiniPlayerModeDisplay();
                    break;

                case DETAIL:
                    initDetailModeDisplay(oldMode);
                    break;

                default:
                    // Do Nothing
                    break;
            }
        }
    }

    /**
     * Inits the player mode display.
     */
    private void initPlayerModeDisplay() {
        // Black bars, with the system bars and action bar hidden without animation.
        changeStatusBarColor(Color.BLACK);
        setNavibarAndStatusBarVisibility(mActivity, mRootView, false, false);
        hideActionBar(false);

        if (mControllerView != null && mControllerView.isInitialized()) {
            final boolean playing = mControllerView.isPlaying();

            // While playing, the background is cleared. When paused or when hiding is disabled,
            // the controls and navigation bar are shown at once.
            if (playing && mOnShowHideListener != null) {
                mOnShowHideListener.onRequestBackGroundClear();
            }

            if (!playing || !isHideEnabled()) {
                showControllerView();
                showActionBar(false);
                showNavigationMenu();
            }
        }
    }

    /**
     * Inits the mini player display.
     */
    private void initMiniPlayerModeDisplay() {
        // The bars and action bar are shown, and the controls are removed with GONE rather than
        // faded.
        setNavibarAndStatusBarVisibility(mActivity, mRootView, true, true);
        showActionBar(false);
        hideControllerView();
        hideExtraReverseView();
    }

    /**
     * Inits the detail mode display.
     *
     * @param oldMode the old mode
     */
    private void initDetailModeDisplay(final ShowHideMode oldMode) {
        changeStatusBarColor(Color.TRANSPARENT);
        setNavibarAndStatusBarVisibility(mActivity, mRootView, true, true);

        // Returning from the mini player brings the controls back, subject to showAndDelayedHide's
        // play-state rules.
        if (oldMode == ShowHideMode.MINI_PLAYER) {
            showAndDelayedHide();
        }
    }

    /**
     * Shows the controller view.
     */
    private void showControllerView() {
        // No-op when already visible, so onShow fires once per transition and never in
        // MINI_PLAYER.
        if (mMode != ShowHideMode.MINI_PLAYER && !isShowing()) {
            // Show Controller view.
            mControllerView.setVisibility(View.VISIBLE);
            mControllerView.enableUserInput();
            mControllerView.startAnimation(mFadeInAnimation);

            // Show SeekBar
            if (mSeekBar != null) {
                mSeekBar.setVisibility(View.VISIBLE);
                // In DETAIL the bar is already visible, so only the thumb alpha is animated.
                if (mMode == ShowHideMode.DETAIL) {
                    showSeekBarThumb();
                } else {
                    mSeekBar.startAnimation(mFadeInAnimation);
                }
            }

            // Show open/close extra target view.
            if (mExtraTargetView != null) {
                mExtraTargetView.setVisibility(View.VISIBLE);
                mExtraTargetView.startAnimation(mFadeInAnimation);
            }

            if (mOnShowHideListener != null) {
                mOnShowHideListener.onShow(mMode);
                mOnShowHideListener.onRequestBackGroundSettings();
            }

            mControllerView.playButtonRequestFocus();
        }
    }

    /**
     * Hide the controller.
     */
    private void hideControllerView() {
        if (isHideEnabled()) {
            final boolean isShowing = isShowing();

            // The mini player removes the views with GONE, without animation, and disables input.
            // Other modes use INVISIBLE plus a fade, which keeps their layout space. isShowing was
            // read beforehand, so onHide fires only if the controls were VISIBLE.
            if (mMode == ShowHideMode.MINI_PLAYER
                    && mControllerView.getVisibility() != View.GONE) {
                mControllerView.setVisibility(View.GONE);
                mControllerView.disableUserInput();

                if (mSeekBar != null) {
                    mSeekBar.setVisibility(View.GONE);
                }

                if (mExtraTargetView != null) {
                    mExtraTargetView.setVisibility(View.GONE);
                }

            } else if (isShowing) {
                // Hide Controller view.
                mControllerView.setVisibility(View.INVISIBLE);
                // Visibility is set before the fade so the view ends hidden once the animation
                // finishes.
                mControllerView.startAnimation(mFadeOutAnimation);

                // Hide SeekBar.
                if (mSeekBar != null) {
                    if (mMode == ShowHideMode.DETAIL) {
                        hideSeekBarThumb();
                    } else {
                        mSeekBar.setVisibility(View.INVISIBLE);
                        mSeekBar.startAnimation(mFadeOutAnimation);
                    }
                }

                // Hide open/close extra target button
                if (mExtraTargetView != null) {
                    mExtraTargetView.setVisibility(View.INVISIBLE);
                    mExtraTargetView.startAnimation(mFadeOutAnimation);
                }
            }

            if (isShowing && mOnShowHideListener != null) {
                mOnShowHideListener.onHide(mMode);
            }
        }
    }

    /** Show orientation view. */
    private void showExtraReverseView() {
        // The orientation toggle is shown only in PLAYER mode.
        if (mMode == ShowHideMode.PLAYER && mExtraReverseToggleTargetView != null) {
            if (mOnShowHideListener != null) {
                mOnShowHideListener.onRequestBackGroundSettings();
            }
            mExtraReverseToggleTargetView.setVisibility(View.VISIBLE);
            mExtraReverseToggleTargetView.startAnimation(mFadeInAnimation);
        }
    }

    /** Hide orientation view. */
    private void hideExtraReverseView() {
        // Never hidden in DETAIL. In MINI_PLAYER it is removed at once with GONE.
        if (isHideEnabled() && mMode != ShowHideMode.DETAIL && mExtraReverseToggleTargetView != null) {
            if (mMode == ShowHideMode.MINI_PLAYER) {
                mExtraReverseToggleTargetView.setVisibility(View.GONE);
            } else {
                mExtraReverseToggleTargetView.setVisibility(View.INVISIBLE);
                mExtraReverseToggleTargetView.startAnimation(mFadeOutAnimation);
            }
        }
    }

    /**
     * Show navigation menu.
     */
    private void showNavigationMenu() {
        if (mMode == ShowHideMode.PLAYER) {
            // The navigation bar is shown without the static (transparent) mode.
            setNavibarAndStatusBarVisibility(mActivity, mRootView, true, false);
        }
    }

    /**
     * Hide navigation menu.
     */
    private void hideNavigationMenu() {
        if (isHideEnabled() && mMode == ShowHideMode.PLAYER) {
            setNavibarAndStatusBarVisibility(mActivity, mRootView, false, false);
        }
    }

    /**
     * Show action bar.
     *
     * @param animation true to animate
     */
    private void showActionBar(final boolean animation) {
        // The scroll position is reset only in PLAYER mode.
        if (!mActionBarController.isShowing()) {
            if (mMode == ShowHideMode.PLAYER) {
                mActionBarController.resetScrollPosition();
            }
            mActionBarController.show(animation);
        }
    }

    /**
     * Hide action bar.
     *
     * @param animation true to animate
     */
    private void hideActionBar(final boolean animation) {
        // The action bar is never hidden in MINI_PLAYER.
        if (isHideEnabled() && mActionBarController.isShowing() && mMode != ShowHideMode.MINI_PLAYER) {
            mActionBarController.hide(animation);
        }
    }

    /**
     * Show SeekBar Thumb.
     */
    private void showSeekBarThumb() {
        if (mSeekBar != null && mMode == ShowHideMode.DETAIL) {
            // 0 to 255 is the full Drawable alpha range.
            startAlphaAnimation(mSeekBar.getThumb(), ValueAnimator.ofInt(0, 255));
        }
    }

    /**
     * Hide SeekBar Thumb.
     */
    private void hideSeekBarThumb() {
        if (mSeekBar != null && mMode == ShowHideMode.DETAIL) {
            startAlphaAnimation(mSeekBar.getThumb(), ValueAnimator.ofInt(255, 0));
        }
    }

    /**
     * Start alpha animation.
     *
     * @param drawable drawable object
     * @param animator ValueAnimator
     */
    private void startAlphaAnimation(final Drawable drawable, final ValueAnimator animator) {
        animator.setDuration(ANIMATION_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                drawable.setAlpha((Integer)animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Sets the navibar and status bar visibility.
     *
     * @param activity the Activity
     * @param view the View
     * @param show true to show
     * @param staticShowMode true to enable transparency of the bars
     */
    private void setNavibarAndStatusBarVisibility(
            final Activity activity, final View view, final boolean show, final boolean staticShowMode) {
        // Devices with a hardware menu key leave the system bars untouched.
        if (!DeviceProperty.hasHWMenuKey(activity)) {
            SystemUiVisibilitySetter.setStatusBarVisibility(activity, view, show, staticShowMode);
            boolean fixed = staticShowMode;
            // In the mini player, the navigation bar is fixed only in portrait, whatever
            // staticShowMode says.
            if (mMode == ShowHideMode.MINI_PLAYER) {
                fixed = mActivity.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT;
            }
            SystemUiVisibilitySetter.setNavibarVisibility(activity, view, show, fixed);
        }
    }

    /**
     * Change the color of status bar and navigation bar.
     * Only applied on Lollipop or later.
     *
     * @param color the color
     */
    private void changeStatusBarColor(final int color) {
        if (mActivity != null && DeviceProperty.isLollipopOrLater()) {
            SystemUiVisibilitySetter.setStatusBarAndNavigationBarColor(mActivity, color, color);
        }
    }

    /**
     * Task which should be executed by {@link ShowHideHandler}
     */
    private class ShowHideHandlerTask {

        /**
         * Runs on the handler's thread, since it is called from Handler.handleMessage.
         */
        private void handleMessage(final Message msg) {
            switch (msg.what) {

                // MSG_HIDE hides everything. MSG_HIDE_CONTROLLER leaves the navigation bar to its
                // own message.
                case MSG_HIDE:
                    hideControllerView();
                    hideActionBar(true);
                    hideNavigationMenu();
                    break;

                case MSG_HIDE_CONTROLLER:
                    hideControllerView();
                    hideActionBar(true);
                    break;

                case MSG_HIDE_NAVIGATION_MENU:
                    hideNavigationMenu();
                    break;

                case MSG_HIDE_EXTRA_REVERSE:
                    hideExtraReverseView();
                    break;

                case MSG_SHOW:
                    showControllerView();
                    showActionBar(true);
                    showNavigationMenu();
                    break;

                case MSG_SHOW_EXTRA_REVERSE:
                    showExtraReverseView();
                    break;

                case MSG_SHOW_NAVIGATION_MENU:
                    showNavigationMenu();
                    break;

                default:
                    // Do Nothing
                    break;
            }
        }
    }

    /**
     * Static inner class which is used by ShowHideController.
     *
     * Use WeakReference so as not to be leaked.
     */
    private static class ShowHideHandler extends Handler {

        /**
         * Weak, so queued delayed messages do not keep the controller alive. Once the task is
         * collected, messages are dropped.
         */
        private final WeakReference<ShowHideHandlerTask> mTask;

        private ShowHideHandler(final ShowHideHandlerTask task) {
            if (task == null) {
                throw new IllegalArgumentException("Task should not be null.");
            }
            mTask = new WeakReference<ShowHideHandlerTask>(task);
        }

        @Override
        public void handleMessage(final Message msg) {
            final ShowHideHandlerTask task = mTask.get();
            if (task != null) {
                task.handleMessage(msg);
            }
            super.handleMessage(msg);
        }

        /**
         * Removes all seven codes, including the extra-reverse and navigation requests that hide()
         * and show() leave alone.
         */
        private void clear() {
            removeMessages(MSG_HIDE);
            removeMessages(MSG_HIDE_CONTROLLER);
            removeMessages(MSG_HIDE_NAVIGATION_MENU);
            removeMessages(MSG_HIDE_EXTRA_REVERSE);
            removeMessages(MSG_SHOW_EXTRA_REVERSE);
            removeMessages(MSG_SHOW_NAVIGATION_MENU);
            removeMessages(MSG_SHOW);
        }

        /**
         * Replaces any pending hide. A pending MSG_SHOW is kept.
         */
        private void hide(final int delay) {
            removeMessages(MSG_HIDE);
            removeMessages(MSG_HIDE_CONTROLLER);
            removeMessages(MSG_HIDE_NAVIGATION_MENU);
            sendEmptyMessageDelayed(MSG_HIDE, delay);
        }

        private void hidePlayController(final int delay) {
            removeMessages(MSG_HIDE);
            removeMessages(MSG_HIDE_CONTROLLER);
            removeMessages(MSG_HIDE_NAVIGATION_MENU);
            sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, delay);
            int delayTimeOfNaviBar = delay;
            // The navigation bar hide is scheduled separately. For example, delay 1000 with
            // immersive mode hides both at 1 s; without it, the controls hide at 1 s and the bar
            // at 3 s.
            if (!DeviceProperty.isImmersiveModeSupported()) {
                // Without immersive mode, the navibar hides after a fixed delay.
                delayTimeOfNaviBar = 3000;
            }
            sendEmptyMessageDelayed(MSG_HIDE_NAVIGATION_MENU, delayTimeOfNaviBar);
        }

        private void hideNavigation(final int delay) {
            removeMessages(MSG_HIDE_NAVIGATION_MENU);
            sendEmptyMessageDelayed(MSG_HIDE_NAVIGATION_MENU, delay);
        }

        private void hideExtraReverseTargetView(final int delay) {
            removeMessages(MSG_HIDE_EXTRA_REVERSE);
            sendEmptyMessageDelayed(MSG_HIDE_EXTRA_REVERSE, delay);
        }

        /**
         * Cancels pending hides but not MSG_HIDE_EXTRA_REVERSE.
         */
        private void show() {
            removeMessages(MSG_HIDE);
            removeMessages(MSG_HIDE_CONTROLLER);
            removeMessages(MSG_HIDE_NAVIGATION_MENU);
            sendEmptyMessage(MSG_SHOW);
        }

        private void showAndDelayedHide() {
            removeMessages(MSG_HIDE);
            removeMessages(MSG_HIDE_CONTROLLER);
            removeMessages(MSG_HIDE_NAVIGATION_MENU);
            sendEmptyMessage(MSG_SHOW);
            // Shown now and hidden after 3 s. For example, a call at t=0 hides at t=3 s unless
            // another show or hide resets it.
            sendEmptyMessageDelayed(MSG_HIDE, 3000L);
        }

        private void showExtraReverseTargetView() {
            removeMessages(MSG_HIDE_EXTRA_REVERSE);
            sendEmptyMessage(MSG_SHOW_EXTRA_REVERSE);
        }

        private void showNavigation() {
            removeMessages(MSG_HIDE_NAVIGATION_MENU);
            sendEmptyMessage(MSG_SHOW_NAVIGATION_MENU);
        }
    }
}
