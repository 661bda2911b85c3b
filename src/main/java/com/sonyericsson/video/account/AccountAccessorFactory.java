package com.sonyericsson.video.account;

import android.app.Activity;

import com.sonyericsson.video.common.NpamChecker;
import com.sonyericsson.video.vu.VUServiceAccountAccessor;

/**
 * Creates the IAccountAccessor for this device: NPAM 3 when its app is installed, else the
 * store service.
 */
public final class AccountAccessorFactory {

    private AccountAccessorFactory() {
    }

    public static IAccountAccessor create(Activity activity) {
        if (NpamChecker.isNpam3Installed(activity)) {
            return new Npam3AccountAccessor(activity);
        }
        return new VUServiceAccountAccessor(activity);
    }
}
