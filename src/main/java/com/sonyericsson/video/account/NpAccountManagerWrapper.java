/*
 * Wraps an NpAccountManager instance so callers can sign in interactively or silently fetch a
 * sign-in ID and date of birth, with the results delivered through a single registered Listener.
 * Each public entry point first calls prepare, which builds a PreparationTaskParallelExecutor once
 * on the main-thread handler and queues tasks that decrypt the client secret, pick the environment
 * and obtain the manager. The entry point's own work runs in onPrepared. Sign-in ID, date of birth
 * and the cached flag are shared state, written under the instance lock and cleared on account
 * change, sign-out, instance invalidation or release.
 */
package com.sonyericsson.video.account;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.draratro.snei.np.android.account.oauth.InsufficientApkCapabilityException;
import com.draratro.snei.np.android.account.oauth.InvalidInstanceException;
import com.draratro.snei.np.android.account.oauth.NpAccountManager;
import com.draratro.snei.np.android.account.oauth.OnExternalSsoEventListener;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.security.SecurityManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class NpAccountManagerWrapper {

    /**
     * Constructor.
     *
     * @param context context
     */
    NpAccountManagerWrapper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("param is null");
        }
        mContext = context;
    }

    /**
     * Register callback.
     *
     * @param listener
     */
    /* package */void registerCallback(Listener listener) {
        // Only one listener is held, so registering again replaces the previous one; notifications
        // read this field once and skip delivery while it is null.
        mListener = listener;
    }

    /**
     * Unregister callback.
     */
    /* package */void unregisterCallback() {
        mListener = null;
    }

    /**
     * @return cached SignInId
     */
    /* package */String getCachedSignInId() {
        return mSignInId;
    }

    /**
     * @return Dob
     */
    /* package */String getCachedDob() {
        return mDob;
    }

    /**
     * @return true if the SignInId and Dob has been already obtained via a signin call,
     *         Note that false is not always indicating that the SignInId is invalid.
     */
    /* package */boolean isCachedSignInId() {
        // Set to true only by GetSignInIdCallback.handleResult, and reset by clearSignInInfo.
        return mIsCachedSignInId;
    }

    /**
     * Do signIn.
     *
     * @param activity
     */
    /* package */void signIn(final Activity activity) {
        // The activity is passed into preparation so that GetNpAccountManagerTask can launch the
        // install intent carried by InsufficientApkCapabilityException when the manager cannot be
        // obtained.
        prepare(new PreparationTaskParallelExecutor.Listener() {
            @Override
            public void onPrepared() {
                execSignIn(activity, mClientSecret, mNpEnv);
            }
        }, activity);
    }

    /**
     * @param isAccountChanged true if account has been changed
     */
    /* package */void getSignInId(final boolean isAccountChanged) {
        // No activity is passed, so a capability failure during preparation only logs and cannot
        // open the install intent.
        prepare(new PreparationTaskParallelExecutor.Listener() {
            @Override
            public void onPrepared() {
                // A fresh silent sign-in runs when the account changed or nothing is cached;
                // otherwise the cached ID and date of birth are reported as SUCCESS without
                // contacting the manager.
                if (isAccountChanged || !mIsCachedSignInId) {
                    // Clearing before the request ensures a failed lookup leaves no stale ID from
                    // the previous account.
                    clearSignInInfo();
                    execGetSignInId(mClientSecret, mNpEnv);
                } else {
                    notifyOnGetSignInInfo(SigninInfo.Error.SUCCESS.toCode(), mSignInId, mDob);
                }

            }
        }, null);
    }

    /**
     * Release instance.
     */
    synchronized void release() {
        // The executor object is released but kept, so a later prepare reuses it rather than
        // rebuilding its task list.
        if (mParallelExecutor != null) {
            mParallelExecutor.release();
        }
        // Clearing is posted to the main looper instead of being done inline, so it is queued
        // behind main-thread work already posted to the handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                clearSignInInfo();
            }
        });
    }

    // ##############################################################################################
    // private implement
    // ##############################################################################################
    private static final String NP_ENV_NP = "np";
    private static final String SERVICE_ENTITY = "urn:service-entity:np";
    private static final String SCOPE = "openid";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private PreparationTaskParallelExecutor mParallelExecutor;
    private volatile String mClientSecret;
    private volatile String mNpEnv;
    private volatile NpAccountManager mAccountManager;
    private Listener mListener;

    private volatile boolean mIsCachedSignInId;
    private volatile String mSignInId;
    private volatile String mDob;

    /**
     * Synchronized so two concurrent callers cannot each create an executor; only the first call
     * builds it and registers the tasks.
     */
    private synchronized void prepare(PreparationTaskParallelExecutor.Listener listener, Activity activity) {
        if (mParallelExecutor == null) {
            mParallelExecutor = new PreparationTaskParallelExecutor(mHandler);
            // The decrypt task is added only if the secret or environment is still empty when the
            // executor is first built; it is not re-queued later.
            if (TextUtils.isEmpty(mClientSecret) || TextUtils.isEmpty(mNpEnv)) {
                mParallelExecutor.addPreparationTask(new DecryptClientSecretAndGetNpEnvTask());
            }
            mParallelExecutor.addPreparationTask(new GetNpAccountManagerTask(activity));
            // The release task disposes the manager and nulls the field, which is why execSignIn
            // and execGetSignInId check mAccountManager for null.
            mParallelExecutor.addReleaseTask(new DisposeNpAccountManagerTask());
        }
        mParallelExecutor.prepare(listener);
    }

    private synchronized void clearSignInInfo() {
        mIsCachedSignInId = false;
        mSignInId = null;
        mDob = null;
    }

    /**
     * For example, with a live environment and Build.TYPE "userdebug" the result is the
     * np_env_red_userdebug string resource. A non-live environment always yields "e1-np". A live
     * environment with any other build type keeps the "np" default.
     */
    private String getNpEnv(boolean isEnvironmentLive) {
        String npEnv = NP_ENV_NP;

        String variant = Build.TYPE.toLowerCase(Locale.ENGLISH);

        if (isEnvironmentLive) {
            if (variant.equals("eng")) {
                npEnv = mContext.getResources().getString(R.string.np_env_red_eng);
            } else if (variant.equals("userdebug")) {
                npEnv = mContext.getResources().getString(R.string.np_env_red_userdebug);
            } else if (variant.equals("user")) {
                npEnv = mContext.getResources().getString(R.string.np_env_red_user);
            }
        } else {
            npEnv = "e1-np";
        }

        // On non-user builds a non-empty debug setting overrides whichever value was chosen above;
        // an empty or null setting leaves it unchanged.
        if (!commercialMode()) {
            String debugEnv = UserSetting.getInstance(mContext).getDebugSetting().getNpEnv();
            npEnv = debugEnv != null && debugEnv.length() > 0 ? debugEnv : npEnv;
        }

        return npEnv;
    }

    private boolean commercialMode() {
        return DeviceProperty.isUserBuild();
    }

    private String parseSignInId(Bundle result) {
        if (result == null) {
            return null;
        }
        return result.getString(AccountManager.KEY_ACCOUNT_NAME);
    }

    private void notifyOnGetSignInInfo(int resultCode, String signInId, String dob) {
        // Copied to a local so a concurrent unregisterCallback between the null check and the call
        // cannot cause a NullPointerException.
        Listener listener = mListener;
        if (listener != null) {
            listener.onGetSignInInfo(resultCode, signInId, dob);
        }
    }

    private void notifyOnSignIn(boolean result) {
        Listener listener = mListener;
        if (listener != null) {
            listener.onSignIn(result);
        }
    }

    /**
     * These options are passed only to the interactive signIn; the silent lookup in
     * execGetSignInId passes null instead.
     */
    private Bundle createExtraBundle() {
        Bundle loginOptions = new Bundle();

        Bundle oaopt = new Bundle();
        oaopt.putString("hidePageElements",
                "SENLogo,noAccountSection,troubleSigningInLink,forgotPasswordLink,nonPCMarketingImage");
        oaopt.putString("renderMode", "mobilePortrait");

        loginOptions.putBundle("3OC", oaopt);

        return loginOptions;
    }

    private void setEnvIfNecessary(String newEnv) {
        // The environment is set only when it differs from the manager's current value, so
        // repeated calls with the same environment leave the manager untouched.
        String env = mAccountManager.getEnv();
        if (!newEnv.equals(env)) {
            mAccountManager.setEnv(newEnv);
        }
    }

    private class DisposeNpAccountManagerTask implements Runnable {
        @Override
        public void run() {
            // Nulling the field after dispose makes later sign-in attempts fail fast with the
            // parameter check rather than use a disposed manager.
            if (mAccountManager != null) {
                mAccountManager.dispose();
                mAccountManager = null;
            }
        }
    }

    private class DecryptClientSecretAndGetNpEnvTask implements Runnable {
        @Override
        public void run() {
            SecurityManager sm = new SecurityManager();
            mClientSecret = sm.decryptToString(mContext,
                    "YOUR_SALT",
                    "YOUR_IVEC");
            // The environment is derived in the same task as the secret, because prepare treats an
            // empty value for either as needing this task.
            mNpEnv = getNpEnv(sm.getEnvironment() == SecurityManager.Environment.LIVE);
        }
    }

    private class GetNpAccountManagerTask implements Runnable {

        private final Activity mActivity;

        /**
         * @param activity null acceptable.
         */
        private GetNpAccountManagerTask(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void run() {
            try {
                // When this throws, mAccountManager stays null, and the subsequent exec call
                // reports failure through its parameter check.
                mAccountManager = NpAccountManager.get(mContext,
                        1, new GetSignInIdTaskListener(), null);
            } catch (InsufficientApkCapabilityException e) {
                Logger.e(e.toString());
                Intent marketApp = e.getIntent();
                // The install intent is started only when an activity was supplied, which happens
                // only on the signIn path; any launch failure is logged and swallowed.
                if (mActivity != null && marketApp != null) {
                    try {
                        mActivity.startActivity(marketApp);
                    } catch (Exception ee) {
                        Logger.e(ee.toString());
                    }
                }
            }
        }
    }

    private class GetSignInIdTaskListener implements OnExternalSsoEventListener {

        @Override
        public void onExternalSsoEvent(NpAccountManager.SsoEventType eventType, Bundle extras) {
            // Other event types are ignored; on sign-out or invalidation the cache is cleared and
            // listeners get SUCCESS with null ID and null date of birth.
            if (eventType == NpAccountManager.SsoEventType.ACCOUNT_SIGNED_OUT
                    || eventType == NpAccountManager.SsoEventType.INSTANCE_INVALIDATED) {
                clearSignInInfo();
                notifyOnGetSignInInfo(SigninInfo.Error.SUCCESS.toCode(), mSignInId, mDob);
            }
        }
    }

    private void execGetSignInId(String clientSecret, String npEnv) {
        // Any missing input is reported as ERROR_UNKNOWN with null values, so the listener is
        // always called back on this path.
        if (mAccountManager == null
                || TextUtils.isEmpty(clientSecret) || TextUtils.isEmpty(npEnv)) {
            Logger.e("parameter is null");
            notifyOnGetSignInInfo(SigninInfo.Error.ERROR_UNKNOWN.toCode(), null, null);
            return;
        }

        // set npEnv
        setEnvIfNecessary(npEnv);

        try {
            // sign-in without UI, as no activity is given.
            mAccountManager.signIn(false, null,
                    "YOUR_CLIENT_ID", clientSecret, SCOPE,
                    "com.sonyericsson.video.npam://callback", SERVICE_ENTITY, null,
                    new GetSignInIdCallback(), null);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e.toString());
            notifyOnGetSignInInfo(SigninInfo.Error.ERROR_UNKNOWN.toCode(), null, null);
        } catch (InvalidInstanceException e) {
            Logger.e(e.toString());
            notifyOnGetSignInInfo(SigninInfo.Error.ERROR_UNKNOWN.toCode(), null, null);
        }
    }

    private class GetSignInIdCallback implements AccountManagerCallback<Bundle> {

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            Bundle result = null;
            try {
                // If getResult throws, result remains null and the finally block routes it to
                // handleError.
                result = future.getResult();
            } catch (OperationCanceledException e) {
                Logger.e(e.toString());
            } catch (IOException e) {
                Logger.e(e.toString());
            } catch (AuthenticatorException e) {
                Logger.e(e.toString());
            } finally {
                if (isError(result)) {
                    handleError(result);
                } else {
                    handleResult(result);
                }
            }

        }

        /**
         * A null bundle counts as an error. A true KEY_BOOLEAN_RESULT means success. Otherwise
         * success depends only on the reason code stored under the "9qz" key equalling the
         * specific constant compared below.
         */
        private boolean isError(Bundle result) {
            boolean isError = true;
            if (result != null) {
                boolean previousSignIn =
                        result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                if (previousSignIn) {
                    isError = false;
                } else {
                    int reasonCode = result
                            .getInt("9qz");
                    isError = (reasonCode == -2131755004)
                            ? false : true;
                }
            }
            return isError;
        }

        /**
         * The three fields are assigned together under the outer instance lock so they match
         * clearSignInInfo, which holds the same lock; the listener is notified outside it.
         */
        private void handleResult(Bundle result) {
            String signInId = parseSignInId(result);
            String dob = parseDob(result);
            // The lock is on the outer wrapper instance, not on the callback, because
            // clearSignInInfo synchronizes on the wrapper.
            synchronized (NpAccountManagerWrapper.this) {
                mSignInId = signInId;
                mDob = dob;
                mIsCachedSignInId = true;
            }
            notifyOnGetSignInInfo(SigninInfo.Error.SUCCESS.toCode(), signInId, dob);
        }

        private void handleError(Bundle result) {
            // The reason code is only logged; every error reaches the listener as ERROR_UNKNOWN
            // with null values.
            if (result != null) {
                int reasonCode = result
                        .getInt("9qz");
                Logger.e("NPAM signIn ReasonCode: " + reasonCode);
            }
            notifyOnGetSignInInfo(SigninInfo.Error.ERROR_UNKNOWN.toCode(), null, null);
        }
    }

    private void execSignIn(Activity activity, String clientSecret, String npEnv) {
        // Unlike the silent lookup, the interactive path also requires an activity and reports
        // false if it is missing.
        if (mAccountManager == null || activity == null
                || TextUtils.isEmpty(clientSecret) || TextUtils.isEmpty(npEnv)) {
            Logger.e("parameter is null");
            notifyOnSignIn(false);
            return;
        }

        // set npEnv
        setEnvIfNecessary(npEnv);

        try {
            mAccountManager.signIn(false, activity,
                    "YOUR_CLIENT_ID", clientSecret, SCOPE,
                    "com.sonyericsson.video.npam://callback", SERVICE_ENTITY, createExtraBundle(),
                    new SignInCallback(), null);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e.toString());
            notifyOnSignIn(false);
        } catch (InvalidInstanceException e) {
            Logger.e(e.toString());
            notifyOnSignIn(false);
        }
    }

    private class SignInCallback implements AccountManagerCallback<Bundle> {

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            // Starts false so that a null bundle, an IOException or an AuthenticatorException all
            // end in notifyOnSignIn(false) at the bottom.
            boolean result = false;
            try {
                Bundle bundle = future.getResult();
                if (bundle != null) {
                    result = bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                    // A true result notifies immediately and returns, skipping the final notify
                    // call so the listener is not called twice.
                    if (result) {
                        notifyOnSignIn(result);
                        return;
                    }
                }
            } catch (OperationCanceledException e) {
                notifyOnSignIn(true);
                return;
            } catch (IOException e) {
                Logger.e(e.toString());
            } catch (AuthenticatorException e) {
                Logger.e(e.toString());
            }
            notifyOnSignIn(result);
        }
    }

    /**
     * Reads a dot-separated token from the "V4e" key and decodes its middle segment with URL-safe
     * Base64 into UTF-8 JSON, then returns its "dob" string. For example, "h.p.s" splits into
     * three fields and "p" is decoded, while "h.p" has only two fields and yields null. Any decode
     * or JSON failure is logged and also yields null.
     */
    private String parseDob(Bundle result) {
        String dob = null;
        if (result != null) {
            String idTokenRaw = result.getString("V4e");
            if (!TextUtils.isEmpty(idTokenRaw)) {
                String[] idTokenFields = idTokenRaw.split("\\.");
                String idTokenPayload = null;
                // At least three segments are required, so the middle segment exists only when
                // there are three or more parts.
                if (idTokenFields.length > 2) {
                    if (idTokenFields[1] != null) {
                        try {
                            byte[] decoded = Base64.decode(idTokenFields[1], Base64.URL_SAFE);
                            idTokenPayload = new String(decoded, "UTF-8");
                        } catch (IllegalArgumentException e) {
                            Logger.e("id token illegal format");
                        } catch (UnsupportedEncodingException e) {
                            Logger.e("id token illegal format");
                        }
                    }
                }
                if (idTokenPayload != null) {
                    try {
                        JSONObject idTokenData = new JSONObject(idTokenPayload);
                        // getString throws JSONException when "dob" is absent, which is caught
                        // below and leaves dob null.
                        dob = idTokenData.getString("dob");
                    } catch (JSONException e) {
                        Logger.e("id token illegal format");
                    }
                }
            }
        }
        return dob;
    }

    /**
     * Needs at least three elements; it decodes and logs the first two with DEFAULT Base64, then
     * reads "age" and "dob" from the second one.
     */
    private void dump(String[] idToken) {
        if (idToken == null || 2 >= idToken.length) {
            return;
        }
        String[] jsonString = new String[2];
        byte[] data;
        for (int i = 0; 2 > i; i++) {
            data = Base64.decode(idToken[i], Base64.DEFAULT);
            try {
                jsonString[i] = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                Logger.e(uee.toString());
            }
            Logger.d("decoded id token : " + jsonString[i]);
        }

        try {
            JSONObject jsonObj;
            // If UTF-8 conversion failed above, jsonString[1] is null here.
            jsonObj = new JSONObject(jsonString[1]);
            Logger.d(jsonObj.getString("age"));
            Logger.d(jsonObj.getString("dob"));
        } catch (JSONException e) {
            Logger.e("Illegal format");
        }
    }

    /**
     * Implementations receive either a result code with the sign-in ID and date of birth from
     * getSignInId or a sign-out event, or a boolean from signIn.
     */
    public interface Listener {

        void onGetSignInInfo(int resultCode, String signInId, String dob);

        void onSignIn(boolean signedIn);
    }
}
