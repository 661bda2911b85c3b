/*
 * Registers a broadcast receiver for five download-control intent actions and turns each received
 * action into a suspend or resume call on the listener set through the parent class. Calls to init
 * and destroy bracket the registration. Download progress suspends observation, a download error
 * resumes it with a delayed load, and completion, cancellation or deletion resume it with an
 * immediate load.
 */
package com.sonyericsson.video.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * OdekakeVideoCursorObserverController is a sub class of ObserverController class.
 * It watches intents.
 */
public class OdekakeVideoCursorObserverController extends ObserverController {
    private final Context mContext;
    /**
     * Tracks whether the receiver is registered, so that repeated init calls register it only once
     * and destroy unregisters only after a registration; unregistering a receiver that is not
     * registered would throw.
     */
    private boolean mRegistered;

    /**
     * Constructor.
     * @param context A Context object.
     */
    public OdekakeVideoCursorObserverController(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }
        mContext = context;
    }

    /**
     * Created once per controller, so destroy unregisters the same instance that init registered.
     */
    private final BroadcastReceiver mDtcpIpIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            handleIntent(intent);
        }

    };

    @Override
    protected void init() {
        // After destroy clears the flag, a later init registers the receiver again, which supports
        // restarting observation.
        if (!mRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_PROGRESS");
            filter.addAction("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_COMPLETED");
            filter.addAction("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_ERROR");
            filter.addAction("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_CANCELED");
            filter.addAction("com.sonyericsson.dtcpctrl.intent.action.CONTENT_DELETED");
            mContext.registerReceiver(mDtcpIpIntentReceiver, filter);
            mRegistered = true;
        }
    }

    @Override
    protected void destroy() {
        if (mRegistered) {
            mContext.unregisterReceiver(mDtcpIpIntentReceiver);
            mRegistered = false;
        }
    }

    /**
     * A null intent or an action outside the registered five is ignored.
     */
    private void handleIntent(final Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_PROGRESS"
                .equals(action)) {
                // Until setListener has been called the listener is null, and the intent has no
                // effect.
                ObservationListener listener = getListener();
                if (listener != null) {
                    listener.onSuspendObservation();
                }
            } else if ("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_ERROR"
                .equals(action)) {
                ObservationListener listener = getListener();
                if (listener != null) {
                    listener.onResumeObservation(false);
                }
            } else if ("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_COMPLETED"
                .equals(action)
                || "com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_CANCELED"
                    .equals(action)
                || "com.sonyericsson.dtcpctrl.intent.action.CONTENT_DELETED"
                    .equals(action)) {
                ObservationListener listener = getListener();
                if (listener != null) {
                    listener.onResumeObservation(true);
                }
            }
        }
    }

}
