/*
 * Registers itself for the account manager's login-accounts-changed broadcast in init and passes
 * each broadcast on to the listener given there. destroy unregisters it and drops the listener.
 */
package com.sonyericsson.video.account;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the device's accounts change.
 */
class AccountChangeReceiver extends BroadcastReceiver {

    interface Listener {
        void onChanged();
    }

    private Listener mListener;

    void init(Context context, Listener listener) {
        mListener = listener;
        context.registerReceiver(this, new IntentFilter(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
    }

    void destroy(Context context) {
        context.unregisterReceiver(this);
        mListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Copied into a local so the null check and the call see the same value.
        Listener listener = mListener;
        if (listener != null) {
            listener.onChanged();
        }
    }
}
