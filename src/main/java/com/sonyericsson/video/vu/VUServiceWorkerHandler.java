/*
 * Runs plugin tasks on a worker looper only while a service connection is up, blocking that looper
 * thread on a semaphore until one arrives. Connection callbacks write the holder and state flags
 * under the handler's monitor; handleMessage snapshots them, tears down the account and download
 * managers after a disconnection, rebuilds them lazily once connected, then runs the task.
 * Download status broadcasts become DownloadStatusUpdateTask messages on the same queue, so they
 * run in order with other tasks. destroy unregisters the receiver, drops queued tasks, marks
 * destruction and wakes the thread, which reports completion on the main looper.
 */
package com.sonyericsson.video.vu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draratro.snei.vu.vuplugin.IVUService;
import com.draratro.snei.vu.vuplugin.downloadmanager.IDLMgr;
import com.sonyericsson.video.common.Logger;

import java.util.concurrent.Semaphore;

public class VUServiceWorkerHandler extends Handler implements
        VUServiceConnectionHandler.Listener, DownloadStatusReceiver.OnReceiveListener {

    private static final int MESSAGE_TASK = 1;
    /**
     * Carries no work; it only makes the looper run handleMessage so teardown or destruction is
     * processed.
     */
    private static final int MESSAGE_DISCONNECT = 2;

    interface OnDestroyedListener {

        void onDestroyed();
    }

    private final Context mContext;
    /**
     * The two managers are created, used and destroyed only inside handleMessage on the worker
     * thread.
     */
    private AccountManager mAccountManager;
    private DownloadManager mDownloadManager;
    /**
     * Starts with zero permits; each release from onServiceConnected or destroy lets a blocked
     * handleMessage re-read the shared state, and a spare permit only costs one extra pass through
     * the loop.
     */
    private final Semaphore mSemaphore;
    /**
     * mIsRunning, mIsDisconnected, mServiceHolder and mIsDestroy are read and written only while
     * holding this handler's monitor.
     */
    private boolean mIsRunning;
    private boolean mIsDisconnected;
    private VUServiceHolder mServiceHolder;
    private boolean mIsDestroy;
    private OnDestroyedListener mDestroyedListener;
    private final DownloadStatusReceiver mDownloadStatusReceiver;
    private final Handler mMainHandler;

    VUServiceWorkerHandler(Context context, Looper looper) {
        super(looper);
        mContext = context;
        mSemaphore = new Semaphore(0);
        mDownloadStatusReceiver = new DownloadStatusReceiver();
        mMainHandler = new Handler(mContext.getMainLooper());
        mContext.registerReceiver(mDownloadStatusReceiver,
                mDownloadStatusReceiver.getIntentFilter());
    }

    @Override
    public void handleMessage(Message msg) {
        boolean isRunning = false;
        VUServiceHolder holder = null;
        IVUService service = null;
        IDLMgr dlMgr = null;
        boolean isDisconnected = false;
        boolean isDestroy = false;
        // While this loop blocks in lock, every later message waits behind it, so queued tasks run
        // only after a connection or a destroy.
        while (true) {
            synchronized (this) {
                isRunning = mIsRunning;
                holder = mServiceHolder;
                if (holder != null) {
                    service = holder.getVUService();
                    dlMgr = holder.getDLMgr();
                }
                isDisconnected = mIsDisconnected;
                // Consumed on read, so the managers are torn down once per disconnection.
                mIsDisconnected = false;
                isDestroy = mIsDestroy;
            }
            if (isDisconnected && mAccountManager != null) {
                mAccountManager.destroy();
                mAccountManager = null;
            }
            if (isDisconnected && mDownloadManager != null) {
                // The receiver listener is detached before the download manager is destroyed, so
                // broadcasts stop queuing status tasks.
                mDownloadStatusReceiver.setListener(null);
                mDownloadManager.destroy();
                mDownloadManager = null;
            }
            // Destruction ends handling before the task runs; the current message is dropped.
            if (isDestroy) {
                callDestroyedListener();
                return;
            }
            if (isRunning) {
                break;
            }
            lock();
        }

        // After a reconnect both managers were nulled by the teardown above, so they are rebuilt
        // from the new holder's interfaces.
        if (mAccountManager == null && service != null) {
            mAccountManager = new AccountManager(service);
            mAccountManager.init();
        }
        if (mDownloadManager == null && dlMgr != null) {
            mDownloadManager = new DownloadManager(mContext, dlMgr);
            mDownloadManager.init();
            mDownloadStatusReceiver.setListener(this);
        }

        switch (msg.what) {
            case MESSAGE_TASK: {
                VUBaseTask task = (VUBaseTask)msg.obj;
                if (task != null) {
                    // The task gets the holder snapshot; either manager may still be null if the
                    // holder lacked that interface.
                    task.run(holder, mAccountManager, mDownloadManager);
                }
                break;
            }
            default: {
                break;
            }
        }

        super.handleMessage(msg);
    }

    @Override
    public void onServiceConnected(VUServiceHolder holder) {
        // A null holder is ignored and no permit is released, so a waiting worker stays blocked.
        if (holder != null) {
            synchronized (this) {
                // After destroy the holder is not stored, but the permit is still released; the
                // loop then sees mIsDestroy and returns.
                if (!mIsDestroy) {
                    mServiceHolder = holder;
                    mIsRunning = true;
                }
            }
            mSemaphore.release();
        }
    }

    @Override
    public void onServiceDisconnected() {
        disconnectedImpl(false);
    }

    void requestTask(VUBaseTask task) {
        if (task == null) {
            throw new IllegalArgumentException("Task should not be null.");
        }
        Message msg = obtainMessage(MESSAGE_TASK, task);
        sendMessage(msg);
    }

    void destroy(OnDestroyedListener destroyedListener) {
        mDestroyedListener = destroyedListener;
        mContext.unregisterReceiver(mDownloadStatusReceiver);
        // Queued tasks are removed first so disconnectedImpl finds none and posts
        // MESSAGE_DISCONNECT, and the release below wakes a worker blocked in lock.
        removeMessages(MESSAGE_TASK);
        disconnectedImpl(true);
        mSemaphore.release();
    }

    private void lock() {
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            Logger.e("wait failed");
        }
    }

    private void disconnectedImpl(boolean isDestroy) {
        synchronized (this) {
            // Once destroyed, later disconnects and a second destroy do nothing.
            if (mIsDestroy) {
                return;
            }
            // Teardown is flagged only for a running connection; the worker loop performs it.
            if (mIsRunning) {
                mIsDisconnected = true;
                mIsRunning = false;
                mServiceHolder = null;
            }
            mIsDestroy = isDestroy;
        }
        // A queued task already runs the loop and its teardown, so the empty message is posted
        // only when no task is pending.
        if (!hasMessages(MESSAGE_TASK)) {
            sendEmptyMessage(MESSAGE_DISCONNECT);
        }
    }

    private void callDestroyedListener() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared after one call, so the listener is notified at most once.
                if (mDestroyedListener != null) {
                    mDestroyedListener.onDestroyed();
                    mDestroyedListener = null;
                }
            }
        });
    }

    @Override
    public void onStarted(String contentId) {
        final VUDownloadStatus.Builder status =
                new VUDownloadStatus.Builder(contentId, VUDownloadStatus.State.STARTED);
        // Each download callback builds a status of its own state and queues it through
        // requestTask, so it runs only after a connection.
        final VUBaseTask task = new DownloadStatusUpdateTask(status.build());
        requestTask(task);
    }

    @Override
    public void onProgress(String contentId, long totalSize, long downloadedSize,
            String tempPath, boolean isReadyToPlay) {
        final VUDownloadStatus.Builder status =
                new VUDownloadStatus.Builder(contentId, VUDownloadStatus.State.PROGRESS)
                .setTotalSize(totalSize)
                .setDownloadedSize(downloadedSize)
                .setTempPath(tempPath)
                .setIsReadyToPlay(isReadyToPlay);
        final VUBaseTask task = new DownloadStatusUpdateTask(status.build());
        requestTask(task);
    }

    @Override
    public void onCompletion(String contentId) {
        final VUDownloadStatus.Builder status =
                new VUDownloadStatus.Builder(contentId, VUDownloadStatus.State.COMPLETION);
        final VUBaseTask task = new DownloadStatusUpdateTask(status.build());
        requestTask(task);
    }

    @Override
    public void onError(String contentId, DownloadError.Error error) {
        final VUDownloadStatus.Builder status =
                new VUDownloadStatus.Builder(contentId, VUDownloadStatus.State.ERROR)
                .setError(error);
        final VUBaseTask task = new DownloadStatusUpdateTask(status.build());
        requestTask(task);
    }
}
