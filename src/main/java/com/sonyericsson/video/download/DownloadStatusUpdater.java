package com.sonyericsson.video.download;

import android.content.Intent;

import com.sonyericsson.video.common.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * gets status of downloading and notifies changed event to listeners registered.
 * provides DownloadStatus class which represents status information.
 */
public abstract class DownloadStatusUpdater {

    /**
     * Copy-on-write, so listeners can be added or removed from other threads or from inside a
     * callback while a notification runs.
     */
    private final List<IDownloadStatusListener> mDownloadStatusListeners
            = new CopyOnWriteArrayList<IDownloadStatusListener>();

    /** listener of actions being available. */
    private ActionUpdateListener mActionUpdateListener;

    /**
     * Listeners are accepted only between init and destroy.
     */
    private boolean mInitialized;

    /**
     * Listener that will notify DownloadStatus by onGetDownloadStatus.
     */
    public interface OnGetDownloadStatusListener {
        /**
         * Notifies DownloadStatus.
         * @param uris content uris, null or empty list value means no ongoing downloads
         * and this may leads to close download manager.
         */
        void onGetDownloadStatus(List<String> uris);
    }

    /**
     * Interface listener to notify the change of available actions.
     */
    public interface ActionUpdateListener {
        /**
         * notifies updating actions.
         * @param uri the uri of the item the actions refers to
         * @param intent the intent
         */
        void onActionUpdate(String uri, Intent intent);
    }

    /**
     * Initialize download manager.
     * @param listener The implementation class should call back the listener when completed to init.
     */
    public void init(final OnGetDownloadStatusListener listener) {
        doInit(listener);
        // Set only after doInit returns, so listener calls made from inside doInit are ignored.
        mInitialized = true;
    }

    /**
     * Destroy download manager.
     */
    public void destroy() {
        // Listeners are dropped before doDestroy, so notifications raised during teardown reach no
        // one.
        mDownloadStatusListeners.clear();
        mActionUpdateListener = null;
        doDestroy();
        mInitialized = false;
    }
    /**
     * Add the listener of DownloadStatus changes.
     * @param listener {@link IDownloadStatusListener}
     */
    public void addDownloadStatusListener(final IDownloadStatusListener listener) {
        // Null and duplicate listeners are ignored, as are calls before init or after destroy.
        if (mInitialized && (listener != null) && !mDownloadStatusListeners.contains(listener)) {
            mDownloadStatusListeners.add(listener);
        }
    }

    /**
     * Remove the listener of DownloadStatus changes.
     * @param listener {@link IDownloadStatusListener}
     */
    public void removeDownloadStatusListener(IDownloadStatusListener listener) {
        if (listener != null) {
            mDownloadStatusListeners.remove(listener);
        }
    }

    /**
     * Sets the listener of supported actions.
     * @param listener {@link ActionUpdateListener}
     */
    public void setActionUpdateListener(final ActionUpdateListener listener) {
        // Passing null cannot clear the listener; only destroy does. Calls before init are
        // ignored.
        if (mInitialized && (listener != null)) {
            mActionUpdateListener = listener;
        }
    }

    protected abstract void doInit(final OnGetDownloadStatusListener listener);
    protected abstract void doDestroy();

    protected boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Notifies the {@link IDownloadStatusListener} that downloading is initiated.
     * @param downloadStatus The download status of STARTED state.
     */
    protected void notifyStarted(final DownloadStatus downloadStatus) {
        // A status in the wrong state is logged and dropped, so listeners never get a mismatched
        // callback. A null status throws.
        if (downloadStatus.getState() != DownloadStatus.State.STARTED) {
            Logger.w("Wrong state is notified");
            return;
        }
        List<IDownloadStatusListener> list = getListenerList();
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).onStarted(downloadStatus);
        }
    }

    /**
     * Notifies the {@link IDownloadStatusListener} that downloading has progressed.
     * @param downloadStatus The download status of PROGRESS state.
     */
    protected void notifyProgressUpdated(final DownloadStatus downloadStatus) {
        if (downloadStatus.getState() != DownloadStatus.State.PROGRESS) {
            Logger.w("Wrong state is notified");
            return;
        }
        List<IDownloadStatusListener> list = getListenerList();
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).onProgressUpdated(downloadStatus);
        }
    }

    /**
     * Notifies the {@link IDownloadStatusListener} that downloading is completed.
     * @param downloadStatus The download status of COMPLETED state.
     */
    protected void notifyCompleted(final DownloadStatus downloadStatus) {
        if (downloadStatus.getState() != DownloadStatus.State.COMPLETED) {
            Logger.w("Wrong state is notified");
            return;
        }
        List<IDownloadStatusListener> list = getListenerList();
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).onCompleted(downloadStatus);
        }
    }

    /**
     * Notifies the {@link IDownloadStatusListener} that downloading is canceled and removed from download maanger.
     * @param downloadStatus The download status of CANCELED state.
     */
    protected void notifyCanceled(final DownloadStatus downloadStatus) {
        if (downloadStatus.getState() != DownloadStatus.State.CANCEL) {
            Logger.w("Wrong state is notified");
            return;
        }
        List<IDownloadStatusListener> list = getListenerList();
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).onCanceled(downloadStatus);
        }
    }

    /**
     * Notifies the {@link IDownloadStatusListener} that an error occurs.
     * @param downloadStatus The download status of ERROR state.
     */
    protected void notifyError(final DownloadStatus downloadStatus) {
        if (downloadStatus.getState() != DownloadStatus.State.ERROR) {
            Logger.w("Wrong state is notified");
            return;
        }
        List<IDownloadStatusListener> list = getListenerList();
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).onError(downloadStatus);
        }
    }

    /**
     * Notifies the {@link ActionUpdateListener} that supported actions has updated.
     * @param id The id of target content.
     * @param intent Supported actions that is specified by intent.
     */
    protected void notifyActionUpdated(final String id, final Intent intent) {
        // With no listener set or a null intent, nothing is called.
        if ((mActionUpdateListener != null) && intent != null) {
            mActionUpdateListener.onActionUpdate(id, intent);
        }
    }

    /**
     * A snapshot for the notify loops. Listeners added or removed during a loop count from the
     * next notification on.
     */
    private List<IDownloadStatusListener> getListenerList() {
        List<IDownloadStatusListener> list = new ArrayList<IDownloadStatusListener>();
        list.addAll(mDownloadStatusListeners);
        return list;
    }
}
