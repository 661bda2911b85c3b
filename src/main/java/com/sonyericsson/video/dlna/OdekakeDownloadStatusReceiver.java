package com.sonyericsson.video.dlna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

/**
 *  Intent Receiver for Odekake download status
 *
 *  <pre>
 *  A status of download is notified to video application.
 *  However, a status of download application is unknown.
 *  Therefore, initial status setting of download file and
 *  timeout processing are necessary during download request.
 *  </pre>
 */
class OdekakeDownloadStatusReceiver extends BroadcastReceiver {
    /** timeout value */
    private static final int TIMEOUT_MILLISECONDS = 10000;

    /**
     * a Receiver that status changes are notified to.
     */
    private OnReceiveListener mListener;

    /**
     * unreceived timeout set
     */
    private final Set<String> mTimeoutSet = new HashSet<String>();

    /**
     * a Handler to manage timeout processing
     */
    private final Handler mHandler = new Handler();

    /**
     * Returns intent filter.
     *
     * @return intent filter.
     */
    IntentFilter getIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_QUEUE_CHANGED");
        intentFilter.addAction("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_PROGRESS");
        intentFilter.addAction("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_COMPLETED");
        intentFilter.addAction("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_ERROR");
        intentFilter.addAction("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_CANCELED");
        return intentFilter;
    }

    /**
     * Set listener.
     *
     * @param listener listener to listen to download changes.
     */
    void setListener(final OnReceiveListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        // This action is not in getIntentFilter, so it arrives only if the receiver is registered
        // for it or invoked with it separately.
        if ("com.sonyericsson.video.dlna.action.DTCP_IP_RESTART_DOWNLOAD".equals(action)) {
            onSentRequest(intent);
        } else if ("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_QUEUE_CHANGED".equals(action)) {
            notifyOnStarted(intent);
        } else if ("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_PROGRESS".equals(action)) {
            notifyOnProgress(intent);
        } else if ("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_COMPLETED".equals(action)) {
            notifyOnCompleted(intent);
        } else if ("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_ERROR".equals(action)) {
            notifyOnError(intent);
        } else if ("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_CANCELED".equals(action)) {
            notifyOnCanceled(intent);
        }
    }

    /**
     * <pre>
     *  This method is called when download request.
     *  Notify listener of start of download.
     *  Timeout processing is done.
     *  </pre>
     *
     * @param intent intent value of the broadcast.
     */
    private void onSentRequest(final Intent intent) {
        // The listener is captured here, so the timeout reports to the listener set at request
        // time even if setListener changes it later. With no listener, no timeout is recorded at
        // all.
        final OnReceiveListener listener = mListener;
        if (listener != null) {
            final String uri = intent.getStringExtra("uri");
            // The uri is recorded before posting, so the runnable can tell whether any status
            // arrived within 10 s. A missing extra gives null, which the set stores like any other
            // key. mTimeoutSet is an unsynchronized HashSet touched from onReceive and from
            // mHandler, so both must run on the same looper thread.
            mTimeoutSet.add(uri);
            // The runnable is never removed; it just finds the uri gone once a status has arrived.
            // Two requests for the same uri with no status fire onError twice.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // No status arrived for the request in time
                    if (mTimeoutSet.contains(uri)) {
                        // Reports the same error kind 3 that notifyOnError uses when the broadcast
                        // carries no error_kind extra.
                        listener.onError(uri, 3);
                    }
                }
            }, TIMEOUT_MILLISECONDS);
            // onStarted is sent at request time. notifyOnStarted therefore skips the queue-changed
            // broadcast for a uri still awaiting its first status.
            listener.onStarted(uri);
        }
    }

    /**
     * Notify listener of start of download, unless it was already
     * notified when the download was requested.
     *
     * @param intent intent value of the broadcast.
     */
    private void notifyOnStarted(final Intent intent) {
        if (mListener != null) {
            final String uri = intent.getStringExtra("uri");
            // remove() returns true only when the request path already sent onStarted. This
            // prevents a second start notification for the same download.
            if (!mTimeoutSet.remove(uri)) {
                mListener.onStarted(uri);
            }
        }
    }

    /**
     * Notify listener on download has progress.
     *
     * @param intent intent value of the broadcast.
     */
    private void notifyOnProgress(final Intent intent) {
        if (mListener != null) {
            final String uri = intent.getStringExtra("uri");
            final long downloadedSize =
                    intent.getLongExtra("written_size", 0);
            // Any status clears the pending timeout for that uri, including progress, completion,
            // error and cancel.
            mTimeoutSet.remove(uri);
            mListener.onProgress(uri, downloadedSize);
        }
    }

    /**
     * Notify listener on download has completed.
     *
     * @param intent intent value of the broadcast.
     */
    private void notifyOnCompleted(final Intent intent) {
        if (mListener != null) {
            final String uri = intent.getStringExtra("uri");
            mTimeoutSet.remove(uri);
            mListener.onCompleted(uri);
        }
    }

    /**
     * Notify listener on error has occurred to download.
     *
     * @param intent intent value of the broadcast.
     */
    private void notifyOnError(final Intent intent) {
        if (mListener != null) {
            final String uri = intent.getStringExtra("uri");
            final int error = intent.getIntExtra("error_kind", 3);
            mTimeoutSet.remove(uri);
            mListener.onError(uri, error);
        }
    }

    /**
     * Notify listener on download is canceled.
     *
     * @param intent intent value of the broadcast.
     */
    private void notifyOnCanceled(final Intent intent) {
        if (mListener != null) {
            final String uri = intent.getStringExtra("uri");
            final boolean result = intent.getBooleanExtra(
                    "cancel_result", true);
            mTimeoutSet.remove(uri);
            mListener.onCanceled(uri, result);
        }
    }

    /**
     * Listener for download status changes.
     */
    interface OnReceiveListener {

        /**
         * Notification that the download is started.
         *
         * @param uri URI of Intent
         */
        void onStarted(String uri);

        /**
         * Notification that the download has progress.
         *
         * @param uri URI of Intent
         * @param size Written size of Intent
         */
        void onProgress(String uri, long size);

        /**
         * Notification that the download has completed.
         *
         * @param uri URI of Intent
         */
        void onCompleted(String uri);

        /**
         * Notification that an error has occured for the download.
         *
         * @param uri URI of Intent
         * @param errorKind Error kind to occurred Intent
         */
        void onError(String uri, int errorKind);

        /**
         * Notifies that the download has been cancelled.
         *
         * @param uri URI of Intent
         * @param cancelResult Cancel result of Intent
         */
        void onCanceled(String uri, boolean cancelResult);
    }
}
