/*
 * Decides whether VU content of a given type may play on the current connection. With no network
 * the result is NetworkUnavailable. Otherwise a Wi-Fi restriction is read first from the
 * customization for that type, and only if that is off, from the user's setting. A restriction
 * without a Wi-Fi connection yields the matching Wi-Fi result, and everything else is PlaybackOK.
 */
package com.sonyericsson.video.vu;

import android.content.Context;

import com.sonyericsson.video.common.ConnectedManagerWrapper;
import com.sonyericsson.video.common.Customization;
import com.sonyericsson.video.common.UserSetting;

/**
 * Implements VUPlayableChecker.
 */
public class VUPlayableCheckerImpl {

    /**
     * canPlayback.
     *
     * @param type Playback type.
     * @param context context.
     * @return Result of canPlayback.
     */
    public static VUPlayableChecker.Result canPlayback(VUPlayableChecker.Type type, Context context) {
        if (type == null || context == null) {
            throw new IllegalArgumentException("Args cannot be null");
        }

        ConnectedManagerWrapper connManager = new ConnectedManagerWrapper(context);

        VUPlayableChecker.Result ret;
        if (!connManager.isNetworkConnected()) {
            // Video not connected to any data connection

            ret = VUPlayableChecker.Result.NetworkUnavailable;

        } else {
            UserSetting us = UserSetting.getInstance(context);

            boolean isWiFiRestriction;
            boolean isUserRestriction;
            ret = VUPlayableChecker.Result.PlaybackOK;

            if (type.equals(VUPlayableChecker.Type.PREVIEW)) {
                isWiFiRestriction = Customization.vuPreviewRestrictedToWifi(context);
                // The user setting is read only when the customization does not already force
                // Wi-Fi, so at most one of the two flags is true.
                isUserRestriction = isWiFiRestriction ? false :
                        us.isVUUserPreviewRestrictedToWifi();
            } else {// Type.DOWNLOAD || Type.ABS_STREAMING
                // DOWNLOAD and ABS_STREAMING share the same download and streaming settings.
                isWiFiRestriction = Customization.vuDownloadStreamingRestrictedToWifi(context);
                isUserRestriction = isWiFiRestriction ? false :
                        us.isVUUserCommercialRestrictedToWifi();
            }

            // For example, a preview with the customization off and the user setting on, over
            // mobile data, gives UnrestrictedWiFiAndUnconnected. The same case with Wi-Fi
            // connected stays PlaybackOK.
            if (isWiFiRestriction || isUserRestriction) {
                boolean isWiFiCon = connManager.isWiFiConnected();
                if (isWiFiRestriction) {
                    // WiFi Restricted case.
                    if (!isWiFiCon) {
                        // WiFi Unconnected.
                        ret = VUPlayableChecker.Result.RestrictedWiFiAndUnconnected;
                    }
                } else if (isUserRestriction) {
                    if (!isWiFiCon) {
                        //  Unrestricted WiFi and Unconnected case.
                        ret = VUPlayableChecker.Result.UnrestrictedWiFiAndUnconnected;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Get User preview restricted to Wifi setting.
     *
     * @param context context.
     * @return true: Set, false: Not set.
     */
    public static boolean getUserPreviewRestrictedToWifi(Context context) {
        // A null context reads as no restriction instead of throwing.
        return (context == null) ? false :
                UserSetting.getInstance(context).isVUUserPreviewRestrictedToWifi();
    }

}
