package com.sonyericsson.video.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.Toast;

import com.sonyericsson.video.R;

/**
 * A {@link BroadcastReceiver} to listen to device
 * {@link Intent#ACTION_SHUTDOWN}.
 */
public class ShutdownBroadcastReceiver extends BroadcastReceiver {

    private final Activity mActivity;
    /**
     * Lets unregister be a no-op when not registered, so it can be called repeatedly.
     */
    private boolean mIsRegistered;
    private boolean mFragmentTransactionAllowed;

    /**
     * Creates a new instance of this class.
     *
     * @param activity the Activity
     */
    public ShutdownBroadcastReceiver(final Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity is null");
        }
        mActivity = activity;
        mFragmentTransactionAllowed = true;
    }

    /**
     * Sets whether Fragment related transaction is allowed or not.
     *
     * @param isAllowed true when Fragment transaction is allowed, false else.
     */
    public void setFragmentTransactionAllowed(final boolean isAllowed) {
        mFragmentTransactionAllowed = isAllowed;
    }

    /**
     * Start listening.
     */
    public void register() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        mActivity.registerReceiver(this, intentFilter);
        mIsRegistered = true;
    }

    /**
     * Stop listening.
     */
    public void unregister() {
        if (mIsRegistered) {
            mActivity.unregisterReceiver(this);
            mIsRegistered = false;
        }
    }

    /**
     * Checking intent and popup Toast message.
     *
     * {@inheritDoc}
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
            // The toast is shown only when fragment transactions are allowed. The activity
            // finishes in either case.
            if (mFragmentTransactionAllowed) {
                int res;
                // The message depends on whether the primary external storage is removable.
                if (Environment.isExternalStorageRemovable()) {
                    res = R.string.no_memory_card;
                } else {
                    res = R.string.no_usb_storage;
                }
                Toast.makeText(mActivity.getApplicationContext(),
                        mActivity.getResources().getString(res), Toast.LENGTH_LONG).show();
            }
            mActivity.finish();
        }
    }

}
