// Stand-in for the outside account-manager library (sign-in service client). No sign-in service
// exists here: it reports the app installed only when the package is, and every sign-in answers
// "not signed in".
package com.draratro.snei.np.android.account.oauth;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class NpAccountManager {

    /** Package of the account-manager app. */
    public static final String PACKAGE_NAME = "com.draratro.snei.np.android.account";

    public enum SsoEventType {
        ACCOUNT_SIGNED_OUT,
        INSTANCE_INVALIDATED
    }

    private String mEnv;

    private NpAccountManager() {
    }

    public static InstallationStatus getApkInstallationStatus(Context context)
            throws MalformedApkException {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return InstallationStatus.INSTALLED_3;
        } catch (PackageManager.NameNotFoundException e) {
            return InstallationStatus.NOT_INSTALLED;
        }
    }

    public static NpAccountManager get(Context context, int version,
            OnExternalSsoEventListener listener, Handler handler)
            throws InsufficientApkCapabilityException {
        try {
            if (getApkInstallationStatus(context) == InstallationStatus.INSTALLED_3) {
                return new NpAccountManager();
            }
        } catch (MalformedApkException e) {
            // falls through
        }
        throw new InsufficientApkCapabilityException(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + PACKAGE_NAME)));
    }

    public String getEnv() {
        return mEnv;
    }

    public void setEnv(String env) {
        mEnv = env;
    }

    public void dispose() {
    }

    /** Answers "not signed in" through the callback. */
    public void signIn(boolean forceUi, Activity activity, String clientId, String clientSecret,
            String scope, String redirectUri, String serviceEntity, Bundle options,
            final AccountManagerCallback<Bundle> callback, Handler handler)
            throws PackageManager.NameNotFoundException, InvalidInstanceException {
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        final AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
            public boolean cancel(boolean b) {
                return false;
            }

            public boolean isCancelled() {
                return false;
            }

            public boolean isDone() {
                return true;
            }

            public Bundle getResult() {
                return result;
            }

            public Bundle getResult(long timeout, TimeUnit unit) {
                return result;
            }
        };
        if (callback != null) {
            new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            callback.run(future);
                        }
                    });
        }
    }
}
