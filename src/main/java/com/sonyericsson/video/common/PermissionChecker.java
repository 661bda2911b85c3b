package com.sonyericsson.video.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

/**
 * Provides utilities to handle permission.
 */
public final class PermissionChecker {

    /** Utility class. */
    private PermissionChecker() {
        // Do nothing
    }

    /**
     * Checks if the permission is avaible(for own package permission).
     *
     * @param context The Context.
     * @param permission The permission to be checked.
     * @return If the permission is own permission return true, else false.
     */
    public static boolean isAvailable(Context context, String permission) {
        boolean isAvailable = false;

        PackageManager packageManager = context.getPackageManager();
        try {
            // True only when this app's own package defines the permission. An unknown permission
            // throws, which is logged and gives false.
            PermissionInfo info = packageManager.getPermissionInfo(permission, 0);
            if (info != null) {
                if ("com.sonyericsson.video".equals(info.packageName)) {
                    isAvailable = true;
                }
            }
        } catch (Exception e) {
            Logger.e("getPermissionInfo: " + e.getMessage());
        }

        return isAvailable;
    }
}
