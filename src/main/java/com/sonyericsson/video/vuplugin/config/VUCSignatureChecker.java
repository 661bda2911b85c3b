/*
 * Reports whether the running package is signed with a particular certificate. It reads the
 * package's signatures from PackageManager and looks for a fixed hex fragment inside each one's
 * character dump.
 */
package com.sonyericsson.video.vuplugin.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.sonyericsson.video.vuplugin.Logger;

public class VUCSignatureChecker {

    private static final String LIVE_SIGNATURE_DUMP =
            "da308202c2a00302010202044ffffc38300d06092a864886f70d0101050500308"
                    + "1ae310b3009060355040";

    /**
     * Returns true at the first signature whose dump contains the fragment and logs a warning for
     * each one before it that does not. It returns false when there are no signatures or the
     * package lookup failed.
     */
    public static boolean isSignedAsLiveApk(Context context) {

        boolean res = false;

        Signature[] sigs = getPackageSignatures(context);

        if (null != sigs) {
            for (Signature s : sigs) {
                if (s.toCharsString().contains(LIVE_SIGNATURE_DUMP)) {
                    return true;
                } else {
                    Logger.w("VUCSignatureChecker#isSignedAsLiveApk: Not Live signature.");
                }
            }
        }

        return res;
    }

    /**
     * A NameNotFoundException is swallowed, so the caller receives null.
     */
    private static Signature[] getPackageSignatures(Context context) {
        Signature[] res = null;
        try {
            final String pkgName = context.getApplicationInfo().packageName;
            res = context.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return res;
    }
}
