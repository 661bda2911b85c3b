/*
 * Listens for the stream selection dialog's callback broadcast and the player dialog's dismissed
 * broadcast, and routes them to the controller wrapper and listener supplied by the owner.
 * register and unregister use mIsRegistered to avoid double registration. Two flags set by the
 * owner decide whether a dismissal resumes playback and whether the subtitle dialog should reopen.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A class for receiving callback actions from player dialogs.
 */
class PlayerDialogCallbackReceiver extends BroadcastReceiver {

    private final Listener mListener;
    private VideoPlayerControllerWrapper mController;
    private boolean mIsRegistered;
    /**
     * Set by the owner; when true, a dismissed broadcast calls play() on the controller.
     */
    private boolean mShouldPlayAfterDialogDismiss;
    private boolean mShouldReopenSubtitleDialog;

    interface Listener {

        /**
         * Called when releasing StreamSelectionDialog.
         */
        void onReleaseStreamSelectDialog();

    }

    PlayerDialogCallbackReceiver(Listener listener) {
        mListener = listener;
    }

    /**
     * Start listening to StreamSelectionDialog actions.
     *
     * @param activity The activity
     * @param controller The VideoPlayerController.
     */
    void register(Activity activity, VideoPlayerControllerWrapper controller) {
        // A second call while already registered is ignored, including its controller argument, so
        // the first controller stays in use.
        if (!mIsRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(StreamSelectionDialog.CALLBACK_ACTION_NAME);
            intentFilter.addAction(PlayerFragmentDialog.CALLBACK_ACTION_DISMISSED);
            activity.registerReceiver(this, intentFilter);
            mController = controller;
            mIsRegistered = true;
        }
    }

    /**
     * Stop listening to StreamSelectionDialog actions.
     *
     * @param activity The activity
     */
    void unregister(Activity activity) {
        // Unregisters only when registered, so repeated calls do not make unregisterReceiver throw
        // for an unknown receiver.
        if (mIsRegistered) {
            activity.unregisterReceiver(this);
        }
        mIsRegistered = false;
    }

    boolean shouldReopenSubtitleDialog() {
        return mShouldReopenSubtitleDialog;
    }

    void setShouldPlayAfterDialogDismiss(boolean shouldPlayAfterDialogDismiss) {
        mShouldPlayAfterDialogDismiss = shouldPlayAfterDialogDismiss;
    }

    void setShouldReopenSubtitleDialog(boolean shouldReopenSubtitleDialog) {
        mShouldReopenSubtitleDialog = shouldReopenSubtitleDialog;
    }

    private void handleActionDismissed() {
        if (mShouldPlayAfterDialogDismiss && mController != null) {
            mController.play();
        }
    }

    /**
     * The listener is told first. A go-to-settings intent then sets the reopen flag, which stays
     * true until the owner resets it, and the intent is finally handled against the controller.
     */
    private void handleStreamSelectionDialogAction(Intent intent) {
        if (mListener != null) {
            mListener.onReleaseStreamSelectDialog();
        }
        if (StreamSelectionDialog.isGoToSettingsIntent(intent)) {
            mShouldReopenSubtitleDialog = true;
        }
        StreamSelectionDialog.handleIntentAction(mController, intent);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(PlayerFragmentDialog.CALLBACK_ACTION_DISMISSED)) {
            handleActionDismissed();
        } else if (action.equals(StreamSelectionDialog.CALLBACK_ACTION_NAME)) {
            handleStreamSelectionDialogAction(intent);
        }
    }
}
