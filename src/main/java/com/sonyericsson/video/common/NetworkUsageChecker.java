package com.sonyericsson.video.common;

import android.content.Context;

/**
 * Used to handle the usage of data connection. Determines if the
 * NetworkUsageDialogFragment is going to be shown or not. This depends on the
 * customization and what the user have set earlier in the preferences.
 */
public class NetworkUsageChecker {

    /**
     * Default constructor.
     */
    private NetworkUsageChecker() {
        // Do nothing
    }

    /**
     * Checks if we should show the network usage dialog or not. Depending on
     * customization we need to check if we should show the dialog or not. We
     * also need to check if the user has chosen not to show the message again.
     *
     * @param context A android context.
     * @return If we should show the NetworkDialogUsage or not.
     */
    public static boolean shouldShowNetworkUsageDialog(Context context) {
        // A null context is rejected before any customization or setting lookup.
        if (context == null) {
            throw new IllegalArgumentException("Args should not be null");
        }
        boolean shouldShow = false;
        // Returns true only when customization enables the warning and the user has not chosen "do
        // not show again". Either check failing gives false.
        if (Customization.showDataUsageWarning(context)) {
            UserSetting userSetting = UserSetting.getInstance(context);
            if (!userSetting.isNetworkUsageNotShowAgain()) {
                shouldShow = true;
            }
        }
        return shouldShow;
    }
}
