/*
 * Runs the download manager on one background HandlerThread. download() records a content in an
 * in-memory map and a SQLite table and posts it, and runDownload then fetches the file and
 * acquires its licence, one Runnable at a time. Each attempt registers a receiver for network,
 * power, call and media broadcasts; its listener pauses the item's TaskStatus and can later post a
 * paused item again. Attempts that are not auto-paused end in finish(), which drops completed or
 * cancelled items, keeps failed ones with their error, and reports through broadcasts and
 * notifications. Queries answer through registered IDLMgrCallbacks, and the map is locked on
 * itself because callers on other threads read and replace its entries.
 */
package com.sonyericsson.video.vuplugin.downloadmanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.draratro.snei.vu.vuplugin.downloadmanager.DownloadItemInfo;
import com.draratro.snei.vu.vuplugin.downloadmanager.IDLMgrCallback;
import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.config.VUConfig;
import com.sonyericsson.video.vuplugin.coreservice.LicenseDownloadResultInfo;
import com.sonyericsson.video.vuplugin.coreservice.TaskStatus;
import com.sonyericsson.video.vuplugin.coreservice.VUCoreService;
import com.sonyericsson.video.vuplugin.coreservice.VUDownloadContentInfo;
import com.sonyericsson.video.vuplugin.coreservice.downloader.DLAlertBroadcastReceiver;
import com.sonyericsson.video.vuplugin.coreservice.downloader.DLFileDownloader;
import com.sonyericsson.video.vuplugin.device.Storage;
import com.sonyericsson.video.vuplugin.device.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The download manager's work: downloads one content at a time on its own thread (file, then
 * licence), keeps the list, and reports through callbacks, broadcasts and notifications.
 */
class DLMgrHandler {

    /**
     * Base of the settings provider; each setting is one row read and written through the value
     * column.
     */
    private static final String SETTINGS_URI =
            "content://com.sonyericsson.video.settings.vusettingsprovider/";
    private static final Uri URI_ASK_STORAGE = Uri.parse(SETTINGS_URI + "ask_storage_location");
    private static final Uri URI_STORAGE_LOCATION = Uri.parse(SETTINGS_URI + "storage_location");
    private static final String COLUMN_VALUE = "value";

    /** One content in the download list. */
    private static class Item {
        final VUDownloadContentInfo mContent;
        /**
         * cancel(), release() and the alert listener mark this object, and runDownload hands it to
         * the downloader; a resumed item gets a fresh one so the old pause no longer applies.
         */
        TaskStatus mStatus = new TaskStatus();
        /**
         * Set from the downloader's progress listener; after a restart mDownloadedSize starts from
         * the temp file's length.
         */
        long mTotalSize;
        long mDownloadedSize;
        boolean mReadyToPlay;
        /**
         * True only while runDownload is in the file and licence steps; cancel() and the alert
         * listener check it to leave a running attempt alone.
         */
        boolean mRunning;
        /**
         * SUCCESS for a new or running item, PAUSED when auto-paused or reloaded, otherwise the
         * error finish() recorded; download() refuses to replace a running item or one still at
         * SUCCESS.
         */
        VUError mError = VUError.SUCCESS;
        /**
         * Receiver of the item's current attempt, or null; it stays registered while the item is
         * auto-paused so that it can post the item again.
         */
        DLAlertBroadcastReceiver mAlert;

        Item(VUDownloadContentInfo content) {
            mContent = content;
        }
    }

    private final Context mContext;
    private final DLMgrCallbackSender mCallbackSender = new DLMgrCallbackSender();
    private final DLMgrBroadcaster mBroadcaster;
    private final NotificationSender mNotificationSender;
    private final StorageUtil mStorageUtil;
    private final VUServiceSQLiteOpenHelper mDatabase;
    private final HandlerThread mThread;
    private final Handler mHandler;
    /**
     * Keyed by content id. LinkedHashMap keeps insertion order, and a put on an existing key keeps
     * its place, so the download list keeps the order in which ids first came.
     */
    private final Map<String, Item> mItems = new LinkedHashMap<String, Item>();

