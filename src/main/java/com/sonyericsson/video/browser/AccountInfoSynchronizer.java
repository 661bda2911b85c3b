/*
 * Keeps the sign-in type, sign-in id and date of birth in step between an account accessor, an
 * optional OnChangeListener and the browser provider's account-info URI. start() creates the
 * accessor and a network monitor, and stop() tears both down. Account change events push all three
 * values at once. Each time the network reports connected, the three values are queried
 * separately. Every provider write runs on its own background AsyncTask.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.sonyericsson.video.account.AccountAccessorFactory;
import com.sonyericsson.video.account.AccountListener;
import com.sonyericsson.video.account.IAccountAccessor;
import com.sonyericsson.video.account.OnGetDobCallback;
import com.sonyericsson.video.account.OnGetSigninIdCallback;
import com.sonyericsson.video.account.OnGetSigninTypeCallback;
import com.sonyericsson.video.account.SigninInfo;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.common.ConnectedManagerWrapper;

/**
 * Syncronizes account info.
 *
 */
final class AccountInfoSynchronizer {
    private IAccountAccessor mAccessor;
    private Activity mActivity;
    private OnChangeListener mListener;
    /**
     * -1 until a login change or a successful sign-in type query sets it.
     */
    private int mSigninType = -1;
    private ConnectedManagerWrapper mConnectedManager;

    private final ConnectedManagerWrapper.Listener mConnectedManagerListener =
            new ConnectedManagerWrapper.Listener() {

        @Override
        public void onNetworkConnectionChanged() {
            // Re-queries only when the change leaves the network connected.
            if ((mConnectedManager != null) && mConnectedManager.isNetworkConnected()) {
                getSigninStatus();
            }
        }

        @Override
        public void onWifiDirectConnectionChanged(boolean connected) {
            //do nothing
        }
    };

    private final AccountListener mAccountListener = new AccountListener() {

        @Override
        public void onChange(boolean login, int signinType, String signinId, String dob) {
            // The listener hears every change, logged in or not. mSigninType and the provider are
            // updated only on login.
            if (mListener != null) {
                mListener.onSigninTypeChange(signinType);
                mListener.onSigninIdChange(signinId);
                mListener.onDobChange(dob);
            }
            if (login) {
                mSigninType = signinType;
                ContentValues values = new ContentValues();
                values.put("signin_type", signinType);
                values.put("signin_id", signinId);
                values.put("dob", dob);
                updateSigninStatus(values);
            }
        }
    };

    /**
     * If the factory returns no accessor, nothing starts and mActivity stays null, so later
     * provider writes are skipped.
     */
    void start(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is not allowed to be null.");
        }
        mAccessor = AccountAccessorFactory.create(activity);
        if (mAccessor != null) {
            mAccessor.init();
            mAccessor.addAccountListener(mAccountListener);

            mActivity = activity;
            mConnectedManager = new ConnectedManagerWrapper(mActivity);
            mConnectedManager.startNetworkMonitor(mConnectedManagerListener);
        }
    }

    /**
     * Every field is nulled after teardown, so calling stop() twice or before start() does
     * nothing.
     */
    void stop() {
        if (mConnectedManager != null) {
            mConnectedManager.stopNetworkMonitor();
            mConnectedManager = null;
        }
        if (mAccessor != null) {
            mAccessor.removeAccountListener(mAccountListener);
            mAccessor.destroy();
            mAccessor = null;
        }
        mActivity = null;
    }

    void setListener(OnChangeListener listener) {
        mListener = listener;
    }

    int getSigninType() {
        return mSigninType;
    }

    /**
     * The ContentResolver is taken on the calling thread, and each call starts a separate task
     * writing just the given values.
     */
    private void updateSigninStatus(final ContentValues values) {
        if (mActivity != null) {
            final ContentResolver resolver = mActivity.getContentResolver();
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    if (resolver != null) {
                        resolver.update(BrowserUris.getAccountInfoUri(), values, null, null);
                    }
                    return null;
                }

            }.execute();
        }
    }

    /**
     * Three independent queries are made, and each callback writes only its own column. A result
     * other than SUCCESS is dropped without notifying anyone.
     */
    private void getSigninStatus() {
        if (mAccessor != null) {
            mAccessor.getSigninType(new OnGetSigninTypeCallback() {

                @Override
                public void onGetSigninType(int result, int signinType) {
                    if (SigninInfo.Error.fromCode(result) == SigninInfo.Error.SUCCESS) {
                        mSigninType = signinType;
                        if (mListener != null) {
                            mListener.onSigninTypeChange(signinType);
                        }
                        ContentValues values = new ContentValues();
                        values.put("signin_type", signinType);
                        updateSigninStatus(values);
                    }
                }

            });
            mAccessor.getSigninId(new OnGetSigninIdCallback() {

                @Override
                public void onGetSigninId(int result, String signinId) {
                    if (SigninInfo.Error.fromCode(result) == SigninInfo.Error.SUCCESS) {
                        if (mListener != null) {
                            mListener.onSigninIdChange(signinId);
                        }
                        ContentValues values = new ContentValues();
                        values.put("signin_id", signinId);
                        updateSigninStatus(values);
                    }
                }

            });
            mAccessor.getDob(new OnGetDobCallback() {

                @Override
                public void onGetDob(int result, String dob) {
                    if (SigninInfo.Error.fromCode(result) == SigninInfo.Error.SUCCESS) {
                        if (mListener != null) {
                            mListener.onDobChange(dob);
                        }
                        ContentValues values = new ContentValues();
                        values.put("dob", dob);
                        updateSigninStatus(values);
                    }
                }

            });
        }
    }

    interface OnChangeListener {
        void onSigninTypeChange(int signinType);

        void onSigninIdChange(String signinId);

        void onDobChange(String dob);
    }

}
