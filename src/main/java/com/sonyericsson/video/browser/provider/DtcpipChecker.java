package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.drm.DrmManagerClient;

import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.IntentHelper;

/**
 * Provides utility operations for checking if DTCP-IP is available or not.
 */
class DtcpipChecker {

    private static final String DRM_PLUGIN_ODEKAKE = "Odekake plug-in/1";
    /**
     * Null until the first check, then fixed for the life of the process. Later changes to DRM
     * engines or installed apps are not seen.
     */
    private static Boolean sIsEnabled = null;

    private DtcpipChecker() {
    }

    /**
     * Checks if DTCP-IP is available on the device.
     *
     * @param context the context to use.
     * @return true if DTCP-IP is available, false otherwise.
     */
    static boolean isDtcpEnabled(final Context context) {
        // Context is required even when the cached result would be returned.
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!");
        }
        final boolean result;
        if (sIsEnabled != null) {
            result = sIsEnabled;
        } else {
            // From Lollipop the DRM engine list is searched. Earlier releases check whether the
            // ODEKAKE_LIST external app is available.
            if (DeviceProperty.isLollipopOrLater()) {
                sIsEnabled = isPluginAvailable(context, DRM_PLUGIN_ODEKAKE);
            } else {
                sIsEnabled = IntentHelper.ExternalApp.ODEKAKE_LIST.isAvailable(context);
            }
            result = sIsEnabled;
        }
        return result;
    }

    /**
     * Checks if the specified plug in is available or not.
     *
     * @param context the context to use.
     * @param pluginName the plug in to check.
     * @return true if the plug in with the specified name is available, false otherwise.
     */
    private static boolean isPluginAvailable(final Context context, final String pluginName) {
        boolean result = false;
        if (context != null) {
            // Any engine whose name contains pluginName counts as a match. The client is released
            // once the scan ends.
            final DrmManagerClient client = new DrmManagerClient(context);
            final String[] engines = client.getAvailableDrmEngines();
            for (final String engine : engines) {
                if (engine.contains(pluginName)) {
                    result = true;
                    break;
                }
            }
            client.release();
        }
        return result;
    }
}
