package com.sonyericsson.video.details;

import android.app.Activity;

import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.settings.NetworkUsageDeniedDialogFragment;
import com.sonyericsson.video.settings.OnlineModeFragment;

/**
 * A helper class to start lookup.
 */
final class LookupStarter {
    /**
     * Starts lookup.
     * @param activity the parent Activity to add a Fragment
     * @param info the information of lookup start
     * @param callback a callback of Fragment transaction
     */
    public static void start(Activity activity, LookupStartInfo info, FragmentTransactionCallback callback) {
        // Without an Activity or a callback no UI can be shown, so the request is dropped
        // silently.
        if (activity == null || callback == null) {
            return;
        }

        // From this point in time on, lookup always goes through the online mode dialog.
        if (System.currentTimeMillis() >= 1522540800000L) {
            // This check runs before the network-usage check, so once it holds neither the denied
            // dialog nor LookupFragment is ever reached.
            callback.showDialog(activity, OnlineModeFragment.newDialogForLookup(info),
                    OnlineModeFragment.FRAGMENT_TAG);
            return;
        }

        // If network usage is declined, only the denied dialog is shown and the callback is not
        // used.
        if (!UserSetting.getInstance(activity).isNetworkUsageAccepted()) {
            NetworkUsageDeniedDialogFragment.show(activity, null);
            return;
        }

        boolean isGracenoteEnabled = UserSetting.getInstance(activity)
                .isGracenoteEnabled();
        if (isGracenoteEnabled) {
            callback.replaceFragment(activity, LookupFragment.newInstance(info),
                    "LookupFragment", true, false);
        } else {
            callback.showDialog(activity, OnlineModeFragment.newDialogForLookup(info),
                    OnlineModeFragment.FRAGMENT_TAG);
        }
    }

}
