package com.sonyericsson.video.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.sonyericsson.video.playanywhere.PlayAnywhereUtils;

/**
 * A Handler object on the UIThread that handle messages from the PlayAnywhere Inbuilt service.
 * This class is only intended for internal use.
 */
final class PlayAnywhereCallbackHandler
    extends Handler implements PlayAnywhereUtils.PlayAnywhereCallbacks {

    /**
     * The only message this handler sends itself.
     */
    private static final int MSG_HQ_PUSH_AVAILABLE = 0;

    private Listener mListener;

    /**
     * Construction.
     *
     * @param looper the Looper object for the UIThread.
     * @param listener the Listener object.
     */
    PlayAnywhereCallbackHandler(final Looper looper, final Listener listener) {
        super(looper);
        mListener = listener;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case MSG_HQ_PUSH_AVAILABLE:
                // After setListener(null), messages still queued are dropped.
                if (mListener != null) {
                    boolean available = msg.arg1 == 1;
                    mListener.onHqPushAvailable(available);
                }
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

    @Override
    public void onHqPushAvailable(final boolean available, final Uri videoUri,
            final int playPosition) throws RemoteException {
        // Posting moves the listener call onto this handler's looper. arg1 carries the flag as 1
        // or 0; the uri and position are dropped.
        obtainMessage(MSG_HQ_PUSH_AVAILABLE, available ? 1 : 0, 0).sendToTarget();
    }

    @Override
    public void onDeviceFound(final boolean currentDeviceUsedinThroughput)
            throws RemoteException {
        //Currently not used.
    }

    @Override
    public void onDeviceConnection(final int newConnectionStatus, final int newPlayerStatus,
            final boolean BWCompliant) throws RemoteException {
        // Not used Here
    }

    /**
     * Set the listener.
     *
     * @param listener Listener object.
     */
    void setListener(final Listener listener) {
        mListener = listener;
    }

    /**
     * A listener to listen on the PlayAnywhere inbuilt service status.
     */
    interface Listener {

        /**
         * ThroughPut is available or not.
         * @param hqPushAvailable Returns true if it is possible to HQ push.
         */
        void onHqPushAvailable(boolean hqPushAvailable);
    }
}
