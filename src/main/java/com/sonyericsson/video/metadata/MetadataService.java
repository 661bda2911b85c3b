/*
 * Runs as a started service that moves all metadata work onto one background HandlerThread.
 * performAction maps each incoming intent to a message on MetadataHandler. It posts some messages
 * directly and routes others through two BulkUpdater instances, whose Updateable callbacks are
 * update() and sendSyncVUAllMessage(). The handler syncs the media database, downloads online
 * metadata for queued items, extracts VU metadata, migrates the database and syncs VU contents.
 * After every message it checks whether its queue is empty. If so, it resets the progress counters
 * and sends itself STOP_SERVICE, which stops the service only when neither bulk updater is still
 * waiting. Progress and the finished state are reported by broadcast.
 */
package com.sonyericsson.video.metadata;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.BulkUpdater;
import com.sonyericsson.video.common.DeleteUtils;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.history.OnDeletedListenerFactory;
import com.sonyericsson.video.metadata.common.Metadata;
import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.metadata.download.DownloadUtils;
import com.sonyericsson.video.metadata.download.FilenameParser;
import com.sonyericsson.video.metadata.download.MetadataDownloadManager;
import com.sonyericsson.video.metadata.provider.IMetadataDownloadQueue;
import com.sonyericsson.video.metadata.provider.MediaStoreSync;
import com.sonyericsson.video.metadata.provider.MetadataProviderMigrator;
import com.sonyericsson.video.metadata.provider.MetadataProviderStatus;
import com.sonyericsson.video.metadata.provider.vu.VUMediaStoreSync;
import com.sonyericsson.video.vu.VUSupportLevel;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This service manages all operations in connection with downloading metadata.
 */
