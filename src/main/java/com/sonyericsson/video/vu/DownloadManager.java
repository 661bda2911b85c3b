/*
 * Keeps a map of download state in step with a remote download service reached through IDLMgr, and
 * passes each change to registered listeners through DownloadStatusSender. The service answers
 * queries asynchronously on a binder thread. The inner callback turns each query into a blocking
 * call: it sends the request, then waits up to ten seconds on a shared semaphore that the matching
 * reply releases. The three-argument prepare and cancel throw unless init has run. prepare gathers
 * storage and license facts and hands them to an OnPreparedListener through the sender, and start
 * launches the download. The on* methods fold service events back into the map, re-reading the
 * whole service list whenever an event names an unknown content.
 */
package com.sonyericsson.video.vu;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.sonyericsson.video.vuplugin.device.Storage;
import com.draratro.snei.vu.vuplugin.downloadmanager.DownloadItemInfo;
import com.draratro.snei.vu.vuplugin.downloadmanager.IDLMgr;
import com.draratro.snei.vu.vuplugin.downloadmanager.IDLMgrCallback;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.provider.vu.VUMetadataCursorUtils;
import com.velnenor.video.contentplugin.VideoContentPluginVu;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * This class manages to download description via VuService.
 */
public final class DownloadManager {

    /**
     * Represents about internal storage.
     */
    public static final int STORAGE_INTERNAL = Storage.StorageType.INTERNAL.toInt();

    /**
     * Represents about external storage.
     */
    public static final int STORAGE_EXTERNAL = Storage.StorageType.EXTERNAL_CARD.toInt();

    /**
     * Represents about unknown storage.
     */
    public static final int STORAGE_UNKNOWN = Storage.StorageType.UNKNOWN.toInt();

    /**
     * Columns asked of the download-items provider by the three-argument prepare; only the first
     * matching row is read, through VUMetadataCursorUtils.
     */
    private static final String[] DOWNLOAD_INFO_PROJ = {
        "_id",
        "file_id",
        "content_url",
        "size",
    };

    private final Context mContext;
    /**
     * Used directly for commands (download, cancel, storage settings) and, through the callback,
     * for the blocking queries.
     */
    private final IDLMgr mDlInterface;
    // This callback is called from binder thread.
    private final DLMgrCallbackImpl mDlInterfaceCallback;
    /**
     * Delivers every status event and also runs the deferred listener call made by postPrepare.
     */
    private final DownloadStatusSender mSender;
    /**
     * Shared with the callback, which fills it from onGetDownloadList by each item's content id;
     * prepare and start store entries under collectionId, and the on* events look entries up by
     * the contentId they receive.
     */
    private final DownloadInfoMap mDownloadMap = new DownloadInfoMap();
    /**
     * Set by init even when the first list fetch fails; cleared by destroy, which also makes
     * pending postPrepare runs skip their listener.
     */
    private boolean mIsInitialized;

    /**
     * Prepare listener for DownloadManager.
     */
    public interface OnPreparedListener {
        /**
         * This will be called after preparing.
         * @param downloadInfo The download information.
         * @param availableStorages List of the available storages.
         * @param defaultStorage The default download destination.
         * @param isStorageSelectable true when the download destination is allowed to change.
         * @param licenseLocation Indicates the license's storage information.
         * @return true if accepted, false if rejected.
         */
        boolean onPrepared(DownloadInfo downloadInfo, List<Storage> availableStorages,
                int defaultStorage, boolean isStorageSelectable, int licenseLocation);
    }

    /**
     * Binder callback that also serves as a synchronous query helper. Callers register first, then
     * run one or more queries, then unregister. Each query sends its request and blocks on the one
     * semaphore until a reply releases a permit, so queries run one after another.
     */
    private static class DLMgrCallbackImpl extends IDLMgrCallback.Stub {

        /**
         * Seconds each query waits for its reply.
         */
        private static final int TIMEOUT = 10;// 10s
        private final IDLMgr mDlInterface;
        private final DownloadInfoMap mMap;
        /**
         * Starts with zero permits; every reply below except a null download list adds one, and
         * each successful query takes one. A release followed by a successful acquire makes the
         * fields written before the release visible to the waiting thread.
         */
        private final Semaphore mSemaphore;
        /**
         * Written on the binder thread by the matching replies and read by prepare; when a query
         * fails they keep earlier values or the defaults null, 0, false and 0.
         */
        private List<Storage> mAvailableStorages;
        private int mDefaultStorage;
        private boolean mIsSelectable;
        private int mLicenseStorage;

