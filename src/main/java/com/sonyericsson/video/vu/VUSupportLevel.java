package com.sonyericsson.video.vu;

import android.content.Context;

import com.sonyericsson.video.common.Config;

/**
 * Full support needs both the config flag and an available store provider. The flag is checked
 * first, so the provider lookup is skipped when VU is disabled.
 */
public class VUSupportLevel {
    private VUSupportLevel() {
        // Constructor do nothing
    }

    /**
     * Check whether the level of VU support is full or partial.
     * @return True if the level of VU support is full.
     */
    public static boolean isFullSupport(Context context) {

        // Checks for "VU Enabled" flag.
        if (!Config.isEnableVuFunctionality()) {
            return false;
        }

        // Check for "VU availability"
        boolean isVUStoreProviderAvailable = VUUtils.isVUStoreProviderAvailable(context);
        if (!isVUStoreProviderAvailable) {
            return false;
        }

        return true;
    }

}
