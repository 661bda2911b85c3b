/*
 * Starts an AccountInfoSynchronizer for an activity as soon as it is built, and forwards only its
 * sign-in type changes to one AccountInfoMonitorListener. Changes to the sign-in id and dob are
 * ignored. destroy() detaches and stops the synchronizer, after which the monitor reports a
 * sign-in type of -1.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;

/**
 * Checks and keep the account information.
 */
class AccountInfoMonitor {
    private AccountInfoSynchronizer mAccountInfoSynchronizer;
    private final AccountInfoMonitorListener mListener;

    @SuppressWarnings("javadoc")
    AccountInfoMonitor(Activity activity, AccountInfoMonitorListener listener) {
        if (activity == null || listener == null) {
            throw new IllegalArgumentException("Param is null");
        }

        mListener = listener;

        mAccountInfoSynchronizer = new AccountInfoSynchronizer();
        mAccountInfoSynchronizer.setListener(mAccountInfoChangeListener);
        mAccountInfoSynchronizer.start(activity);
    }

    int getSignInType() {
        // Returns -1 once destroy() has cleared the synchronizer; otherwise it asks the
        // synchronizer.
        return mAccountInfoSynchronizer == null ? -1 : mAccountInfoSynchronizer.getSigninType();
    }

    void destroy() {
        // Detaches the listener, stops the synchronizer, then nulls it. A second call to destroy
        // finds null and does nothing.
        if (mAccountInfoSynchronizer != null) {
            mAccountInfoSynchronizer.setListener(null);
            mAccountInfoSynchronizer.stop();
            mAccountInfoSynchronizer = null;
        }
    }

    /**
     * Instance initializers run before the constructor body, so this field is already set when the
     * constructor passes it to setListener.
     */
    private final AccountInfoSynchronizer.OnChangeListener mAccountInfoChangeListener =
            new AccountInfoSynchronizer.OnChangeListener() {

        @Override
        public void onSigninTypeChange(int signinType) {
            mListener.onSignInTypeChange(signinType);
        }

        // Id and dob changes are deliberately dropped; the monitor's listener only takes the
        // sign-in type.
        @Override
        public void onSigninIdChange(String signinId) {
        }

        @Override
        public void onDobChange(String dob) {
        }
    };

    /**
     * AccountInfoMonitorListener.
     */
    interface AccountInfoMonitorListener {
        /**
         * Called when the user login state changes.
         *
         * @param signInType The current sign in type.
         */
        void onSignInTypeChange(int signInType);
    }
}
