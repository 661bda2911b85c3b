/*
 * Answers whether the DUID read permission is held and whether the VU link may be offered, and
 * records changes of that grant in UserSetting. Before Android M the permission counts as granted,
 * and isVULinkAvailable then depends only on the stored setting. From M on, the link also needs
 * every permission of REQUEST_ID_DUID_READ_PROVIDER granted, checked through the activity's
 * PermissionManager.
 */
package com.sonyericsson.video.security;

import android.app.Activity;
import android.content.Context;

import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.DuidGetter;
import com.sonyericsson.video.common.MAPIWrapper;
import com.sonyericsson.video.common.UserSetting;

/**
 * permission duid_read_provider checker.
 */
public class PermissionDuidReadChecker {

    /**
     * Is duid_read_provider granted.
     *
     * @param context conext
     * @return is granted?
     */
    public static boolean isPermissionGranted(Context context) {

        // Starts true so that devices before M report granted without any check; context is only
        // validated on M and later.
        boolean result = true;

        if (DeviceProperty.isMOrLater()) {
            if (context == null) {
                throw new IllegalArgumentException("args be null");
            }

            result = MAPIWrapper.checkSelfPermission(context, PermissionManager.DUID_READ_PROVIDER);
        }

        return result;
    }

    /**
     * refresh VU feed if setting is change.
     *
     * @param setting UserSetting
     * @param isCurrentDuidReadGranted do duid_read_provider permission granted?
     */
    public static void refreshVUFeedIfNeeded(UserSetting setting, boolean isCurrentDuidReadGranted) {

        boolean isOldDuidReadGranted = setting.isPermissionDuidReadProviderGranted();

        // Writes only when the stored flag and the current one differ, so an unchanged grant
        // causes no write.
        if (isOldDuidReadGranted != isCurrentDuidReadGranted) {
            setting.writeAsync("is_permission_duid_read_provider_deny_prefs", isCurrentDuidReadGranted);
        }
    }

    /**
     * VU is available ?.
     *
     * @param activity acitivity
     * @return is available ?
     */
    public static boolean isVULinkAvailable(Activity activity) {

        if (activity == null) {
            throw new IllegalArgumentException("args be null");
        }

        boolean result = false;

        // Without the DUID provider the result stays false regardless of settings or permissions.
        if (DuidGetter.isDuidProviderExists(activity)) {
            boolean isIniResult = UserSetting.getInstance(activity).isVULinkAvailable();

            if (!DeviceProperty.isMOrLater()) {
                result = isIniResult;
            } else {
                // The activity must implement PermissionManagerAccessable to supply a manager
                // here.
                PermissionManager permissionManager = PermissionManagerAccessable.Accessor.get(activity);
                PermissionManager.ResultList resultList = permissionManager.checkPermissions(
                        PermissionManager.REQUEST_ID_DUID_READ_PROVIDER);

                // Example: setting true but permission denied gives false.
                result = isIniResult && resultList.isAllGranted();
            }
        }

        return result;
    }
}
