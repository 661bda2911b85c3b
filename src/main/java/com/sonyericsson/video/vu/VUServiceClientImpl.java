/*
 * The working client: init starts a dedicated worker HandlerThread, builds a
 * VUServiceWorkerHandler on its looper and connects to the service through a
 * VUServiceConnectionHandler, which reports connection events both to the worker handler and to a
 * listener here that fans disconnects out to registered listeners. Most request methods check
 * initialization, wrap their arguments in a task object and queue it on the worker handler, so
 * tasks run one at a time in call order off the calling thread. Tasks that report results are
 * given mCallbackHandler, tied to the thread that built this client. Every method except init,
 * destroy and isInitialized throws IllegalArgumentException unless init has run and destroy has
 * not since.
 */
package com.sonyericsson.video.vu;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.sonyericsson.video.account.AccountListener;
import com.sonyericsson.video.account.OnGetSigninIdCallback;
import com.sonyericsson.video.account.OnGetSigninTypeCallback;
import com.sonyericsson.video.common.Cancellable;
import com.sonyericsson.video.common.VersionChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>VUServiceClientImpl</code> is a substance object of the VUServiceClient.
 * <p>
 * VUServiceClientImpl converts the various requests of the entire
 * application to tasks processed in the call order.
 * </p>
 * <p>
 * The class has only one worker thread which processes the tasks of the
 * entire application.
 * </p>
 *
 * @see VUServiceClient
 */
class VUServiceClientImpl implements VUServiceClient.IVUServiceClient {

    /**
     * Only read and changed on the calling side; notifyServiceDisconnect iterates over a copy so
     * listeners may add or remove themselves during a notification.
     */
    private final List<VUServiceClient.OnServiceDisconnectedListener> mDisconnectListeners;

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the
     * constructing thread; that thread must have a Looper or construction fails.
     */
    private final Handler mCallbackHandler;
    /**
     * Not final because each init creates a new thread and the destroy callback may clear it
     * later.
     */
    private HandlerThread mWorkerThread;
    private boolean mIsInitialized;
    private final Context mContext;

    /**
     * Both handlers are null before the first init and after destroy; request methods rely on the
     * mIsInitialized check to avoid touching them while null.
     */
    private VUServiceWorkerHandler mWorkerHandler;
    private VUServiceConnectionHandler mConnectionHandler;

    /*
     * instantiate component.
     *
     * @throws IllegalArgumentException if the param is null.
     */
    VUServiceClientImpl(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("param is null");
        }

