/*
 * Queries the DRM license state of a content path in offline mode through DlsController. Each
 * method creates and initializes a fresh controller, makes one query, then destroys it, so no
 * controller state is kept between calls.
 */
package com.sonyericsson.video.vu.contentsmonitor.utilities;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.drm.DlsController;
import com.sonyericsson.video.vuplugin.drm.LicenseExpirationInfo;

public class ContentsMonitorDrmMgrClientUtil {

    /**
     * Returns the license expiry time, or 0 when the controller returns no expiration info for the
     * path.
     */
    public static long getExpiration(Context context, String Path)
    {
        Long expiryTime = 0L;
        DlsController dlsController = new DlsController(context);
            dlsController.init();

            LicenseExpirationInfo licenseExpirationInfo = dlsController
                    .getLicenseExpirationInfo(DlsController.ContentMode.OFFLINE, Path);
            if (licenseExpirationInfo != null) {
                expiryTime = licenseExpirationInfo.getExpiryTime();
            }
            dlsController.destroy();

        return expiryTime;
    }

    /**
     * True only when the rights status is EXPIRED; any other status, including null, gives false.
     */
    public static boolean isContentExpired(Context context, String Path)
    {
        boolean ret = false;

        DlsController dlsController = new DlsController(context);
            dlsController.init();

            DlsController.RightsStatus rightsStatus = dlsController
                    .checkRightsStatus(DlsController.ContentMode.OFFLINE, Path);
            if (DlsController.RightsStatus.EXPIRED.equals(rightsStatus)) {
                ret = true;
            }
            dlsController.destroy();

        return  ret;
    }
}
