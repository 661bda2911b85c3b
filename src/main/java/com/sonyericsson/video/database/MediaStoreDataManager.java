package com.sonyericsson.video.database;

import android.content.Context;
import android.net.Uri;

import com.sonyericsson.video.common.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manager class for getting and setting data to MediaStore.
 */
public class MediaStoreDataManager implements IMediaStoreTaskListener {

    /**
     * Logtag definition for the class.
     */
    public static final String LOG_TAG = "MediaStoreDataManager";

    protected static final String BOOKMARK_URI = "BookmarkUri";

    protected static final String BOOKMARK_VALUE = "BookmarkValue";

    protected static final String BOOKMARK_FILE = "BookmarkFile";

    private final boolean mIsOnlineContent;

    private final Uri mUri;

    private final Context mContext;

    private ExecutorService mExecutor;

    private MediaStoreGetTask mGetTask;

    private MediaStoreSetTask mSetTask;

    private IMediaStoreDataManagerListener mDataManagerListener;

    /**
     * Constructor.
     * @param context The activities context
     * @param uri The current uri
     * @param isOnlineContent True if content is DLNA or streaming, otherwise False
     */
    public MediaStoreDataManager(Context context, Uri uri, boolean isOnlineContent) {
        // A single worker runs tasks one at a time in submission order, so a get and a set never
        // overlap.
        mExecutor = Executors.newSingleThreadExecutor();
        mContext = context;
        mUri = uri;
        mIsOnlineContent = isOnlineContent;
    }

    /**
     * Shuts down the worker thread.
     */
    public void shutdown() {
        // Queued tasks still run. Any later get or set call is rejected by the executor with an
        // exception.
        mExecutor.shutdown();
    }

    /**
     * Gets the MediaStoreData synchronously.
     * @return MediaStoreData for the current uri
     */
    public MediaStoreData getMediaStoreDataSync() {
        // Runs the query on the caller's thread and blocks until it finishes.
        return mIsOnlineContent
                ? new OnlineDataGetCallable(mContext, mUri).getDataSync()
                : new LocalDataGetCallable(mContext, mUri).getDataSync();
    }

    @Override
    public void onTaskDone(MediaStoreData taskResult) {
        // Called on the worker thread, or on the cancelling thread. The listener must switch
        // threads itself if it needs the UI thread.
        if (mDataManagerListener != null) {
            mDataManagerListener.onMediaStoreDataPrepared(taskResult);
        }
    }

    @Override
    public void onTaskDone(boolean isSuccessful) {
        if (mDataManagerListener != null) {
            mDataManagerListener.onMediaStoreDataSet(isSuccessful);
        }
    }

    /**
     * Asyncronously gets data from local video database.
     */
    public void getMediaStoreDataAsync() {
        // A GetTask for this activity is running
        if (mGetTask != null && !mGetTask.isDone()) {
            // Interrupts a running query. A task that has not started will not run at all. Because
            // cancelled tasks report nothing, only the newest result reaches the listener.
            mGetTask.cancel(true);
        }

        mGetTask = mIsOnlineContent
                ? new MediaStoreGetTask(new OnlineDataGetCallable(mContext, mUri), this)
                : new MediaStoreGetTask(new LocalDataGetCallable(mContext, mUri), this);
        mExecutor.execute(mGetTask);
    }

    /**
     * Asynchronously updates local database.
     * @param data The bookmark for the current video
     */
    public void setMediaStoreDataAsync(MediaStoreData data) {
        // Video is external to DB and is not a streaming URI
        if (!mIsOnlineContent && !Utils.isMediaProviderUri(data.getUri())) {
            // Local content outside the media provider is skipped silently, and no
            // onMediaStoreDataSet callback follows.
            return;
        }
        // There is running SetTask
        if (mSetTask != null && !mSetTask.isDone()) {
            // A superseded write is cancelled and reports nothing, so at most the latest bookmark
            // write is reported.
            mSetTask.cancel(true);
        }
        mSetTask = mIsOnlineContent
                ? new MediaStoreSetTask(new OnlineDataSetCallable(data, mContext), this)
                : new MediaStoreSetTask(new LocalDataSetCallable(data, mContext), this);
        mExecutor.execute(mSetTask);
    }

    /**
     * Sets a new listener for data events.
     * @param listener The new listener to set. Can be null to remove existing listener
     */
    public void setDataManagerListener(IMediaStoreDataManagerListener listener) {
        mDataManagerListener = listener;
    }

    /**
     * Real Getter.
     * @return true if uri is streaming or DLNA, false otherwise
     */
    public boolean isOnlineContent() {
        return mIsOnlineContent;
    }
}
