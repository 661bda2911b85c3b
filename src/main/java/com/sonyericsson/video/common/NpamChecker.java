package com.sonyericsson.video.common;

import android.content.Context;

import com.draratro.snei.np.android.account.oauth.InstallationStatus;
import com.draratro.snei.np.android.account.oauth.MalformedApkException;
import com.draratro.snei.np.android.account.oauth.NpAccountManager;

/**
 * Checker class for NP Account Manager.
 */
public class NpamChecker {

    private NpamChecker() {

    }

    /**
     * Is the NPAM 3 installed?
     * 
     * @param context Context of this application
     * @return <code>TRUE</code> if the NP Account Manager installed.
     *         <code>FALSE</code> if not.
     */
    public static boolean isNpam3Installed(Context context) {
        // Stays false for a null context, for any status other than INSTALLED_3, and when the
        // lookup throws MalformedApkException. That exception is only logged and never reaches the
        // caller.
        boolean ret = false;
        if (context != null) {
            try {
                InstallationStatus status = NpAccountManager.getApkInstallationStatus(context);
                if (InstallationStatus.INSTALLED_3.equals(status)) {
                    ret = true;
                }
            } catch (MalformedApkException e) {
                Logger.e(e.toString());
            }
        }
        return ret;
    }
}
