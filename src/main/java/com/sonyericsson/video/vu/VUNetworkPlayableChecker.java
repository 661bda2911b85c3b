package com.sonyericsson.video.vu;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A class containing utilities for checking the connectivity and playable status
 * of VU VOD content.
 */
public final class VUNetworkPlayableChecker {

    private VUNetworkPlayableChecker() {
    }

    /**
     * Check VUNetwork playble status.
     *
     * @param context Context.
     * @param type Content playback type.
     * @return Result of check playback.
     */
    public static final VUPlayableChecker.Result checkVUNetworkPlayable(
            Context context, VUPlayableChecker.Type type) {
        // Throws IllegalArgumentException if context or type is null.
        return VUNetworkPlayableCheckerCommon.checkVUNetworkPlayable(context, type);
    }

    /**
     * Show VU Network/WiFi playbackable dialog.
     * This method is convenience method for #createWiFiRequiredDialog or
     * #createNetworkRequiredDialog and dialog.show().
     *
     * @param result result. This result is provided from checkVUNetworkPlayable().
     * @param fragmentManager The FragmentManager this fragment will be added to.
     * @param listener The WiFi Required Dialog listener. Set null if you don't need.
     * @param isActivityFinish Set true, when Activity should be finished by "NG" on dialog.
     * @param type Playback content type.
     * @param okListener Unused.
     * @return DialogFragment
     */
    public static DialogFragment showNetworkWiFiDialog(
            VUPlayableChecker.Result result, FragmentManager fragmentManager,
            WifiRequiredDialog.Listener listener, boolean isActivityFinish,
            VUPlayableChecker.Type type, DialogInterface.OnClickListener okListener) {

        // result is also dereferenced unchecked below, so a null result throws
        // NullPointerException.
        if (fragmentManager == null) {
            throw new IllegalArgumentException("fragmentManager should not be null");
        }

        // PlaybackOK creates no dialog. Nothing is shown and null is returned, so callers must
        // handle null.
        DialogFragment dialog = null;

        // create Dialog
        if (result.equals(VUPlayableChecker.Result.NetworkUnavailable)) {
            // create only OK dialog.
            dialog = VUNetworkPlayableCheckerCommon.createNetworkRequiredDialog(listener,
                    result, isActivityFinish);
        } else if (result.equals(VUPlayableChecker.Result.UnrestrictedWiFiAndUnconnected) ||
                result.equals(VUPlayableChecker.Result.RestrictedWiFiAndUnconnected)) {
            // create Ok, cancel dialog.
            dialog = VUNetworkPlayableCheckerCommon.createWiFiRequiredDialog(listener,
                    result, isActivityFinish, type);
        }

        if (dialog != null) {
            // Both dialog kinds use WifiRequiredDialog.TAG, so either can be found by that one
            // tag.
            dialog.show(fragmentManager, WifiRequiredDialog.TAG);
        }

        return dialog;
    }
}
