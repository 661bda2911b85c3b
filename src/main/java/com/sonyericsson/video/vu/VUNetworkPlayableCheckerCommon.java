package com.sonyericsson.video.vu;

import android.app.DialogFragment;
import android.content.Context;

import com.sonyericsson.video.R;

/**
 * The implementation of Network Checker
 */
public final class VUNetworkPlayableCheckerCommon {

    private VUNetworkPlayableCheckerCommon() {
    }

    /**
     * Implementation of checkVUNetworkPlayable.
     *
     * @param context Context.
     * @param type Content playback type.
     * @return Result of check playback.
     */
    static VUPlayableChecker.Result checkVUNetworkPlayable(Context context, VUPlayableChecker.Type type) {
        // Both arguments are required; null throws before any connectivity check.
        if (context == null || type == null) {
            throw new IllegalArgumentException("activity should not be null");
        }

        VUPlayableChecker.Result ret = VUPlayableChecker.canPlayback(type, context);
        return ret;
    }

    /**
     * Create "Network Required" DialogFragment.
     *
     * @param listener listener.
     * @param result result. This result is provided from checkVUNetworkPlayable().
     * @param isActivityFinish Set true, when Activity should be finished by "NG" on dialog.
     * @return DialogFragment
     */
    static DialogFragment createNetworkRequiredDialog(WifiRequiredDialog.Listener listener,
            VUPlayableChecker.Result result, boolean isActivityFinish) {
        int positive = R.string.gui_ok_txt;
        // -1 is passed for the negative label, which gives the OK-only dialog the caller expects.
        int negative = -1;
        int title = R.string.mv_dialog_title_network_req_txt;
        int message = R.string.mv_dialog_body_network_req_txt;

        DialogFragment dialogFragment = WifiRequiredDialog.newInstance(
                listener, title, message, positive, negative, result, isActivityFinish);

        return dialogFragment;
    }

    /**
     * Create "WiFi required" DialogFragment.
     *
     * @param listener listener.
     * @param result result. This result is provided from checkVUNetworkPlayable().
     * @param isActivityFinish Set true, when Activity should be finished by "NG" on dialog.
     * @param type Playback content type.
     * @return DialogFragment
     */
    static DialogFragment createWiFiRequiredDialog(WifiRequiredDialog.Listener listener,
            VUPlayableChecker.Result result, boolean isActivityFinish, VUPlayableChecker.Type type) {
        int positive = R.string.gui_ok_txt;
        int negative = R.string.gui_cancel_txt;
        int title = R.string.mv_dialog_title_abs_cannot_stream_txt;
        // Stays -1 only for a Type other than the three handled below. A null type throws
        // NullPointerException at the first equals.
        int message = -1;

        // The title and buttons are the same for every type; only the message depends on the
        // content type.
        if (type.equals(VUPlayableChecker.Type.PREVIEW)) {
            message = R.string.mv_dialog_body_wifi_failed_trailers_txt;
        } else if (type.equals(VUPlayableChecker.Type.ABS_STREAMING)) {
            message = R.string.mv_dialog_body_abs_cannot_stream_txt;
        } else if (type.equals(VUPlayableChecker.Type.DOWNLOAD)) {
            message = R.string.mv_dialog_body_wifi_failed_download_txt;
        }

        DialogFragment dialogFragment = WifiRequiredDialog.newInstance(
                listener, title, message, positive, negative, result, isActivityFinish);

        return dialogFragment;
    }

}
