/*
 * Delivers download status events to registered DownloadStatusListeners on the main thread. Any
 * thread may call a send method, which queues a message carrying the DownloadInfo; handleMessage,
 * running on the main looper, picks the notify method by message code. Each notify copies the
 * synchronized listener list into a reusable buffer before iterating, so a listener can add or
 * remove listeners during a callback without disturbing the loop. destroy clears the listeners and
 * drops queued started, progress, completed and failed messages.
 */
package com.sonyericsson.video.vu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/* package */class DownloadStatusSender extends Handler {

    /**
     * Message codes carried in msg.what; each must stay distinct so handleMessage picks the right
     * notify method. Failure uses -1.
     */
    private static final int MSG_DOWNLOAD_STARTED = 0;

    private static final int MSG_PROGRESS_UPDATED = 1;

    private static final int MSG_DOWNLOAD_COMPLETED = 2;

    private static final int MSG_DOWNLOAD_FAILED = -1;

    private static final int MSG_DOWNLOAD_CANCELED = 3;

    /**
     * Shared across threads; every access goes through its synchronized methods.
     */
    private final SynchronizedListeners mSyncListeners = new SynchronizedListeners();

    /**
     * Snapshot buffer used only by the notify methods on the main thread. It is refilled before
     * each dispatch, so a removal made during a callback takes effect from the next event.
     */
    private final List<DownloadStatusListener> mListeners =
            new ArrayList<DownloadStatusListener>();

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread calls
     * a send method.
     */
    DownloadStatusSender() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DOWNLOAD_FAILED:
                notifyError((DownloadInfo)msg.obj);
                break;
            case MSG_DOWNLOAD_STARTED:
                notifyStarted((DownloadInfo)msg.obj);
                break;
            case MSG_PROGRESS_UPDATED:
                notifyProgressChange((DownloadInfo)msg.obj);
                break;
            case MSG_DOWNLOAD_COMPLETED:
                notifyComplete((DownloadInfo)msg.obj);
                break;
            case MSG_DOWNLOAD_CANCELED:
                notifyCancel((DownloadInfo)msg.obj);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

    /**
     * Adding the same listener twice keeps one entry, so it receives each event once.
     */
    void addListener(DownloadStatusListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("DownloadStatusListener not allowed to be null.");
        }
        mSyncListeners.add(listener);
    }

    void removeListener(DownloadStatusListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("DownloadStatusListener not allowed to be null.");
        }
        mSyncListeners.remove(listener);
    }

    void destroy() {
        mSyncListeners.clear();
        removeMessages(MSG_DOWNLOAD_STARTED);
        removeMessages(MSG_PROGRESS_UPDATED);
        removeMessages(MSG_DOWNLOAD_COMPLETED);
        removeMessages(MSG_DOWNLOAD_FAILED);
    }

    private void notifyStarted(DownloadInfo info) {
        // The list is copied under the lock and iterated outside it, so listener code never runs
        // while the lock is held.
        mSyncListeners.getAll(mListeners);
        for (DownloadStatusListener listener : mListeners) {
            listener.onStarted(info);
        }
    }

    private void notifyProgressChange(DownloadInfo info) {
        mSyncListeners.getAll(mListeners);
        for (DownloadStatusListener listener : mListeners) {
            listener.onProgressChanged(info);
        }
    }

    private void notifyComplete(DownloadInfo info) {
        mSyncListeners.getAll(mListeners);
        for (DownloadStatusListener listener : mListeners) {
            // Each listener gets its own result of copyFrom instead of the shared info object that
            // the other notify methods pass.
            listener.onCompleted(info.copyFrom());
        }
    }

    private void notifyError(DownloadInfo info) {
        mSyncListeners.getAll(mListeners);
        for (DownloadStatusListener listener : mListeners) {
            listener.onFailed(info);
        }
    }

    private void notifyCancel(DownloadInfo info) {
        mSyncListeners.getAll(mListeners);
        for (DownloadStatusListener listener : mListeners) {
            listener.onCanceled(info);
        }
    }

    /**
     * The info object goes into the message by reference, so changes the caller makes before
     * dispatch are what listeners see.
     */
    void sendDownloadStarted(DownloadInfo info) {
        Message msg = obtainMessage(MSG_DOWNLOAD_STARTED, info);
        sendMessage(msg);
    }

    void sendProgressUpdated(DownloadInfo info) {
        Message msg = obtainMessage(MSG_PROGRESS_UPDATED, info);
        sendMessage(msg);
    }

    void sendDownloadCompleted(DownloadInfo info) {
        Message msg = obtainMessage(MSG_DOWNLOAD_COMPLETED, info);
        sendMessage(msg);
    }

    void sendDownloadFailed(DownloadInfo info) {
        Message msg = obtainMessage(MSG_DOWNLOAD_FAILED, info);
        sendMessage(msg);
    }

    void sendDownloadCanceled(DownloadInfo info) {
        Message msg = obtainMessage(MSG_DOWNLOAD_CANCELED, info);
        sendMessage(msg);
    }

    private static class SynchronizedListeners {

        private final List<DownloadStatusListener> mList =
                new ArrayList<DownloadStatusListener>();

        private SynchronizedListeners() {
        }

        /**
         * contains uses equals, so a listener equal to one already present is skipped.
         */
        private synchronized void add(DownloadStatusListener listener) {
            if (!mList.contains(listener)) {
                mList.add(listener);
            }
        }

        private synchronized void remove(DownloadStatusListener listener) {
            mList.remove(listener);
        }

        private synchronized void clear() {
            mList.clear();
        }

        /**
         * Clears the caller's list first, so it ends up holding exactly the current listeners in
         * insertion order.
         */
        private synchronized void getAll(
                List<DownloadStatusListener> list) {
            list.clear();
            list.addAll(mList);
        }
    }

}