        mContext = context;
        mCallbackHandler = new Handler();
        mDisconnectListeners = new ArrayList<VUServiceClient.OnServiceDisconnectedListener>();
    }

    @Override
    public void init() {
        // A second init without destroy throws here, so callers that may init twice must check
        // isInitialized first, as VUServiceAccountAccessor does.
        if (mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has already initialized.");
        }

        mWorkerThread = new HandlerThread("VUServiceWorkerThread");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive and otherwise waits until the looper exists.
        mWorkerThread.start();
        mWorkerHandler = new VUServiceWorkerHandler(mContext, mWorkerThread.getLooper());

        // The worker handler gets connection events directly, presumably so queued tasks can use
        // the service holder; the anonymous listener only forwards disconnects.
        List<VUServiceConnectionHandler.Listener> listeners =
                new ArrayList<VUServiceConnectionHandler.Listener>();
        listeners.add(mWorkerHandler);
        listeners.add(new VUServiceConnectionHandler.Listener() {

            @Override
            public void onServiceDisconnected() {
                notifyServiceDisconnect();
            }

            @Override
            public void onServiceConnected(VUServiceHolder serviceHolder) {
            }
        });

        mConnectionHandler = new VUServiceConnectionHandler(mContext, listeners);
        mConnectionHandler.connect();
        // Set only after connect returns, so a disconnect reported during connect would be dropped
        // by the mIsInitialized check in notifyServiceDisconnect.
        mIsInitialized = true;
    }

    @Override
    public void destroy() {
        if (mIsInitialized) {
            // Cleared first so any disconnect reported while tearing down reaches no client
            // listener.
            mDisconnectListeners.clear();
            if (mConnectionHandler != null) {
                mConnectionHandler.disconnect();
                mConnectionHandler = null;
            }
            if (mWorkerHandler != null) {
                // The thread is captured in a local because onDestroyed may run after this method
                // returns, when mWorkerThread could already refer to a thread made by a later
                // init.
                final HandlerThread workerThread = mWorkerThread;
                mWorkerHandler.destroy(new VUServiceWorkerHandler.OnDestroyedListener() {

                    @Override
                    public void onDestroyed() {
                        if (workerThread != null) {
                            workerThread.quit();
                            // Waits for thread exit in order to prevent leakage.
                            // The following 1000 milliseconds is a timeout value
                            // for termination of worker thread.
                            try {
                                // Waits at most 1000 ms; if the thread has not ended by then,
                                // teardown continues without it.
                                workerThread.join(1000);
                            } catch (InterruptedException e) {
                                workerThread.isInterrupted();
                            }
                            // Clears the field only when no later init has replaced it, so a
                            // delayed callback cannot wipe out a newer thread.
                            if (mWorkerThread == workerThread) {
                                mWorkerThread = null;
                            }
                        }
                    }
                });
                // Cleared at once, while onDestroyed may run later and acts on the thread captured
                // above.
                mWorkerHandler = null;
            }
            // From here on every request method throws until init is called again.
            mIsInitialized = false;
        }
    }

    @Override
    public boolean isInitialized() {
        return mIsInitialized;
    }

    /*
     * Makes request to reset.
     */
    @Override
    public void reset(VUServiceClient.OnResetCallback callback) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet."
                    );
        }

        // The result reaches the caller's callback through mCallbackHandler, not on the worker
        // thread.
        mWorkerHandler.requestTask(new ResetTask(mCallbackHandler, callback));
    }

    /*
     * Makes request to getSigninType.
     */
    @Override
    public void getSigninType(OnGetSigninTypeCallback callback) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet."
                    );
        }

        mWorkerHandler.requestTask(new GetSigninTypeTask(mCallbackHandler, callback));
    }

    /*
     * Makes pending request of download status listener registration.
     */
    @Override
    public void addDownloadStatusListener(DownloadStatusListener listener) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet.");
        }

        // The boolean selects the operation: true registers the listener, false (as in
        // removeDownloadStatusListener) unregisters it, both in queue order.
        mWorkerHandler.requestTask(new DownloadStatusListenerRegisterTask(listener, true));
    }

    /*
     * Makes pending request of download status listener unregistration.
     */
    @Override
    public void removeDownloadStatusListener(DownloadStatusListener listener) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet.");
        }

        mWorkerHandler.requestTask(new DownloadStatusListenerRegisterTask(listener, false));
    }

    /*
     * Makes request of download preparing.
     */
    @Override
    public void prepareDownload(String contentId, String title,
            DownloadManager.OnPreparedListener listener) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet.");
        }
        /*
         * execute update call if VU Service version is lower than supporting VU feature
         */
        boolean isVersionUpdating = VersionChecker.checkVUServiceVersionAndInvokeUpdater(mContext);
        // When VersionChecker reports that an update was started, no task is queued and the
        // listener is answered at once on the calling thread with nulls, 0, false and 0; a null
        // listener is simply skipped.
        if (isVersionUpdating) {
            if (listener != null) {
                listener.onPrepared(null, null, 0, false, 0);
            }
        } else {
            // This overload passes null for contentUrl and fileId and 0 for the required space,
            // which DownloadPrepareTask receives as given.
            mWorkerHandler.requestTask(
                    new DownloadPrepareTask(contentId, title, null, null, 0, listener));
        }
    }

    /*
     * Makes request of download preparing.
     */
    @Override
    public void prepareDownload(String contentId, String title, String contentUrl, String fileId
            , long requiredDldSpace, DownloadManager.OnPreparedListener listener) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet.");
        }
        /*
         * execute update call if VU Service version is lower than supporting VU feature
         */
        boolean isVersionUpdating = VersionChecker.checkVUServiceVersionAndInvokeUpdater(mContext);
        if (isVersionUpdating) {
            if (listener != null) {
                listener.onPrepared(null, null, 0, false, 0);
            }
        } else {
            // Same version check as the shorter overload; only the URL, file ID and required space
            // differ.
            mWorkerHandler.requestTask(new DownloadPrepareTask(contentId, title, contentUrl, fileId
                    , requiredDldSpace, listener));
        }
    }

    /*
     * Makes request of download starting.
     */
    @Override
    public void startDownload(String contentId, String title, String contentUrl, String fileId,
            int storage) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet.");
        }

        mWorkerHandler.requestTask(
                new DownloadStartTask(contentId, title, contentUrl, fileId, storage));
    }

    /*
     * Makes request to cancel download.
     */
    @Override
    public void cancelDownload(String contentId) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet.");
        }

        mWorkerHandler.requestTask(new DownloadCancelTask(contentId));
    }

    /*
     * Makes request to get download info.
     */
    @Override
    public void getDownloadInfo(String contentId,
            VUServiceClient.OnGetDownloadInfoCallback callback) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet."
                    );
        }
        // The two info queries reject a null callback here, whereas the other methods pass null
        // arguments through to their tasks unchecked.
        if (callback == null) {
            throw new IllegalArgumentException("Callback should not be null.");
        }

        mWorkerHandler.requestTask(new GetDownloadInfoTask(mCallbackHandler, contentId, callback));
    }

    /*
     * Makes request to get all download Infos.
     */
    @Override
    public void getAllDownloadInfo(VUServiceClient.OnGetAllDownloadInfoCallback callback) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback should not be null.");
        }

        mWorkerHandler.requestTask(new GetAllDownloadInfoTask(mCallbackHandler, callback));
    }

    /*
     * @see VUServiceClient#setDownloadDefaultStorage(int)
     */
    @Override
    public void setDownloadDefaultStorage(int storage) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet.");
        }

        mWorkerHandler.requestTask(new DownloadSetDefaultStorageTask(storage));
    }

    /*
     * @see VUServiceClient#setDownloadStorageSelectable(boolean)
     */
    @Override
    public void setDownloadStorageSelectable(boolean isSelectable) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet.");
        }

        mWorkerHandler.requestTask(new DownloadSetStorageSelectableTask(isSelectable));
    }

    /*
     * Adds service disconnect listener.
     */
    @Override
    public void addServiceDisconnectListener(
            VUServiceClient.OnServiceDisconnectedListener listener) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet."
                    );
        }

        // Duplicates, judged by equals, are ignored, so a listener added twice is notified once
        // and removed by one call.
        if (!mDisconnectListeners.contains(listener)) {
            mDisconnectListeners.add(listener);
        }
    }

    /*
     * Removes disconnect listener from listener table.
     */
    @Override
    public void removeServiceDisconnectListener(
            VUServiceClient.OnServiceDisconnectedListener listener) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet.");
        }

        // Removing a listener that was never added leaves the list unchanged.
        mDisconnectListeners.remove(listener);
    }

    /*
     * Notifies the disconnect of the VUService.
     */
    private void notifyServiceDisconnect() {
        // After destroy, or before init completes, disconnects are not passed on.
        if (mIsInitialized) {
            // The copy lets a listener remove itself inside onServiceDisconnected without a
            // ConcurrentModificationException.
            for (VUServiceClient.OnServiceDisconnectedListener l
                    : new ArrayList<VUServiceClient.OnServiceDisconnectedListener>(
                            mDisconnectListeners)) {
                l.onServiceDisconnected();
            }
        }
    }

    @Override
    public Cancellable getParametersAndDownloadLicense(String contentId, Handler callbackHandler,
            VUServiceClient.OnGetParametersCallback parametersCallback,
            VUServiceClient.OnDownloadLicenseCallback licenseCallback) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet.");
        }

        AbsGetParametersAndDownloadLicenseTask parametersAndDownloadLicenseTask =
                new AbsGetParametersAndDownloadLicenseTask(contentId, callbackHandler,
                        parametersCallback, licenseCallback);
        mWorkerHandler.requestTask(parametersAndDownloadLicenseTask);
        // The queued task itself is returned as the Cancellable, so the caller cancels the same
        // object the worker thread runs.
        return parametersAndDownloadLicenseTask;
    }

    @Override
    public void getSigninId(OnGetSigninIdCallback callback) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet."
                    );
        }

        mWorkerHandler.requestTask(new GetSigninIdTask(mCallbackHandler, callback));
    }

    /*
     * Makes pending request of account listener registration.
     */
    @Override
    public void addAccountListener(AccountListener listener) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet.");
        }

        // As with download status listeners, true registers and false unregisters, queued in call
        // order.
        mWorkerHandler.requestTask(new AccountListenerRegisterTask(listener, true));
    }

    /*
     * Makes pending request of account listener unregistration.
     */
    @Override
    public void removeAccountListener(AccountListener listener) {
        if (!mIsInitialized) {
            throw new IllegalArgumentException("VUServiceClient has not initialized yet.");
        }

        mWorkerHandler.requestTask(new AccountListenerRegisterTask(listener, false));
    }
}