        private DLMgrCallbackImpl(IDLMgr downloadInterface, DownloadInfoMap map) {
            mDlInterface = downloadInterface;
            mMap = map;
            mSemaphore = new Semaphore(0);
        }

        /**
         * Asks the service for its list and waits for onGetDownloadList to fill the shared map.
         * Returns false when the remote call throws or no reply arrives within ten seconds; if the
         * wait is interrupted, result keeps its earlier true.
         */
        private boolean getDownloadList() {
            boolean result = true;
            try {
                mDlInterface.getDownloadList();
            } catch (RemoteException e) {
                Logger.e("getDownloadList failed.");
                result = false;
            }
            if (result) {
                try {
                    result = mSemaphore.tryAcquire(TIMEOUT, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // OK
                }
            }
            return result;
        }

        /**
         * Same request-then-wait pattern; the answer lands in mIsSelectable.
         */
        private boolean isStorageSelectable() {
            boolean result = true;
            try {
                mDlInterface.isStorageSelectable();
            } catch (RemoteException e) {
                Logger.e("isStorageSelectable failed.");
                result = false;
            }
            if (result) {
                try {
                    result = mSemaphore.tryAcquire(TIMEOUT, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // OK
                }
            }
            return result;
        }

        /**
         * Same pattern; the answer lands in mDefaultStorage.
         */
        private boolean getDefaultStorage() {
            boolean result = true;
            try {
                mDlInterface.getDefaultStorage();
            } catch (RemoteException e) {
                Logger.e("getDefaultStorage failed.");
                result = false;
            }
            if (result) {
                try {
                    result = mSemaphore.tryAcquire(TIMEOUT, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // OK
                }
            }
            return result;
        }

        /**
         * Same pattern; the answer lands in mAvailableStorages.
         */
        private boolean getAvailableStorages() {
            boolean result = true;
            try {
                mDlInterface.getAvailableStorages();
            } catch (RemoteException e) {
                Logger.e("getAvailableStorages failed.");
                result = false;
            }
            if (result) {
                try {
                    result = mSemaphore.tryAcquire(TIMEOUT, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // OK
                }
            }
            return result;
        }

        /**
         * licenseId goes straight to the service; prepare passes the fileId it received, which can
         * be null.
         */
        private boolean getLicenseLocation(String licenseId) {
            boolean result = true;
            try {
                mDlInterface.getLicenseLocation(licenseId);
            } catch (RemoteException e) {
                Logger.e( "getLicenseLocation failed.");
                result = false;
            }
            if (result) {
                try {
                    result = mSemaphore.tryAcquire(TIMEOUT, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // OK
                }
            }
            return result;
        }

        /**
         * Builds a DownloadInfo from each service item, with progress and a converted error, and
         * replaces any entry with the same content id; entries absent from the list stay in the
         * map. A null list releases no permit, so the waiting getDownloadList times out and
         * returns false.
         */
        @Override
        public void onGetDownloadList(List<DownloadItemInfo> downloadItemInfo)
                throws RemoteException {
            if (downloadItemInfo != null) {
                for (DownloadItemInfo src : downloadItemInfo) {
                    DownloadInfo info = new DownloadInfo(src.getContentId(), src.getTitle());
                    info.setProgressInfo(src.getTotalSize(), src.getDownloadedSize(),
                            src.getContentPath(), src.readyToPlay());
                    info.setError(DownloadError.convError(src.getError()));
                    mMap.put(info.getContentId(), info);
                }
                mSemaphore.release();
            }
        }

        @Override
        public void onGetAvailableStorages(List<Storage> availableStorages) throws RemoteException {
            mAvailableStorages = availableStorages;
            mSemaphore.release();
        }

        @Override
        public void onGetDefaultStorage(int storage) throws RemoteException {
            mDefaultStorage = storage;
            mSemaphore.release();
        }

        @Override
        public void onGetLicenseLocation(int storage) throws RemoteException {
            mLicenseStorage = storage;
            mSemaphore.release();
        }

        @Override
        public void onIsStorageSelectable(boolean selectable) throws RemoteException {
            mIsSelectable = selectable;
            mSemaphore.release();
        }

        /**
         * Callers only run queries when this returns true, and they unregister afterwards.
         */
        private boolean register() {
            boolean result = true;
            try {
                mDlInterface.registerCallback(this);
            } catch (RemoteException e) {
                Logger.e("registerCallback failed");
                result = false;
            }
            return result;
        }

        private void unregister() {
            try {
                mDlInterface.unregisterCallback(this);
            } catch (RemoteException e) {
                Logger.e("unregisterCallback failed");
            }
        }
    }

    /**
     * Snapshot of the four query results taken in prepare. The listener that runs later gets this
     * preparation's values even if another prepare overwrites the callback fields in the meantime.
     */
    private static class DownloadParams {
        private final List<Storage> mAvailableStorages;
        private final int mDefaultStorage;
        private final boolean mIsStorageSelectable;
        private final int mLicensLocation;

        private DownloadParams(List<Storage> storages,
                int defaultStorage, boolean isSelectable, int licenseLocation) {
            mAvailableStorages = storages;
            mDefaultStorage = defaultStorage;
            mIsStorageSelectable = isSelectable;
            mLicensLocation = licenseLocation;
        }

        private List<Storage> getAvailableStorages() {
            return mAvailableStorages;
        }

        private int getDefaultStorage() {
            return mDefaultStorage;
        }

        private boolean isStorageSelectable() {
            return mIsStorageSelectable;
        }

        private int getLicenseLocation() {
            return mLicensLocation;
        }
    }

    /**
     * Creates a new DownloadManager instance.
     * @param context The Context to create DownloadManager.
     * @param dlInterface The instance of the IDLMgr to handle VuService.
     */
    DownloadManager(Context context, IDLMgr dlInterface) {
        // Both are required because the callback and every command depend on dlInterface.
        if (context == null || dlInterface == null) {
            throw new IllegalArgumentException("Parameters are not allowed to be null.");
        }
        mContext = context;
        mDlInterface = dlInterface;
        // The callback shares mDownloadMap, so list replies write straight into this manager's
        // state.
        mDlInterfaceCallback = new DLMgrCallbackImpl(mDlInterface, mDownloadMap);
        mSender = new DownloadStatusSender();
    }

    /**
     * Initialize DownloadManager.
     */
    void init() {
        // Throws on a second call before destroy. Loads the service's current downloads into the
        // map once; a failed register or fetch leaves the map empty but still marks the manager
        // initialized.
        if (mIsInitialized) {
            throw new IllegalStateException("DownloadManager is already initialized.");
        }
        if (mDlInterfaceCallback.register()) {
            mDlInterfaceCallback.getDownloadList();
            mDlInterfaceCallback.unregister();
        }
        mIsInitialized = true;
    }

    /**
     * Destroys DownloadManager.
     */
    void destroy() {
        // Does nothing when not initialized.
        if (mIsInitialized) {
            mDownloadMap.clear();
            mSender.destroy();
            mIsInitialized = false;
        }
    }

    /**
     * Adds DownloadStatusListeners.
     * @param listener DownloadStatusListeners to be added.
     */
    void addListener(DownloadStatusListener listener) {
        mSender.addListener(listener);
    }

    /**
     * Removes DownloadStatusListener.
     * @param listener DownloadStatusListener to be removed.
     */
    void removeListener(DownloadStatusListener listener) {
        mSender.removeListener(listener);
    }

    /**
     * Validates ids, decides whether a new preparation is needed, queries storage facts, and posts
     * the result to listener. Unlike the three-argument form, it does not check mIsInitialized.
     */
    void prepare(String collectionId, String contentId, String contentUrl, String fileId,
            long totalSize, OnPreparedListener listener) {
        if (TextUtils.isEmpty(collectionId) || TextUtils.isEmpty(contentId)) {
            throw new IllegalArgumentException("contentId and title not allowed to be empty.");
        }
        // An existing entry in any state other than NOT_INITIALIZED, ERROR or PREPARING, for
        // example one already downloading, is left alone and the listener is never called.
        DownloadInfo info = mDownloadMap.get(collectionId);
        if (info != null) {
            boolean shouldPrepare = false;
            DownloadInfo.State state = info.getState();
            switch (state) {
                case NOT_INITIALIZED:
                case ERROR:
                case PREPARING:
                    shouldPrepare = true;
                    break;
                default:
                    break;

            }
            if (!shouldPrepare) {
                return;
            }
        } else {
            info = new DownloadInfo(collectionId, contentId);
        }
        info.setAdditionalInfo(contentUrl, fileId, totalSize, DownloadInfo.State.PREPARING);
        // A missing file id or url sends a failure at once and leaves the entry in ERROR.
        // Preparation still continues, so the listener is posted with this errored info.
        if (TextUtils.isEmpty(info.getFileId()) ||
                TextUtils.isEmpty(info.getDownloadContentUrl())) {
            // this will be failed for analyze content immediately
            handleError(info);
        }
        // The four queries run in this order and each can wait ten seconds, so this block can hold
        // the calling thread for up to forty seconds.
        if (mDlInterfaceCallback.register()) {
            mDlInterfaceCallback.getAvailableStorages();
            mDlInterfaceCallback.getDefaultStorage();
            mDlInterfaceCallback.isStorageSelectable();
            mDlInterfaceCallback.getLicenseLocation(fileId);
            mDlInterfaceCallback.unregister();
        }
        // Values are read from the callback even when register failed; they are then whatever
        // earlier queries left or the field defaults.
        DownloadParams params =
                new DownloadParams(mDlInterfaceCallback.mAvailableStorages,
                        mDlInterfaceCallback.mDefaultStorage,
                        mDlInterfaceCallback.mIsSelectable,
                        mDlInterfaceCallback.mLicenseStorage);

        // The listener gets copyFrom() of the info, not the stored object, and runs later on the
        // sender; the map is updated after posting.
        postPrepare(info.copyFrom(), params, listener);
        mDownloadMap.put(collectionId, info);
    }

    /**
     * Reads the url, file id and size for collectionId from the download-items provider and
     * forwards them to the six-argument prepare. If the cursor is null or empty, they stay null,
     * null and 0, which the other prepare reports as a failure.
     */
    void prepare(String collectionId, String contentId, OnPreparedListener listener) {
        if (!mIsInitialized) {
            throw new IllegalStateException("DownloadManager is already initialized.");
        }
        if (TextUtils.isEmpty(collectionId) || TextUtils.isEmpty(contentId)) {
            throw new IllegalArgumentException("Parameters not allowed to be empty.");
        }
        String fileId = null;
        String contentUrl = null;
        long totalSize = 0;
        Uri uri = VideoContentPluginVu.DownloadItems.getUri(
                VUStoreProviderHelper.getProviderAuthority(mContext),
                "collection",
                collectionId);
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor infoCur = contentResolver
                .query(uri, DOWNLOAD_INFO_PROJ, null, null, null);
        if (infoCur != null) {
            try {
                if (infoCur.moveToFirst()) {
                    fileId = VUMetadataCursorUtils.getDownloadFileId(infoCur);
                    contentUrl = VUMetadataCursorUtils.getDownloadContentUrl(infoCur);
                    totalSize = VUMetadataCursorUtils.getDownloadSize(infoCur);
                }
            } finally {
                infoCur.close();
            }
        } else {
            Logger.e("Cursor to obtain download info is null.");
        }
        prepare(collectionId, contentId, contentUrl, fileId, totalSize, listener);
    }

    /**
     * Cancels download.
     * @param collectionId The collectionId of download video to be canceled.
     */
    void cancel(String collectionId) {
        // An empty id is ignored, and an unknown id does nothing.
        if (!mIsInitialized) {
            throw new IllegalStateException("DownloadManager is already initialized.");
        }
        if (TextUtils.isEmpty(collectionId)) {
            return;
        }
        DownloadInfo info = mDownloadMap.get(collectionId);
        if (info != null) {
            // Only entries that are downloading, starting or auto-paused are cancelled at the
            // service. A RemoteException is swallowed, and the entry is still reported as canceled
            // and removed.
            if (info.isDownloading() || info.isStartingDownloaded() || info.isAutoPaused()) {
                try {
                    mDlInterface.cancel(info.getContentId());
                } catch (RemoteException e) {
                    // Ignored.
                }
            }
            mSender.sendDownloadCanceled(info.copyFrom());
            // Removed by the info's own content id rather than by the collectionId argument.
            mDownloadMap.remove(info.getContentId());
        }
    }

    /**
     * Gets the {@link DownloadInfo} which is stored in DownloadManager.
     * @param collectionId The collectionId of download to be got.
     * @return The instance of the {@link DownloadInfo}.
     */
    DownloadInfo getDownloadInfo(String collectionId) {
        // Returns the stored instance, whereas listeners receive copyFrom() results.
        return mDownloadMap.get(collectionId);
    }

    /**
     * Gets all of the {@link DownloadInfo} which is stored in DownloadManager.
     * @return The instance of the {@link DownloadInfo}.
     */
    Map<String, DownloadInfo> getAllDownloadInfo() {
        return mDownloadMap.getAll();
    }

    /**
     * Processes for starting download with the specified URL.
     * @param collectionId The collectionId of download to be started.
     * @param contentId The contentId of video.
     * @param contentUrl The url of download target.
     * @param fileId The fileId of license.
     * @param storage The download destination, either value of STORAGE_INTERNAL or
     *                STORAGE_EXTERNAL.
     */
    void start(String collectionId, String contentId, String contentUrl, String fileId,
            int storage) {
        // Does not check mIsInitialized. Keeps the total size already recorded for the entry,
        // since the caller supplies none.
        DownloadInfo info = mDownloadMap.get(collectionId);
        if (info == null) {
            info = new DownloadInfo(collectionId, contentId);
        }
        long totalSize = info.getTotalSize();
        info.setAdditionalInfo(contentUrl, fileId, totalSize, DownloadInfo.State.STARTING_DOWNLOAD);

        // On success listeners get a started event; on RemoteException handleError marks the entry
        // ERROR and sends a failure. Either way the entry is stored under collectionId.
        try {
            mDlInterface.download(info.getContentId(), info.getTitle(), info.getDownloadContentUrl(),
                    info.getFileId(), storage);
            mSender.sendDownloadStarted(info.copyFrom());
        } catch (RemoteException e) {
            handleError(info);
        }
        mDownloadMap.put(collectionId, info);
    }

    /**
     * Sets default download destination.
     * @param storage The download destination, either value of STORAGE_INTERNAL or
     *                STORAGE_EXTERNAL.
     */
    void setDefaultStorage(int storage) {
        // Failures are only logged; the caller gets no result.
        try {
            mDlInterface.setDefaultStorage(storage);
        } catch (RemoteException e) {
            Logger.e("setDefaultStorage failed.");
        }
    }

    /**
     * Sets if storage is selectable.
     * @param isSelectable true when the download destination is allowed to change.
     */
    void setIsStorageSelectable(boolean isSelectable) {
        // Failures are only logged; the caller gets no result.
        try {
            mDlInterface.setIsStorageSelectable(isSelectable);
        } catch (RemoteException e) {
            Logger.e("setIsStrageSelectable failed.");
        }
    }

    /**
     * Forces state ERROR and always sends a failure event. If the current error is Fatal or
     * Success it becomes Fatal, so a failure never reports success. For example, an entry left at
     * Success by onProgress is reported as Fatal, while an entry holding another error keeps it.
     */
    private void handleError(DownloadInfo info) {
        info.setState(DownloadInfo.State.ERROR);
        DownloadError.Error error = info.getError();
        if (error == DownloadError.Error.Fatal || error == DownloadError.Error.Success) {
            info.setError(DownloadError.Error.Fatal);
            mSender.sendDownloadFailed(info.copyFrom());
        } else {
            mSender.sendDownloadFailed(info.copyFrom());
        }
    }

    /**
     * Runs the listener through the sender's post instead of inline. The check at run time drops
     * the call if destroy ran in between or the listener is null, and the listener's boolean
     * answer is ignored.
     */
    private void postPrepare(final DownloadInfo info, final DownloadParams params,
            final OnPreparedListener listener) {
        mSender.post(new Runnable() {
            @Override
            public void run() {
                if (mIsInitialized && listener != null) {
                    listener.onPrepared(info, params.getAvailableStorages(),
                            params.getDefaultStorage(), params.isStorageSelectable(),
                            params.getLicenseLocation());
                }
            }
        });
    }

    /**
     * Called then the Download session has been started.
     * @param contentId The contentId which corresponds to the content.
     */
    void onStarted(String contentId) {
        // An unknown id triggers a full re-read of the service list, blocking up to ten seconds,
        // before giving up silently.
        DownloadInfo info = mDownloadMap.get(contentId);
        if (info == null) {
            if (mDlInterfaceCallback.register()) {
                mDlInterfaceCallback.getDownloadList();
                mDlInterfaceCallback.unregister();
                info = mDownloadMap.get(contentId);
            }
        }
        if (info != null) {
            mSender.sendDownloadStarted(info.copyFrom());
        }
    }

    /**
     * Called then the Download is in progress.
     * @param contentId The contentId which corresponds to the content.
     * @param totalSizeBytes The total size of downloadable data in number of bytes.
     * @param downloadedBytes The downloaded data in number of bytes.
     * @param temporaryContentFilePath The full path pointing to incomplete content file
     *            being downloaded.
     * @param readyToPlay Ready to play flag.
     */
    void onProgress(String contentId, long totalSizeBytes, long downloadedBytes,
            String temporaryContentFilePath, boolean readyToPlay) {
        // Uses the same refetch fallback as onStarted. Every progress update resets the error to
        // Success.
        DownloadInfo info = mDownloadMap.get(contentId);
        if (info == null && mDlInterfaceCallback.register()) {
            mDlInterfaceCallback.getDownloadList();
            mDlInterfaceCallback.unregister();
            info = mDownloadMap.get(contentId);
        }
        if (info != null) {
            info.setProgressInfo(totalSizeBytes, downloadedBytes,
                    temporaryContentFilePath, readyToPlay);
            info.setError(DownloadError.Error.Success);
            mSender.sendProgressUpdated(info.copyFrom());
            mDownloadMap.put(contentId, info);
        }
    }

    /**
     * Called then the Download has been completed.
     * @param contentId The contentId which corresponds to the content.
     */
    void onCompletion(final String contentId) {
        // Sets Success, sends completion, then drops the entry, so later lookups for this id
        // return null until the list is fetched again.
        DownloadInfo info = mDownloadMap.get(contentId);
        if (info == null && mDlInterfaceCallback.register()) {
            mDlInterfaceCallback.getDownloadList();
            mDlInterfaceCallback.unregister();
            info = mDownloadMap.get(contentId);
        }
        if (info != null) {
            info.setError(DownloadError.Error.Success);
            mSender.sendDownloadCompleted(info.copyFrom());
            mDownloadMap.remove(contentId);
        }
    }

    /**
     * Called then the Download got an error or cancelled.
     * @param contentId The contentId which corresponds to the content.
     * @param error the enumeration value which indicates an error occurred in
     * download operation.
     */
    void onError(String contentId, DownloadError.Error error) {
        DownloadInfo info = mDownloadMap.get(contentId);
        if (info == null && mDlInterfaceCallback.register()) {
            mDlInterfaceCallback.getDownloadList();
            mDlInterfaceCallback.unregister();
            info = mDownloadMap.get(contentId);
        }
        if (info != null) {
            info.setError(error);
            mSender.sendDownloadFailed(info.copyFrom());
            // Any error other than Cancelled keeps the entry with the new error; its state is left
            // as it was.
            if (!DownloadError.Error.Cancelled.equals(error)) {
                // When download has cancelled, info must be removed
                mDownloadMap.put(contentId, info);
            } else {
                mDownloadMap.remove(contentId);
            }
        }
    }

    /**
     * Unlike cancel and onError with Cancelled, this neither refetches an unknown id nor removes
     * the entry; it only reports.
     */
    void onCancel(String contentId) {
        DownloadInfo info = mDownloadMap.get(contentId);
        if (info != null) {
            mSender.sendDownloadCanceled(info.copyFrom());
        }
    }
}
