package com.sonyericsson.video.common;

import android.content.Context;
import android.content.res.Resources;

import com.sonyericsson.video.R;

/**
 * This abstract class includes methods to give platform-dependent
 * information about customization options. It is
 * defined so each platform can define its specific customization by
 * extending this class.
 */
public abstract class CustomizationBase {

    /**
     * To check whether the advice of charge should be shown.
     *
     * @param context to be used to get the resources.
     * @return true if enabled, false otherwise.
     */
    public static boolean showAdviceOfCharge(Context context) {
        // Every method here rejects a null context with IllegalArgumentException. Each reads a
        // resource value, so the result can differ per resource configuration.
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null.");
        }
        Resources res = context.getResources();
        return res.getBoolean(R.bool.show_advice_of_charge);
    }

    /**
     * To check that to allow the sharing of streaming video or not.
     *
     * @param context to be used to get the resources.
     * @return true if enabled, false otherwise.
     */
    public static boolean enableShareInStreaming(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null.");
        }
        return context.getResources().getBoolean(R.bool.enable_share_in_streaming);
    }

    /**
     * To check whether we should show data usage warning message or not.
     *
     * @param context Context
     * @return true to show data usage warning message, false otherwise
     */
    public static boolean showDataUsageWarning(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null.");
        }
        // An installed wall app forces true, whatever config_showDataUsageWarning says.
        boolean installedSomcWallApp = DeviceProperty.isSomcWallAppExist(context);
        boolean wallSupported = installedSomcWallApp
                || context.getResources().getBoolean(R.bool.config_showDataUsageWarning);
        return wallSupported;
    }

    /**
     * Short skip minimum hit second.
     *
     * @param context Context
     * @return second
     */
    public static int shortSkipSecond(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null.");
        }
        // The value is in seconds and is taken from resources as is, with no range check.
        return context.getResources().getInteger(R.integer.short_skip_second);
    }

    /**
     * Whether playing Preview content is restricted to Wifi.
     *
     * @param context context to be used to get the resources.
     * @return true if Preview media are not playable in 3G.
     */
    public static boolean vuPreviewRestrictedToWifi(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null.");
        }
        return context.getResources().getBoolean(R.bool.vu_preview_restricted_to_wifi);
    }

    /**
     * Whether Downloading and Streaming contents is restricted to Wifi.
     *
     * @param context to be used to get the resources.
     * @return true if Downloads and Streaming of VU is restricted to Wifi.
     */
    public static boolean vuDownloadStreamingRestrictedToWifi(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null.");
        }
        // This one flag covers both downloads and streaming; previews use
        // vu_preview_restricted_to_wifi instead.
        return context.getResources().getBoolean(R.bool.vu_download_streaming_restricted_to_wifi);
    }

    /**
     * Whether streaming Metrix events are enabled.
     *
     * @param context to be used to get the resources.
     * @return true if Metrix events have to be sent.
     */
    public static boolean vuEnableStreamingMetrix(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("Context should not be null.");
        }

        return context.getResources().getBoolean(R.bool.vu_enable_streaming_metrix);
    }
}
