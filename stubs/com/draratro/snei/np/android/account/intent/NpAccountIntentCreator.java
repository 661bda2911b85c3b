// Stand-in for the outside account-manager library (sign-in service client): intents of the
// account-manager app, refused with "app not found" (0x88020004) when it is not installed.
package com.draratro.snei.np.android.account.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.draratro.snei.np.android.account.exception.AccountManagerException;
import com.draratro.snei.np.android.account.oauth.NpAccountManager;

public final class NpAccountIntentCreator {

    private static final int NOT_FOUND = 0x88020004;

    private NpAccountIntentCreator() {
    }

    public static Intent createIntentForAddAccount(Context context, String accountType,
            String[] features, Bundle options) throws AccountManagerException {
        return create(context, "ADD_ACCOUNT");
    }

    public static Intent createIntentForGRCBrowser(Context context, int page)
            throws AccountManagerException {
        return create(context, "GRC_BROWSER").putExtra("page", page);
    }

    public static Intent createIntentForGooglePlay() {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + NpAccountManager.PACKAGE_NAME));
    }

    private static Intent create(Context context, String action) throws AccountManagerException {
        try {
            context.getPackageManager().getPackageInfo(NpAccountManager.PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AccountManagerException(NOT_FOUND);
        }
        return new Intent(NpAccountManager.PACKAGE_NAME + ".action." + action)
                .setPackage(NpAccountManager.PACKAGE_NAME);
    }
}
