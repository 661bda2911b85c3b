/*
 * Derives the root view's background from two bits in mFlag plus a force-black flag. Each change
 * applies the given colour at once when any of these is set. Otherwise it schedules clearing the
 * background after one second and rechecks the flags when that fires, so setting a bit again
 * within the delay cancels the clear. setIsBackground acts only on Lollipop or later.
 */
package com.sonyericsson.video.player;

import android.view.View;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.ResourceUtils;

/**
 * Class to control background color of MediaPlayerWrapper. Use to prevent multiple animation.
 */
class BackGroundColorController {

    private static final int IS_BACKGROUND = 0x01;
    private static final int IS_REQUESTED_FOR_CONTROLLER = 0x02;
    private static final int BACKGROUND_CLEAR_DELAYED_TIME = 1000;
    /**
     * Bitmask of IS_BACKGROUND (0x01) and IS_REQUESTED_FOR_CONTROLLER (0x02); for example, 0x03
     * means both bits are set and the colour is kept.
     */
    private int mFlag;
    private boolean mForceRootBackGroundBlack;

    boolean isSetBackground() {
        return (mFlag & IS_BACKGROUND) != 0x00;
    }

    boolean isRequestForController() {
        return (mFlag & IS_REQUESTED_FOR_CONTROLLER) != 0x00;
    }

    void setIsBackground(boolean isBackground, final View rootView, PlayerViewsController controller) {
        // Below Lollipop this method changes neither the flag nor either view.
        if (DeviceProperty.isLollipopOrLater()) {
            if (isBackground) {
                mFlag |= IS_BACKGROUND;
            } else {
                mFlag &= ~IS_BACKGROUND;
            }
            if (controller != null) {
                if (isBackground) {
                    controller.setBackground();
                } else {
                    controller.clearBackground();
                }
            }
            changeColor(rootView, ResourceUtils.getColor(rootView.getContext(), R.color.default_background_color));
        }
    }

    void setRequestedForController(boolean isRequestedForController, final View rootView) {
        if (isRequestedForController) {
            mFlag |= IS_REQUESTED_FOR_CONTROLLER;
        } else {
            mFlag &= ~IS_REQUESTED_FOR_CONTROLLER;
        }
        changeColor(rootView, ResourceUtils.getColor(rootView.getContext(), R.color.default_background_color));
    }

    void clearBackgroundForcibly(final View rootView, PlayerViewsController controller) {
        // Clears immediately, without the delay, but leaves the root view alone while force-black
        // is on; the controller background is cleared regardless.
        if (rootView != null && !mForceRootBackGroundBlack) {
            rootView.setBackground(null);
        }
        if (controller != null) {
            controller.clearBackground();
        }
    }

    /**
     * changeColor passes this value to setBackgroundColor as is.
     */
    void forceSetBackGround(View rootView, boolean forceBlack, int colorResource) {
        mForceRootBackGroundBlack = forceBlack;
        changeColor(rootView, colorResource);
    }

    private void changeColor(final View rootView, int color) {
        if (rootView != null) {
            if (shouldSetNull()) {
                // Runnables from earlier calls are not removed, so each one rechecks shouldSetNull
                // when its 1000 ms delay ends.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (shouldSetNull()) {
                            rootView.setBackground(null);
                        }
                    }
                }, BACKGROUND_CLEAR_DELAYED_TIME);
            } else {
                rootView.setBackgroundColor(color);
            }
        }
    }

    private boolean shouldSetNull() {
        // True only when force-black is off and both bits are clear; for example, mFlag 0x02 gives
        // false and the colour is applied.
        return !mForceRootBackGroundBlack && ((mFlag & (IS_BACKGROUND | IS_REQUESTED_FOR_CONTROLLER)) == 0x00);
    }
}
