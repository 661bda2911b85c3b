package com.sonyericsson.video.common;

import android.content.Context;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.net.Uri;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.drm.DlsController;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.vu.VUUtils;

/**
 * Utility functions to check DRM data.
 */
public class DrmChecker {

    private static final String HOST_DOWNLOADS = "downloads";

    // Private constructor
    private DrmChecker() {}

    /**
     * Checks if the specified data is DRM.
     *
     * @param context The context.
     * @param uri The URI to check.
     * @return If the data is DRM, true. Otherwise, false.
     */
    public static boolean isDrmContent(Context context, Uri uri) {
        boolean result = false;

        if (context != null && uri != null) {
            String scheme = uri.getScheme();
            // A URI with no scheme is logged and treated as not DRM.
            if (TextUtils.isEmpty(scheme)) {
                Logger.e("invalid uri.");
                result = false;
            } else {
                final String host = uri.getHost();
                // These content types count as DRM before any scheme check, so they match even
                // with the streaming schemes below.
                if (VUUtils.isVUContent(uri, null) || AbsUtils.isAbsContent(uri)) {
                    result = true;
                } else if ("rtsp".equals(scheme) || "https".equals(scheme)
                        || "dlna".equals(scheme) || "dtcpip".equals(scheme)) {
                    result = false;
                } else if ("content".equals(scheme) && !"media".equals(host)
                        && !HOST_DOWNLOADS.equals(host)) {
                    result = false;
                } else {
                    DrmManagerClient client = new DrmManagerClient(context);
                    try {
                        // Any failure leaves the result false. The client is released in every
                        // case.
                        result = client.canHandle(uri, null);
                    } catch (Exception e) {
                        Logger.e("Failed to call canHandle()"  + e.toString());
                    } finally {
                        client.release();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Checks if there are the specified data's DRM rights in the device.
     *
     * @param context The context.
     * @param uri The URI to check.
     * @return The result of this method.
     */
    public static int hasDrmRights(Context context, Uri uri) {
        // By default, non-DRM content and a failed rights check both report RIGHTS_VALID.
        int check = DrmStore.RightsStatus.RIGHTS_VALID;

        if (VideoTypeChecker.isOdekakeContent(uri)) {
            // ODEKAKE content is treated as having valid rights.
            return DrmStore.RightsStatus.RIGHTS_VALID;
        }

        // Abs content counts as DRM in isDrmContent but is skipped here, so it keeps RIGHTS_VALID.
        if (isDrmContent(context, uri) && !AbsUtils.isAbsContent(uri)) {
            if (!VUUtils.isVUContent(uri, null)) {
                DrmManagerClient client = new DrmManagerClient(context);
                try {
                    check = client.checkRightsStatus(uri, DrmStore.Action.PLAY);
                } catch (Exception e) {
                    Logger.e("Failed to call checkRightsStatus()"  + e.toString());
                } finally {
                    client.release();
                }

            } else {
                // The controller is initialised, queried in offline mode with the URI path, then
                // destroyed.
                DlsController dlsController = new DlsController(context);
                dlsController.init();
                final DlsController.RightsStatus status = dlsController.checkRightsStatus(
                        DlsController.ContentMode.OFFLINE, uri.getPath());
                check = convertRightsStatus(status);
                dlsController.destroy();
            }
        }

        return check;
    }

    /**
     * Convert VU RightsStatus to media DrmManagerClient RightsStatus.
     *
     * @param dlsStatus - VU RightsStatus
     * @return VU RightsStatus to media DrmManagerClient RightsStatus
     */
    private static int convertRightsStatus(DlsController.RightsStatus dlsStatus) {
        int result;
        switch (dlsStatus) {
            case NOT_ACQUIRED:
                result = DrmStore.RightsStatus.RIGHTS_NOT_ACQUIRED;
                break;
            case VALID:
                result = DrmStore.RightsStatus.RIGHTS_VALID;
                break;
            case INVALID:
                result = DrmStore.RightsStatus.RIGHTS_INVALID;
                break;
            case EXPIRED:
                result = DrmStore.RightsStatus.RIGHTS_EXPIRED;
                break;
            default:
                // A status other than these four has no DrmStore equivalent and throws.
                throw new IllegalArgumentException("Not defined");
        }
        return result;
    }
}