public class MetadataService extends Service implements IMetadataDownloadQueue,
        BulkUpdater.Updateable {

    /** Base for metadata broadcasts. */
    private static final String ACTION_BASE = "com.sonyericsson.video.metadata";

    /** Broadcasted when metadata downloads are finished/aborted */
    public static final String METADATA_DOWNLOAD_FINISHED =
            ACTION_BASE + ".METADATA_DOWNLOAD_FINISHED";

    /** Broadcasted after each queued download, with its count and the queued total. */
    public static final String METADATA_DOWNLOAD_PROGRESS =
            ACTION_BASE + ".METADATA_DOWNLOAD_PROGRESS";

    /**
     * Tells the service to download all the metadata.
     */
    public static final String DOWNLOAD_METADATA_ALL =
            ACTION_BASE + ".METADATA_DOWNLOAD_ALL";

    /**
     * Tells the service to download all the metadata
     * immediately without any wait for lazy protocol.
     */
    public static final String DOWNLOAD_METADATA_ALL_IMMEDIATELY =
            ACTION_BASE + ".DOWNLOAD_METADATA_ALL_IMMEDIATELY";

    /**
     * Tells the service to download metadata. use with intent with EXTRA_METADATA_DOWNLOAD_INPUT
     */
    public static final String DOWNLOAD_METADATA_ONE =
            ACTION_BASE + ".METADATA_DOWNLOAD_ONE";

    /**
     * Tells the service to abort all metadata downloads.
     */
    public static final String METADATA_DOWNLOAD_ABORT =
            ACTION_BASE + ".METADATA_DOWNLOAD_ABORT";

    /**
     * Used internally to set the service to idle.
     */
    static final String STOP_SERVICE =
            ACTION_BASE + ".STOP_SERVICE";

    /**
     * Intent extra which should contain the input Metadata to be downloaded.
     */
    public static final String EXTRA_METADATA_DOWNLOAD_INPUT = "metadata_download_input";

    /**
     * Intent extra with error message.
     */
    public static final String EXTRA_METADATA_DOWNLOAD_ERROR_MSG = "metadata_download_error_msg";

    /**
     * Intent extra which should contain the new database version.
     */
    public static final String NEW_DATABASE_VERSION = "new_database_version";

    /**
     * Intent extra which should contain the old database version.
     */
    public static final String OLD_DATABASE_VERSION = "old_database_version";

    /**
     * Migrate a database for metadata
     */
    public static final String DATABASE_MIGRATION = ACTION_BASE + ".DATABASE_MIGRATION";

    /**
     * Sync VU Contents database.
     */
    public static final String SYNC_VU_CONTENTS = ACTION_BASE + ".SYNC_VU_CONTENTS";

    /**
     * Used as the wait time of both BulkUpdater instances.
     */
    private static final int WAIT_TIME = 1000;
    /**
     * Static, so it outlives a single service instance. It is only ever set to true in this class,
     * so the no-network message is attached at most once per process.
     */
    private static boolean sErrorShown = false;

    private BulkUpdater mBulkUpdater;
    private BulkUpdater mVUBulkUpdater;
    private HandlerThread mMetadataHandlerThread;
    private MetadataHandler mMetadataHandler;
    private MetadataDownloadManager mMetadataDownloadManager;
    private MetadataDownloadManager mVUMetaDataExtractor;
    private MetadataProviderStatus mMetadataProviderStatus;
    /**
     * Created lazily by either setOnlineMode or isOnlineMode. While it is null, the online state
     * is still undecided and is taken from the user setting on first read.
     */
    private AtomicBoolean mOnlineMode;
    /**
     * Written on whichever thread queues a download and read on the handler thread, so it is
     * atomic. It is reset to 0 when the handler queue drains.
     */
    private final AtomicInteger mQueuedCount = new AtomicInteger();
    /**
     * Read and written only on the handler thread, so a plain int is enough.
     */
    private int mDownloadedCount;

    /**
     * @return a filter for the progress and finished broadcasts.
     */
    public static IntentFilter getMetadataDownloadProgressIntentFilter() {
        // Receivers need both actions to follow a batch from its per-item progress to its end.
        IntentFilter filter = new IntentFilter(METADATA_DOWNLOAD_PROGRESS);
        filter.addAction(METADATA_DOWNLOAD_FINISHED);
        return filter;
    }

    @Override
    public void onCreate() {
        // The service itself is this updater's Updateable, so the bulk full-sync request ends in
        // update() below.
        mBulkUpdater = new BulkUpdater(WAIT_TIME);
        mBulkUpdater.setUpdateable(this);
        mVUBulkUpdater = new BulkUpdater(WAIT_TIME);
        mVUBulkUpdater.setUpdateable(new BulkUpdater.Updateable() {

            @Override
            public void update() {
                sendSyncVUAllMessage();
            }
        });
        // All handler work runs on this one thread, so messages are processed one at a time in
        // queue order.
        mMetadataHandlerThread = new HandlerThread("MetadataHandlerThread");
        mMetadataHandlerThread.start();
        mMetadataHandler = new MetadataHandler(mMetadataHandlerThread.getLooper());
        mMetadataDownloadManager = new MetadataDownloadManager(
                MetadataDownloaderFactory.getMetadataDownloader(getApplication()));
        mVUMetaDataExtractor = new MetadataDownloadManager(
                MetadataDownloaderFactory.getVUMetadataDownloader(getApplication()));
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start the service with intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            performAction(intent);
        }
        // With START_NOT_STICKY, the system does not restart a killed service just to deliver a
        // null intent. The null check above still guards against one.
        return START_NOT_STICKY;
    }

    private void performAction(Intent intent) {
        String action = intent.getAction();
        // The online-mode extra is applied before the action, so a download requested by the same
        // intent already sees the new mode.
        if (intent.hasExtra("online_mode_prefs")) {
            setOnlineMode(intent.getBooleanExtra("online_mode_prefs", false));
        }
        // The plain full sync goes through the bulk updater, while the IMMEDIATELY variant posts
        // the fill message at once.
        if (action.equals(DOWNLOAD_METADATA_ALL)) {
            mBulkUpdater.enqueueUpdate();
        } else if (action.equals(DOWNLOAD_METADATA_ALL_IMMEDIATELY)) {
            sendFillMetadataMessage();
        } else if (action.equals(DOWNLOAD_METADATA_ONE)) {
            Metadata metadata = (Metadata)intent.getParcelableExtra(EXTRA_METADATA_DOWNLOAD_INPUT);
            // Single-item requests are always forced: they jump the queue and skip filename
            // parsing in the handler.
            putMetadataInDownloadQueue(metadata, true);
        } else if (action.equals(METADATA_DOWNLOAD_ABORT)) {
            // Abort drops every pending message and clears mHasQueue, so the next update() can
            // post a fresh fill.
            mMetadataHandler.removeCallbacksAndMessages(null);
            mMetadataHandler.mHasQueue.set(false);
        } else if (action.equals(STOP_SERVICE)) {
            // Any pending handler message or waiting updater makes this request a no-op. The
            // handler sends another STOP_SERVICE the next time it drains.
            if (isQueueEmpty(mMetadataHandler) && !mBulkUpdater.isWaitForUpdate()
                    && !mVUBulkUpdater.isWaitForUpdate()) {
                stopSelf();
            }
        } else if (action.equals(DATABASE_MIGRATION)) {
            sendMigrateDatabaseMessage(intent);
        } else if (action.equals(SYNC_VU_CONTENTS)) {
            mVUBulkUpdater.enqueueUpdate();
        }
    }

    private void sendFillMetadataMessage() {
        mMetadataHandler.sendEmptyMessage(MetadataHandler.FILL_METADATA_DOWNLOAD_QUEUE);
    }

    private void sendSyncVUAllMessage() {
        Message msg = mMetadataHandler.obtainMessage();
        msg.what = MetadataHandler.SYNC_VU_CONTENTS;
        mMetadataHandler.sendMessage(msg);
    }

    private void sendMigrateDatabaseMessage(Intent intent) {
        Message msg = mMetadataHandler.obtainMessage();
        msg.what = MetadataHandler.MIGRATE_DATABASE;
        // The whole extras bundle is passed so the handler can read both database version ints.
        msg.obj = intent.getExtras();
        mMetadataHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        // The updaters are finished and pending messages removed before the looper quits. The
        // thread then gets up to 500 ms to end. FINISHED is broadcast even when work was cut
        // short.
        if (mBulkUpdater != null) {
            mBulkUpdater.finish();
        }
        if (mVUBulkUpdater != null) {
            mVUBulkUpdater.finish();
        }
        mMetadataHandler.removeCallbacksAndMessages(null);
        if (mMetadataHandlerThread != null) {
            mMetadataHandlerThread.getLooper().quit();
            try {
                mMetadataHandlerThread.join(500);
            } catch (InterruptedException e) {
                // Ignoring if interrupted.
            }
        }
        mMetadataHandlerThread = null;
        Intent intent = new Intent(METADATA_DOWNLOAD_FINISHED);
        sendBroadcast(intent);
        super.onDestroy();
    }

    /**
     * Takes the handler as a parameter so the handler can call it on itself. When called from
     * handleMessage, the message being handled has already left the queue, so true means it was
     * the last one. All six what codes are checked.
     */
    boolean isQueueEmpty(MetadataHandler metadataHandler) {
        return (!metadataHandler.hasMessages(MetadataHandler.DOWNLOAD_METADATA)
            && !metadataHandler.hasMessages(MetadataHandler.FILL_METADATA_DOWNLOAD_QUEUE)
            && !metadataHandler.hasMessages(MetadataHandler.SYNC_METADATA)
            && !metadataHandler.hasMessages(MetadataHandler.RETRIEVE_VU_METADATA)
            && !metadataHandler.hasMessages(MetadataHandler.MIGRATE_DATABASE)
            && !metadataHandler.hasMessages(MetadataHandler.SYNC_VU_CONTENTS));
    }

    @Override
    public void putMetadataInDownloadQueue(Metadata metadata, boolean forcedDownload) {
        // When offline, the request is dropped and mQueuedCount is left unchanged.
        if (isOnlineMode()) {
            Message msg = mMetadataHandler.obtainMessage();
            msg.what = MetadataHandler.DOWNLOAD_METADATA;
            msg.obj = metadata;
            // Counted before posting, so the progress total already includes this item when the
            // handler reports it.
            mQueuedCount.incrementAndGet();
            if (forcedDownload) {
                msg.arg1 = MetadataHandler.FORCED_METADATA_DOWNLOAD;
                // Forced requests are flagged in arg1 and placed ahead of everything queued,
                // including a pending fill.
                mMetadataHandler.sendMessageAtFrontOfQueue(msg);
            } else {
                mMetadataHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void putVUMetadataInDownloadQueue(Metadata metadata) {
        // There is no online-mode check and no counter here, so VU extraction is queued in every
        // mode and never appears in progress broadcasts.
        Message msg = mMetadataHandler.obtainMessage();
        msg.what = MetadataHandler.RETRIEVE_VU_METADATA;
        msg.obj = metadata;
        mMetadataHandler.sendMessage(msg);
    }

    @Override
    public void update() {
        // trySetEnqueue succeeds only while mHasQueue is false, so at most one fill waits at a
        // time. Pending per-item download and VU messages are removed before the fill is posted,
        // since the fill passes this service to MediaStoreSync as its download queue.
        if (mMetadataHandler.trySetEnqueue()) {
            mMetadataHandler.removeMessages(MetadataHandler.DOWNLOAD_METADATA);
            mMetadataHandler.removeMessages(MetadataHandler.RETRIEVE_VU_METADATA);
            mMetadataHandler.sendEmptyMessage(MetadataHandler.FILL_METADATA_DOWNLOAD_QUEUE);
        }
    }

    /**
     * Both accessors are synchronized because mOnlineMode is created lazily by whichever of them
     * runs first.
     */
    synchronized void setOnlineMode(boolean enabled) {
        if (mOnlineMode == null) {
            mOnlineMode = new AtomicBoolean();
        }
        mOnlineMode.set(enabled);
    }

    /**
     * If setOnlineMode was never called, the first read seeds the flag from the Gracenote user
     * setting. After that, only the online_mode_prefs extra changes it.
     */
    synchronized boolean isOnlineMode() {
        if (mOnlineMode == null) {
            mOnlineMode = new AtomicBoolean();
            mOnlineMode.set(getUserSetting().isGracenoteEnabled());
        }
        return mOnlineMode.get();
    }

    private UserSetting getUserSetting() {
        return UserSetting.getInstance(getApplication());
    }

    private class MetadataHandler extends Handler {
        /**
         * what codes for this handler. FORCED_METADATA_DOWNLOAD is an arg1 value, not a what code,
         * so it can share the value 1.
         */
        static final int FILL_METADATA_DOWNLOAD_QUEUE = 1;
        static final int DOWNLOAD_METADATA = 2;
        static final int SYNC_METADATA = 3;
        static final int RETRIEVE_VU_METADATA = 4;
        static final int MIGRATE_DATABASE = 5;
        static final int SYNC_VU_CONTENTS = 6;
        static final int FORCED_METADATA_DOWNLOAD = 1;

        /**
         * True from the moment update() posts a fill until the handler starts processing it.
         */
        private AtomicBoolean mHasQueue;
        private VUMediaStoreSync.IVUMetadataUpdater mVUMetadataUpdater;

        public MetadataHandler(Looper looper) {
            super(looper);
            mHasQueue = new AtomicBoolean(false);
            // Adapter through which VUMediaStoreSync hands each item to
            // retrieveAndUpdateVUMetadata.
            mVUMetadataUpdater = new VUMediaStoreSync.IVUMetadataUpdater() {

                @Override
                public void update(Metadata metadata) {
                    retrieveAndUpdateVUMetadata(metadata);
                }
            };
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int whatMessage = msg.what;
            switch (whatMessage) {
                case FILL_METADATA_DOWNLOAD_QUEUE:
                    // Cleared first, so an update() that arrives during this sync can queue one
                    // more fill.
                    mHasQueue.set(false);
                    DeleteUtils.OnDeletedListener listener = OnDeletedListenerFactory.create();
                    MediaStoreSync.syncDatabase(getApplicationContext(),
                            MetadataService.this, listener);
                    VUMediaStoreSync.syncDatabase(getApplicationContext());
                    break;
                case DOWNLOAD_METADATA:
                    // Normal queueing leaves arg1 at 0, so any nonzero value means forced.
                    boolean forcedDownload = msg.arg1 != 0;
                    Metadata metaDataInput = ((Metadata)msg.obj);
                    int result = DownloadUtils.RESULT_FAILED;

                    if (metaDataInput != null) {
                        String filenameOriginalTitle = metaDataInput.getTitle();
                        // Normal downloads search with a title parsed from the filename, while
                        // forced ones use the title as given. The second argument to
                        // downloadMetadata is the inverse of the forced flag.
                        if (!forcedDownload) {
                            String filenameParsedTitle =
                                    FilenameParser.parseFilename(filenameOriginalTitle);
                            metaDataInput.setTitle(filenameParsedTitle);
                        }
                        result = mMetadataDownloadManager.downloadMetadata(metaDataInput, !forcedDownload);
                        // if error / no metadata has been downloaded above when the title was
                        // parsed from the filename OR if a forced download is done in which the
                        // parsing is bypassed - restore to original title
                        if ((result != DownloadUtils.RESULT_SUCCESS)) {
                            // Only a successful download keeps the parsed title. Any other result,
                            // including up-to-date, restores the original one.
                            metaDataInput.setTitle(filenameOriginalTitle);
                        }
                    }
                    // 0: downloaded, 1: already up to date
                    if (result != DownloadUtils.RESULT_SUCCESS
                            && result != MetadataDownloadManager.RESULT_UP_TO_DATE) {
                        Intent intent = new Intent(METADATA_DOWNLOAD_FINISHED);
                        if (result == DownloadUtils.RESULT_NO_MEMORY_CARD) {
                            String message = getResources()
                                    .getString(R.string.download_info_no_memory_card);
                            intent.putExtra(EXTRA_METADATA_DOWNLOAD_ERROR_MSG, message);
                        } else if (result == DownloadUtils.RESULT_NOT_ENOUGH_SPACE) {
                            String message = getResources()
                                    .getString(R.string.download_info_not_enough_memory);
                            intent.putExtra(EXTRA_METADATA_DOWNLOAD_ERROR_MSG, message);
                        } else if (result == DownloadUtils.RESULT_CONNECTION_FAILED && !sErrorShown) {
                            String message = getResources()
                                    .getString(R.string.no_network_available_mv_vd);
                            intent.putExtra(EXTRA_METADATA_DOWNLOAD_ERROR_MSG, message);
                            sErrorShown = true;
                        }
                        // An ordered broadcast reaches receivers one at a time in priority order.
                        sendOrderedBroadcast(intent, null);
                    } else {
                        // Both a fresh download and an up-to-date result write the metadata back.
                        MetadataUtils.updateMetadata(getApplicationContext(), metaDataInput);
                    }
                    // Every DOWNLOAD_METADATA message advances the count, whether it succeeded or
                    // not. For example, with three items queued and one handled, the broadcast
                    // carries total 3 and count 1.
                    Intent progress = new Intent(METADATA_DOWNLOAD_PROGRESS);
                    progress.putExtra("metadata_download_total", mQueuedCount.get());
                    progress.putExtra("metadata_download_count", ++mDownloadedCount);
                    sendBroadcast(progress);
                    break;
                case RETRIEVE_VU_METADATA:
                    if (VUSupportLevel.isFullSupport(getApplicationContext())) {
                        Metadata vumetadata = (Metadata) msg.obj;
                        retrieveAndUpdateVUMetadata(vumetadata);
                    }
                    break;
                case MIGRATE_DATABASE:
                    Bundle bundle = (Bundle) msg.obj;
                    int oldVersion = bundle.getInt(OLD_DATABASE_VERSION);
                    int newVersion = bundle.getInt(NEW_DATABASE_VERSION);
                    // The provider status is fetched only for the migration. It is bracketed by
                    // start and finish, its flag is cleared, and the field is dropped again.
                    mMetadataProviderStatus = MetadataProviderStatus.getInstance();

                    mMetadataProviderStatus.startMigration();
                    MetadataProviderMigrator.migrate(getApplicationContext(), oldVersion,
                            newVersion);
                    mMetadataProviderStatus.finishMigration();
                    mMetadataProviderStatus.setMigrationFlag(false);
                    mMetadataProviderStatus = null;
                    break;
                case SYNC_VU_CONTENTS:
                    // Runs only with full VU support. The first call passes mVUMetadataUpdater,
                    // which calls back into retrieveAndUpdateVUMetadata.
                    if (VUSupportLevel.isFullSupport(getApplicationContext())) {
                        VUMediaStoreSync.updateDatabaseDownloaded(getContentResolver(),
                                mVUMetadataUpdater);
                        VUMediaStoreSync.syncDatabaseAvailable(MetadataService.this,
                                getContentResolver());
                    }
                    break;
                default:
            }
            // The break makes this loop run at most once, so it acts as an if. Resetting the
            // counters here makes the next batch's progress start from zero.
            while (isQueueEmpty(this)) {
                mQueuedCount.set(0);
                mDownloadedCount = 0;
                Intent intent = new Intent(MetadataService.this, MetadataService.class);
                intent.setAction(STOP_SERVICE);
                startService(intent);
                break;
            }
        }

        private void retrieveAndUpdateVUMetadata(Metadata vumetadata) {
            // The extraction result is not checked. The video database is updated only when
            // VUMediaStoreSync asks for it, while the VU store is updated every time.
            mVUMetaDataExtractor.downloadMetadata(vumetadata, true);
            if (VUMediaStoreSync.needToUpdateVideoDB(MetadataService.this,
                    (VideoMetadata) vumetadata)) {
                MetadataUtils.updateMetadata(getApplicationContext(), vumetadata);
            }
            VUMediaStoreSync.updateMetadata(MetadataService.this, (VideoMetadata) vumetadata);
        }

        /**
         * Atomic check-and-set, so concurrent update() calls cannot both post a fill.
         */
        boolean trySetEnqueue() {
            return mHasQueue.compareAndSet(false, true);
        }
    }
}
