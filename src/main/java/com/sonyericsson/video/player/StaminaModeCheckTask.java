package com.sonyericsson.video.player;

import android.app.Activity;
import android.os.Bundle;

import com.sonyericsson.video.common.UserSetting;

/**
 * Task for executing Stamina mode check for #PreProcessTaskManager.
 */
class StaminaModeCheckTask implements IPreProcessTask {

    private final Activity mActivity;
    private PreProcessTaskManager.PreProcessTaskCallback mCallback;

    /**
     * Creates a new instance of this class.
     *
     * @param activity the Activity
     */
    StaminaModeCheckTask(final Activity activity) {
        mActivity = activity;
    }

    @Override
    public void preProcess(final PreProcessTaskManager.PreProcessTaskCallback callback) {
        // Skips the dialog when the user opted out or stamina mode is off, and reports done(true)
        // at once.
        if (UserSetting.getInstance(mActivity).isStaminaModeDialogNotShowAgain()
                || !StaminaModeSetting.isEnabled(mActivity)) {
            if (callback != null) {
                callback.done(true);
            }
        } else {
            // Kept so the dialog's answer can be passed on. With a null callback, the user's
            // choice is not reported.
            mCallback = callback;
            StaminaModeNotifier.showStaminaModeNotifyDialog(mActivity,
                    mStaminaModeNotifierListener);
        }
    }

    /**
     * Callback method for stamina mode check.
     */
    private final StaminaModeNotifier.StaminaModeNotifierDialogListener
            mStaminaModeNotifierListener = new StaminaModeNotifier.StaminaModeNotifierDialogListener() {

        @Override
        public void onStartStaminaModePlayback(final boolean isStartPlayback) {
            if (mCallback != null) {
                mCallback.done(isStartPlayback);
            }
        }
    };

    @Override
    public void saveState(final Bundle outState) {
        // No data to save.
    }

    @Override
    public void cancel() {
        // Nothing to cancel.
    }
}
