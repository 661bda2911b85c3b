/*
 * Starts playback of a DLNA item described by an Intent's data, type and extras, choosing one of
 * two paths in start(). When the Intent carries a MIME type, the device's last-played time is
 * recorded first. DTCP-IP content with a MIME type goes through an asynchronous
 * DlnaContentPlaybackTask while a progress dialog is shown, and the task's listener reports errors
 * and, on completion, dismisses the dialog and notifies the OnCompletionListener. Other content is
 * started at once through DlnaIntentHelper, and completion is reported right away. mPlaybackTask
 * and mProgressDialog are the state shared between start, the two listeners and cancel.
 */
package com.sonyericsson.video.dlna;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Cancellable;
import com.sonyericsson.video.common.OnCompletionListener;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.widget.MessageFragment;

/**
 * Starts a DLNA Playback.
 */
public class DlnaPlaybackStarter implements Cancellable {

    private final Activity mActivity;

    private final OnCompletionListener mOnCompletionListener;

    private final Intent mIntent;

    private final PlayerTransitionManager mTransitionManager;

    /**
     * Non-null only while a DTCP-IP playback task is pending; cleared in onCompleted.
     */
    private DlnaContentPlaybackTask mPlaybackTask;

    private ProgressDialog mProgressDialog;

    private final DlnaContentPlaybackTask.Listener mPlaybackListener
                                        = new DlnaContentPlaybackTask.Listener() {

        @Override
        public void onPlaybackError(final int result) {
            // Only shows the error dialog; this callback neither dismisses the progress dialog nor
            // notifies the completion listener.
            showStartPlaybackErrorDialog(mActivity, result);
        }

        @Override
        public void onCompleted() {
            // The progress dialog is dismissed before the owner is told that this starter has
            // finished.
            dismissProgressDialog();
            mOnCompletionListener.onCompletion(DlnaPlaybackStarter.this);
            // Clearing the task means a later cancel() or dialog dismissal finds no task to
            // cancel.
            mPlaybackTask = null;
        }
    };

    private final DialogInterface.OnDismissListener mDismissListener =
                                        new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(final DialogInterface dialog) {
            // Any dismissal of the progress dialog, including one made by the user, cancels a
            // still-running task with interruption allowed.
            if (mPlaybackTask != null) {
                mPlaybackTask.cancel(true);
            }
        }
    };

    /**
     * Creates a new instance of this DLNA player starter.
     *
     * @param activity The activity that represents the UI.
     * @param listener The listener of completion of this starter.
     * @param intent The Intent to be started in the player.
     * @param transitionManager The transition manager.
     */
    public DlnaPlaybackStarter(final Activity activity,
                               final OnCompletionListener listener,
                               final Intent intent,
                               final PlayerTransitionManager transitionManager) {
        // All four are required because start and the listeners dereference them without further
        // checks.
        if (activity == null || listener == null || intent == null || transitionManager == null) {
            throw new IllegalArgumentException("parameters are not allowed to be null");
        }
        mActivity = activity;
        mOnCompletionListener = listener;
        mIntent = intent;
        mTransitionManager = transitionManager;
    }

    /**
     * Starts the playback task.
     */
    public void start() {
        Uri uri = mIntent.getData();
        String mimeType = mIntent.getType();
        Bundle extras = mIntent.getExtras();
        // The Intent must carry extras, and when a MIME type is present it must include the device
        // info, since both are dereferenced below without null checks.
        DeviceInfo deviceInfo = extras.getParcelable("key_dlna_device_info");
        boolean isDtcpIp = extras.getBoolean("key_dlna_dtcp_content");

        // History is updated on both playback paths whenever a MIME type is present, before any
        // playback is attempted.
        if (!TextUtils.isEmpty(mimeType)) {
            // Update device history info.
            DeviceInfo updatedDeviceInfo
                    = deviceInfo.buildUpon()
                                .setLastPlayedTime(System.currentTimeMillis())
                                .build();
            DeviceHistoryUpdater.update(mActivity, updatedDeviceInfo);
        }

        // Both conditions must hold; content flagged as DTCP-IP but lacking a MIME type takes the
        // direct-start path below.
        if (!TextUtils.isEmpty(mimeType) && isDtcpIp) {
            String authority = extras.getString("key_dlna_authority");
            String itemId = extras.getString("key_dlna_item_id");
            final boolean resumePlay = extras.getBoolean("com.sonyericsson.video.extra.RESUME_PLAY");
            DlnaItemQueryInfo queryInfo =
                      new DlnaItemQueryInfo(authority, deviceInfo.getDeviceId(), itemId, true);

            mPlaybackTask =
                      new DlnaContentPlaybackTask(mActivity,
                                                  queryInfo,
                                                  mTransitionManager,
                                                  mPlaybackListener,
                                                  resumePlay,
                                                  deviceInfo.getDeviceName());
            mPlaybackTask.execute();
            // The dialog is shown after the task starts, and its dismiss listener ties its
            // lifetime to the task; completion is reported later by the task listener, not here.
            showProgressDialog();
        } else {
            String networkPath = extras.getString("key_dlna_network_path");
            String title = extras.getString("key_title");
            int result = DlnaIntentHelper.startRemoteContentPlayback(mActivity,
                                                               uri,
                                                               networkPath,
                                                               title,
                                                               mimeType,
                                                               extras,
                                                               mTransitionManager);
            // 0 means the start succeeded; any other value is an error code shown in a dialog.
            if (result != 0) {
                showStartPlaybackErrorDialog(mActivity, result);
            }
            // Completion is reported synchronously on this path, on success and on error alike,
            // since no task is pending.
            mOnCompletionListener.onCompletion(this);
        }
    }

    @Override
    public void cancel() {
        // Acts only on the DTCP-IP path; after a direct start or after onCompleted it does
        // nothing.
        if (mPlaybackTask != null) {
            dismissProgressDialog();
            mPlaybackTask.cancel(true);
        }
    }

    private static void showStartPlaybackErrorDialog(final Activity activity, final int result) {
        String title = null;
        String body = null;
        // -2 selects the DTCP-IP playback-failed message and -1 the unsupported-file message; any
        // other code leaves title and body null and still reaches showSimpleDialog.
        switch (result) {
            case -2:
                title = activity.getString(R.string.mv_dialog_title_no_supported_txt);
                body = activity.getString(R.string.mv_dialog_body_dtcpip_playback_failed_txt);
                break;
            case -1:
                title = activity.getString(R.string.mv_dialog_title_no_supported_txt);
                body = activity.getString(R.string.mv_dialog_body_unsupported_file_txt);
                break;
            default:
        }
        showSimpleDialog(activity, title, body);
    }

    private static void showSimpleDialog(final Activity activity,
                                         final String title,
                                         final String body) {
        DialogFragment dialogFragment = new MessageFragment.Builder()
                                                           .setTitle(title)
                                                           .setMessage(body)
                                                           .build();
        // Shown through the activity's fragment manager under a fixed tag.
        dialogFragment.show(activity.getFragmentManager(), "MessageFragment");
    }

    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(mActivity.getString(R.string.mv_loading_info_txt));
        // Attaching the dismiss listener is what lets closing this dialog cancel the playback
        // task.
        mProgressDialog.setOnDismissListener(mDismissListener);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is no longer showing, so cancel and
        // onCompleted can both call it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