    private DLMgrHandler(Context context) {
        mContext = context;
        mBroadcaster = new DLMgrBroadcaster(context);
        mNotificationSender = new NotificationSender(context);
        mStorageUtil = new StorageUtil(context);
        mDatabase = new VUServiceSQLiteOpenHelper(context);
        // getLooper() waits until the started thread has a looper, so start() has to come first.
        mThread = new HandlerThread("DLMgrHandler");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        // Reloading is the first Runnable on the handler thread, so it runs before any download
        // posted later; ids that download() has put in the meantime are not overwritten.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                loadPendingItems();
            }
        });
    }

    static DLMgrHandler create(Context context) {
        return new DLMgrHandler(context);
    }

    void registerCallback(IDLMgrCallback callback) {
        mCallbackSender.registerCallback(callback);
    }

    void unregisterCallback(IDLMgrCallback callback) {
        mCallbackSender.unregisterCallback(callback);
    }

    void download(VUDownloadContentInfo content) {
        final Item item = new Item(content);
        Item current;
        synchronized (mItems) {
            current = mItems.get(content.getContentId());
            // Ids that are new, paused or failed go on; a running entry, or one queued and still
            // at SUCCESS, is left as it is.
            if (current != null && (current.mRunning || VUError.SUCCESS.equals(current.mError))) {
                return;
            }
            // The check and the put share one lock, so two concurrent calls for the same id cannot
            // both replace the entry.
            mItems.put(content.getContentId(), item);
        }
        if (current != null) {
            // The paused or failed entry is replaced; it no longer waits to resume.
            releaseAlert(current);
        }
        // The row is written on the caller's thread before the download is posted;
        // loadPendingItems rebuilds items from these columns after a restart.
        ContentValues values = new ContentValues();
        values.put(VUDownloadColumns.CONTENTID, content.getContentId());
        values.put(VUDownloadColumns.ACCOUNTID, String.valueOf(
                VUCoreService.getInstance(mContext).getAccountId()));
        values.put(VUDownloadColumns.CONTENTTITLE, String.valueOf(content.getTitle()));
        values.put(VUDownloadColumns.CDNURL, content.getUrl());
        values.put(VUDownloadColumns.FILEID, content.getFileId());
        values.put(VUDownloadColumns.STORAGETYPE, content.getStorageType().toInt());
        // Rows that clash with this one on a unique constraint are replaced instead of making the
        // insert fail.
        mDatabase.getWritableDatabase().insertWithOnConflict(VUDownloadColumns.TABLE_NAME, null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
        post(item);
    }

    void cancel(final String contentId) {
        final Item item;
        synchronized (mItems) {
            item = mItems.get(contentId);
            if (item != null) {
                // The alert listener checks isCancelled under this same lock before handing out a
                // fresh status, so a cancel marked here cannot be lost by a resume.
                item.mStatus.cancel();
            }
        }
        if (item != null) {
            // The rest runs on the handler thread so it never overlaps runDownload; a running
            // attempt sees the mark and ends as CANCELED by itself.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A running download ends as cancelled by itself.
                    if (!item.mRunning) {
                        finish(item, VUError.CANCELED);
                    }
                }
            });
        }
    }

    void getDownloadList() {
        List<DownloadItemInfo> list = new ArrayList<DownloadItemInfo>();
        // The entries are copied under the lock and the callbacks are called outside it; each
        // error goes to the callback library's VUError through its numeric code.
        synchronized (mItems) {
            for (Item item : mItems.values()) {
                VUDownloadContentInfo c = item.mContent;
                list.add(new DownloadItemInfo(c.getContentId(), c.getTitle(), item.mTotalSize,
                        item.mDownloadedSize, c.getTempPath(), item.mReadyToPlay,
                        com.draratro.snei.vu.vuplugin.VUError.fromCode(item.mError.toCode())));
            }
        }
        try {
            mCallbackSender.onGetDownloadList(list);
        } catch (RemoteException e) {
            Logger.e("getDownloadList", e);
        }
    }

    void getAvailableStorages() {
        List<Storage> storages = new ArrayList<Storage>();
        for (Storage storage : mStorageUtil.getSupportedStorageList()) {
            // Only storages whose state is MOUNTED are reported.
            if (storage.getStorageState() == Storage.StorageState.MOUNTED) {
                storages.add(storage);
            }
        }
        try {
            mCallbackSender.onGetAvailableStorages(storages);
        } catch (RemoteException e) {
            Logger.e("getAvailableStorages", e);
        }
    }

    void getDefaultStorage() {
        try {
            // Reads 0 when the provider gives no cursor or no row.
            mCallbackSender.onGetDefaultStorage(readSetting(URI_STORAGE_LOCATION));
        } catch (RemoteException e) {
            Logger.e("getDefaultStorage", e);
        }
    }

    void isStorageSelectable() {
        try {
            // Any non-zero stored value counts as selectable; a missing row reads as 0, so false.
            mCallbackSender.onIsStorageSelectable(readSetting(URI_ASK_STORAGE) != 0);
        } catch (RemoteException e) {
            Logger.e("isStorageSelectable", e);
        }
    }

    /**
     * Like the other setters and queries, this runs on the caller's thread, not the handler
     * thread.
     */
    void setDefaultStorage(int storageType) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_VALUE, storageType);
        mContext.getContentResolver().update(URI_STORAGE_LOCATION, values, null, null);
    }

    void setIsStorageSelectable(boolean isSelectable) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_VALUE, isSelectable);
        mContext.getContentResolver().update(URI_ASK_STORAGE, values, null, null);
    }

    /**
     * Reports the storage holding the licence of a file, or UNKNOWN when none does.
     */
    void getLicenseLocation(String fileId) {
        Storage.StorageType location = Storage.StorageType.UNKNOWN;
        for (Storage storage : mStorageUtil.getSupportedStorageList()) {
            // Builds a content info with only the file id and one storage type to learn where that
            // storage keeps the licence; the first storage, in list order, whose path is an
            // existing file wins.
            if (new File(new VUDownloadContentInfo.Builder(mContext, null, null, null, fileId,
                    storage.getStorageType()).build().getLicensePath()).isFile()) {
                location = storage.getStorageType();
                break;
            }
        }
        try {
            mCallbackSender.onGetLicenseLocation(location.toInt());
        } catch (RemoteException e) {
            Logger.e("getLicenseLocation", e);
        }
    }

    void release() {
        synchronized (mItems) {
            for (Item item : mItems.values()) {
                // Every status is marked paused before the thread is asked to quit.
                item.mStatus.pause();
            }
        }
        // Receivers are unregistered on the handler thread, after any Runnable that is running or
        // queued ahead of this one.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Item> items;
                synchronized (mItems) {
                    items = new ArrayList<Item>(mItems.values());
                }
                for (Item item : items) {
                    releaseAlert(item);
                }
            }
        });
        // quitSafely lets the Runnables already queued, this one included, run before the looper
        // stops; later posts are not run.
        mThread.quitSafely();
        mDatabase.close();
    }

    /**
     * Returns the first column of the first row as an int, or 0 when the query gives no cursor or
     * no row; a cursor that is present is closed.
     */
    private int readSetting(Uri uri) {
        int value = 0;
        Cursor c = mContext.getContentResolver().query(uri, new String[] {COLUMN_VALUE}, null,
                null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                value = c.getInt(0);
            }
            c.close();
        }
        return value;
    }

    /**
     * The downloads left in the database by an earlier run come back paused.
     */
    private void loadPendingItems() {
        // Each row rebuilds its content info through the column index constants.
        Cursor c = mDatabase.getReadableDatabase().query(VUDownloadColumns.TABLE_NAME, null,
                null, null, null, null, null);
        while (c.moveToNext()) {
            Item item = new Item(new VUDownloadContentInfo.Builder(mContext,
                    c.getString(VUDownloadColumns.CONTENTID_n),
                    c.getString(VUDownloadColumns.CONTENTTITLE_n),
                    c.getString(VUDownloadColumns.CDNURL_n),
                    c.getString(VUDownloadColumns.FILEID_n),
                    Storage.StorageType.fromInt(c.getInt(VUDownloadColumns.STORAGETYPE_n)))
                    .build());
            // Reloaded items wait as PAUSED until download() is called for them again; a missing
            // temp file has length 0.
            item.mError = VUError.PAUSED;
            File file = new File(item.mContent.getTempPath());
            item.mDownloadedSize = file.length();
            synchronized (mItems) {
                // An id that download() has already put while this ran keeps the newer item.
                if (!mItems.containsKey(item.mContent.getContentId())) {
                    mItems.put(item.mContent.getContentId(), item);
                }
            }
        }
        c.close();
    }

    private void post(final Item item) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                runDownload(item);
            }
        });
    }

    private void runDownload(final Item item) {
        final VUDownloadContentInfo content = item.mContent;
        final String contentId = content.getContentId();
        // A cancel that came while the item was queued ends it before anything starts.
        if (item.mStatus.isCancelled()) {
            finish(item, VUError.CANCELED);
            return;
        }
        // With no storage path the attempt fails as ERROR_NO_STORAGE, and the item stays in the
        // list with that error.
        if (content.getStoragePath() == null) {
            finish(item, VUError.ERROR_NO_STORAGE);
            return;
        }
        // A resumed item still holds the receiver of its paused attempt; it is dropped before a
        // new one is registered.
        releaseAlert(item);
        item.mRunning = true;
        item.mError = VUError.SUCCESS;
        mBroadcaster.broadcastItemStarted(contentId);
        mNotificationSender.notifyStarting(contentId, content.getTitle());

        // An array so the anonymous listener can record the reason of the last pause; it stays
        // SUCCESS unless an alert paused the item.
        final VUError[] alertError = {VUError.SUCCESS};
        final DLAlertBroadcastReceiver alert = new DLAlertBroadcastReceiver(mContext,
                new DLAlertBroadcastReceiver.DownloadAlertListener() {
                    @Override
                    public void onAlert(boolean isAutoPause, VUError error) {
                        // An auto-pause or any non-SUCCESS alert pauses the status; a SUCCESS
                        // alert for an item paused and not running posts it again with a fresh
                        // status, unless it was cancelled.
                        if (isAutoPause || !VUError.SUCCESS.equals(error)) {
                            alertError[0] = error;
                            item.mStatus.pause();
                        } else if (VUError.PAUSED.equals(item.mError) && !item.mRunning) {
                            // Conditions are back: resume the auto-paused download.
                            boolean resume;
                            synchronized (mItems) {
                                resume = !item.mStatus.isCancelled();
                                if (resume) {
                                    item.mStatus = new TaskStatus();
                                }
                            }
                            if (resume) {
                                post(item);
                            }
                        }
                    }
                }, mStorageUtil, content.getStorageType());
        item.mAlert = alert;
        // Registering with mHandler makes the receiver's broadcasts run on the handler thread.
        mContext.registerReceiver(alert, createAlertFilter(), null, mHandler);
        alert.prepare();

        VUError result = VUError.PAUSED;
        // The status is checked after prepare(), so a pause recorded by then skips the transfer
        // and the attempt ends as PAUSED.
        if (!item.mStatus.isPaused()) {
            DLFileDownloader downloader = new DLFileDownloader(
                    new DLFileDownloader.OnDownloadSizeListener() {
                        @Override
                        public void OnDownloadSize(long contentSize, long downloadSize,
                                boolean enoughSize) {
                            item.mTotalSize = contentSize;
                            item.mDownloadedSize = downloadSize;
                            item.mReadyToPlay = enoughSize;
                            mBroadcaster.broadcastItemProgress(contentId, contentSize,
                                    downloadSize, enoughSize, content.getTempPath());
                            mNotificationSender.notifyOnGoing(contentId, content.getTitle(),
                                    contentSize, downloadSize, enoughSize, content.getTempPath());
                        }
                    }, content.getStorageType(), mContext);
            // Only when preparation returns SUCCESS is the file transferred; otherwise the output
            // stream is closed here.
            result = downloader.prepareDownload(content.getTempPath(), content.getStoragePath(),
                    content.getUrl(), VUConfig.getInstance(mContext).getCountryCode(),
                    item.mStatus);
            if (VUError.SUCCESS.equals(result)) {
                result = downloader.downloadFile(item.mStatus);
            } else {
                downloader.closeOutputStream();
            }
        }
        // The licence is asked for only after the file step succeeded, and its result becomes the
        // attempt's result.
        if (VUError.SUCCESS.equals(result)) {
            result = VUCoreService.getInstance(mContext).acquireLicense(content,
                    new LicenseDownloadResultInfo());
        }
        // Cleared before the checks below so that later alerts and cancels treat the item as not
        // running.
        item.mRunning = false;
        if (VUError.PAUSED.equals(result) && !item.mStatus.isCancelled()) {
            item.mError = VUError.PAUSED;
            // A pause caused by missing storage ends as a failure instead of waiting to resume.
            if (VUError.ERROR_NO_STORAGE.equals(alertError[0])) {
                finish(item, VUError.ERROR_NO_STORAGE);
            } else {
                // The receiver stays registered, so the download resumes when it may.
                mBroadcaster.broadcastItemError(contentId, alertError[0].toCode());
                // This return skips finish(), so the item, its row and its receiver all stay.
                mNotificationSender.notifyAutoPaused(contentId, content.getTitle(), alertError[0]);
            }
            return;
        }
        // A cancel overrides whatever the attempt returned, SUCCESS included.
        finish(item, item.mStatus.isCancelled() ? VUError.CANCELED : result);
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    private void releaseAlert(Item item) {
        if (item.mAlert != null) {
            mContext.unregisterReceiver(item.mAlert);
            item.mAlert.destroy();
            item.mAlert = null;
        }
    }

    /**
     * Connectivity, Wi-Fi, battery, power, phone-state and media-mount broadcasts; the receiver
     * decides which of them pause or resume.
     */
    private static IntentFilter createAlertFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        return filter;
    }

    /**
     * Ends a download: completed, cancelled or failed. A failed one stays in the list with its
     * error; the others leave it.
     */
    private void finish(Item item, VUError result) {
        VUDownloadContentInfo content = item.mContent;
        String contentId = content.getContentId();
        // SUCCESS and CANCELED end the item; any other result is a failure that keeps it.
        boolean ended = VUError.SUCCESS.equals(result) || VUError.CANCELED.equals(result);
        synchronized (mItems) {
            // A cancel may come after the download has already ended or been replaced.
            if (mItems.get(contentId) != item) {
                return;
            }
            if (ended) {
                mItems.remove(contentId);
            }
        }
        releaseAlert(item);
        if (ended) {
            // A failed item keeps its database row, so it comes back as PAUSED after a restart.
            mDatabase.getWritableDatabase().delete(VUDownloadColumns.TABLE_NAME,
                    VUDownloadColumns.CONTENTID + "=?", new String[] {contentId});
        }
        if (VUError.SUCCESS.equals(result)) {
            File file = new File(content.getContentPath());
            // The temp file becomes the content file by rename; a failed rename is only logged,
            // and the notification still uses the target path and its length.
            if (!new File(content.getTempPath()).renameTo(file)) {
                Logger.w("Cannot rename the downloaded file");
            }
            mNotificationSender.notifyCompleted(contentId, content.getTitle(), file.length(),
                    file.getPath());
            mBroadcaster.broadcastItemCompletion(contentId);
        } else if (VUError.CANCELED.equals(result)) {
            // The partial temp file is deleted only when a storage path exists.
            if (content.getStoragePath() != null && !new File(content.getTempPath()).delete()) {
                Logger.w("Cannot delete the cancelled file");
            }
            mNotificationSender.cancel(contentId);
        } else {
            // The stored error is what getDownloadList reports, and it lets download() accept a
            // retry.
            item.mError = result;
            mNotificationSender.notifyErrorPaused(contentId, content.getTitle(), result);
            mBroadcaster.broadcastItemError(contentId, result.toCode());
        }
    }
}
