// Stand-in for the outside account-manager library (sign-in service client).
package com.draratro.snei.np.android.account.oauth;

import android.content.Intent;

public class InsufficientApkCapabilityException extends Exception {
    private final Intent mIntent;

    InsufficientApkCapabilityException(Intent intent) {
        mIntent = intent;
    }

    /** @return the intent that installs the account-manager app */
    public Intent getIntent() {
        return mIntent;
    }
}
