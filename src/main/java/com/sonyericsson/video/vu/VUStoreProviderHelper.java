package com.sonyericsson.video.vu;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.sonyericsson.video.common.Logger;

/**
 * Helper class to know StoreProvider package.
 */
public class VUStoreProviderHelper {
    private VUStoreProviderHelper() {
        // Constructor do nothing
    }

    /**
     * Get authority of the content provider to access.
     *
     * @return The name of authority.
     */
    public static String getProviderAuthority(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null");
        }

        // Default authority, kept when the lookup fails or the version metadata is not 4.
        String authority =
            "com.sonyericsson.video.vuplugin.storeprovider.StoreProvider";
        ProviderInfo providerInfo = null;
        try {
            ComponentName componentName = new ComponentName("com.draratro.snei.vu",
                    "com.draratro.snei.vu.vuplugin.storeprovider.StoreProvider");
            // A missing package or provider throws. The exception is only logged and the default
            // authority is used.
            providerInfo = context.getPackageManager().getProviderInfo(componentName,
                    PackageManager.GET_META_DATA);
        } catch (Exception e) {
            Logger.e("getProviderAuthority :" + e.getMessage());
        }

        // If meta data is found and is set to that the provider version is 4,
        // then the provider is accessed by using "com.draratro.snei.vu.vuplugin.storeprovider"
        // otherwise "com.sonyericsson.video.vuplugin.storeprovider" is used.
        if (providerInfo != null && providerInfo.metaData != null
                && (providerInfo.metaData.getInt("com.velnenor.video.contentplugin.VERSION", 0))
                    == 4) {
            authority = "com.draratro.snei.vu.vuplugin.storeprovider.StoreProvider";
        }
        return authority;
    }

    /**
     * Check whether authority matches one of the VU StoreProvider authorities.
     *
     * @param authority Content provider authority.
     * @return True if authority matches either of them.
     */
    public static boolean isVUStoreProvider(String authority) {
        // Accepts either authority. Null returns false.
        return "com.draratro.snei.vu.vuplugin.storeprovider.StoreProvider".equals(authority)
            || "com.sonyericsson.video.vuplugin.storeprovider.StoreProvider".equals(authority);
    }

}
