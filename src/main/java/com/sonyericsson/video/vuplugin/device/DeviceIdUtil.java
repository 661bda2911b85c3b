package com.sonyericsson.video.vuplugin.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sonyericsson.video.vuplugin.Logger;

/**
 * Device ID util class.
 */
public class DeviceIdUtil {

    /**
     * Get device ID.
     *
     * @param aContext Application context
     * @return Device ID
     */
    public static String getDeviceId(Context aContext) {
        String id = null;
        TelephonyManager telMgr = (TelephonyManager)aContext.getSystemService(
                Context.TELEPHONY_SERVICE);
        // May return null. The null is only logged and then passed on, so callers must handle it.
        id = telMgr.getDeviceId();
        if (id == null) {
            Logger.w("DeviceId is null");
        }
        return id;
    }
}
