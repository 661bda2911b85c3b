/*
 * Decides whether adaptive streaming or preview content may play on the current network, and keeps
 * checking during playback. The check type is fixed at construction from the URI and the invoking
 * intent; with no type, every check returns PlaybackOK. checkWithWiFiRequiredDialog runs the
 * network check, shows at most one Wi-Fi dialog at a time and, on success, starts a connection
 * monitor. When the connection changes, the monitor checks again and pauses the controller if
 * playback is no longer allowed. stopMonitoring ends the monitor.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ConnectedManagerWrapper;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.vu.VUNetworkPlayableChecker;
import com.sonyericsson.video.vu.VUPlayableChecker;
import com.sonyericsson.video.vu.VUUtils;
import com.sonyericsson.video.vu.WifiRequiredDialog;

class VUNetworkChecker {

    private final Activity mActivity;
    private final VideoPlayerControllerWrapper mClient;
    private final VUPlayableChecker.Type mType;
    private final Intent mInvokedIntent;
    /**
     * Set when showNetworkWiFiDialog returns a dialog and cleared on dismiss, so a second dialog
     * is never stacked on top of it.
     */
    private DialogFragment mShowingDialog;
    /**
     * Passed to the dialog. It is true for every typed check except a preview started with detail,
     * where cancelling switches to the detail-only player instead.
     */
    private boolean mIsActivityFinish;
    private final Listener mListener;
    private ConnectedManagerWrapper mConnectedManagerWrapper;

    private final ConnectedManagerWrapper.Listener mConnectedManagerWrapperListener =
            new ConnectedManagerWrapper.Listener() {
        @Override
        public void onWifiDirectConnectionChanged(boolean connected) {
            /* Do nothing */
        }

        @Override
        public void onNetworkConnectionChanged() {
            // Checks again only while playing or buffering. The onOk listener is null because this
            // check has no follow-up action of its own.
            if (mClient.isPlaying() || mClient.isBuffering()) {
                VUPlayableChecker.Result result = checkWithWiFiRequiredDialog(null);
                if (!result.equals(VUPlayableChecker.Result.PlaybackOK)) {
                    mClient.pause();
                }

            }
        }
    };

    /** Listener of WifiRequiredDialog. */
    private final WifiRequiredDialog.Listener mWifiRequiredDialogListener
            = new WifiRequiredDialog.Listener() {
        @Override
        public void onOK(DialogInterface dialog) {
            /* no-op. Just for callback from WiFiRequiredDialog class. */
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Only a preview started with detail, where the activity is not to finish, switches to
            // the detail-only player on cancel.
            if (!mIsActivityFinish) {
                switchPlayerToDetailOnly(mActivity, mInvokedIntent);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog, String type) {
            mShowingDialog = null;
        }

        @Override
        public void onFinish() {
            if (mListener != null) {
                mListener.onFinish();
            }
        }
    };

    VUNetworkChecker(Activity activity, VideoPlayerControllerWrapper client,
            Uri uri, Intent invokedIntent, Listener listener) {
        if (activity == null || client == null) {
            throw new IllegalArgumentException("activity nor client cannot be null!");
        }
        mActivity = activity;
        mInvokedIntent = invokedIntent;
        mClient = client;
        mType = getVUPlayableType(uri, invokedIntent);
        mListener = listener;
    }

    void stopMonitoring() {
        if (mConnectedManagerWrapper != null) {
            mConnectedManagerWrapper.stopNetworkMonitor();
        }
        // Setting this to null lets a later successful check create and start a fresh monitor.
        mConnectedManagerWrapper = null;
    }

    VUPlayableChecker.Result checkWithWiFiRequiredDialog(DialogInterface.OnClickListener onOkListener) {
        VUPlayableChecker.Result result = VUPlayableChecker.Result.PlaybackOK;
        // With a null type (neither adaptive streaming nor preview), the check is skipped and
        // PlaybackOK is returned.
        if (mType != null) {
            mIsActivityFinish = true;
            // If type is PREVIEW and action is START_VU_PREVIEW_PLAYBACK_WITH_DETAIL,
            // then connected with detail.
            if (isPreviewWithDetailContent(mInvokedIntent)) {
                mIsActivityFinish = false;
            }
            result = VUNetworkPlayableChecker.checkVUNetworkPlayable(
                    mActivity.getApplicationContext(), mType);
            // While a dialog is still showing, the check runs again but no new dialog is created.
            if (mShowingDialog == null) {
                DialogFragment dialog = VUNetworkPlayableChecker.showNetworkWiFiDialog(
                        result, mActivity.getFragmentManager(), mWifiRequiredDialogListener,
                        mIsActivityFinish, mType, onOkListener);
                if (dialog != null) {
                    mShowingDialog = dialog;
                }
            }
            if (result.equals(VUPlayableChecker.Result.PlaybackOK)) {
                // Created once. Later OK results reuse the monitor that is already running.
                if (mConnectedManagerWrapper == null) {
                    mConnectedManagerWrapper = new ConnectedManagerWrapper(mActivity);
                    mConnectedManagerWrapper.startNetworkMonitor(mConnectedManagerWrapperListener);
                }
            }
            // Allowed preview playback records whether the user restricted previews to Wi-Fi.
            if (mType.equals(VUPlayableChecker.Type.PREVIEW)) {
                if (result.equals(VUPlayableChecker.Result.PlaybackOK)) {
                    boolean isWiFiOnly = VUPlayableChecker.getUserPreviewRestrictedToWifi(mActivity);
                    trackPreviewWifiSetting(mActivity, isWiFiOnly);
                }
            }
        }
        return result;
    }

    private void switchPlayerToDetailOnly(Activity activity, Intent invokedIntent) {
        PlayerTransitionManager playerTransitionManager =
                PlayerTransitionManagerAccessible.Accessor.get(activity);
        // Without a transition manager, cancelling does nothing.
        if (playerTransitionManager != null) {
            String productId = invokedIntent.getStringExtra("com.sonyericsson.video.extra.PRODUCT_ID");
            String title = invokedIntent.getStringExtra(Intent.EXTRA_TITLE);
            Intent intent = PlayerIntentFactory.createSwitchPlayerToDetailOnly(productId, title);
            playerTransitionManager.start(activity, intent);
        }
    }

    /**
     * Uses the same type gate but calls canPlayback, with no dialog, no monitoring and no
     * tracking.
     */
    VUPlayableChecker.Result checkWithoutDialog() {
        VUPlayableChecker.Result result = VUPlayableChecker.Result.PlaybackOK;
        if (mType != null) {
            result = VUPlayableChecker.canPlayback(mType, mActivity);
        }
        return result;
    }

    private void trackPreviewWifiSetting(Context context, boolean isWiFiOnly) {
        if (isWiFiOnly) {
            EasyTrackerWrapper.getInstance().trackEvent(
                    context.getString(R.string.category_play_contents_type),
                    context.getString(R.string.play_vu_preview_wifi_only_setting),
                    "", 0L);
        } else {
            EasyTrackerWrapper.getInstance().trackEvent(
                    context.getString(R.string.category_play_contents_type),
                    context.getString(R.string.play_vu_preview_any_setting),
                    "", 0L);
        }
    }

    private static VUPlayableChecker.Type getVUPlayableType(Uri uri, Intent invokedIntent) {
        VUPlayableChecker.Type result = null;
        boolean isAbsStreaming = AbsUtils.isAbsContent(uri);
        boolean isPreview = VUUtils.isVUPreviewContent(invokedIntent);
        // The adaptive streaming test comes first, so a URI that is both streaming and preview
        // counts as ABS_STREAMING.
        if (isAbsStreaming) {
            result = VUPlayableChecker.Type.ABS_STREAMING;
        } else if (isPreview) {
            result = VUPlayableChecker.Type.PREVIEW;
        }
        return result;
    }

    private boolean isPreviewWithDetailContent(Intent invokedIntent) {
        boolean isVUPreviewWithDetail = false;
        // True only when the type is PREVIEW and the intent action is the preview-with-detail
        // action.
        if (VUPlayableChecker.Type.PREVIEW.equals(mType)) {
            String intentAction = invokedIntent.getAction();
            if ("com.sonyericsson.video.action.START_VU_PREVIEW_PLAYBACK_WITH_DETAIL"
                    .equals(intentAction)) {
                isVUPreviewWithDetail = true;
            }
        }
        return isVUPreviewWithDetail;
    }

    /**
     * Told when the Wi-Fi dialog reports finish. It may be null.
     */
    interface Listener {

        void onFinish();

    }

}
