/*
 * Tracks the expiry date of one premium video, reading it from a media-store row matched by
 * product id and then from DRM data for the video's file, on a private background thread. start()
 * creates the HandlerThread and its handler on first call and queues an execution message;
 * ExecutionTask recomputes the date, stores it and notifies the OnChangeListener when it differs.
 * The query cursor stays open with a ContentObserver, so database changes call start() again and
 * trigger a reload. finish() queues CloseTask, which closes the cursor and quits the thread. After
 * that, start() does nothing.
 */
package com.sonyericsson.video.details.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.provider.vu.VUMediaStore;
import com.sonyericsson.video.metadata.vu.ExpireDrmAccessor;

import java.util.concurrent.atomic.AtomicLong;

/**
 * VUExpiryDateLoader Obtains ExpiryDate of PremiumVideo from the database or DRM.
 */
class VUExpiryDateLoader {

    /**
     * Columns read from the media-store row: row id, file path and expiry value stored as text.
     */
    private static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            "date_expiration",
    };

    /**
     * Marker for "no date found"; only values greater than zero are ever stored into mExpiryDate.
     */
    private static final long INVALID_EXPIRY_DATE = -1;

    private final Context mContext;

    private final String mProductId;

    /**
     * Atomic because it is written on the loader thread and read by getExpiryDate() from any
     * thread.
     */
    private final AtomicLong mExpiryDate;

    /**
     * With a null handler, onChange runs on whatever thread delivers the notification; start() is
     * synchronized, so calling it from there is allowed.
     */
    private final ContentObserver mContentObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Re-queues a load; start() skips queuing when an execution message is already
            // pending.
            VUExpiryDateLoader.this.start();
        }
    };

    private final ExecutionTask mExecutionTask;

    private final CloseTask mCloseTask;

    private HandlerThread mHandlerThread;

    private Handler mHandler;

    private Cursor mCursor;

    private OnChangeListener mListener;

    /**
     * Set once by finish() and never cleared, so a finished loader cannot be restarted.
     */
    private boolean mIsFinished;

    /**
     * When the constructor receives a non-empty path, ExecutionTask skips the database query, so
     * no cursor or observer is registered.
     */
    private String mFilePath;

    /**
     * VUExpiryDateLoader Constructor.
     * @param context Context
     * @param productId The specific id of the content
     * @param expiryDate expiry date of the content
     * @param filePath filepath of a content
     */
    VUExpiryDateLoader(final Context context, final String productId,
            final long expiryDate, final String filePath) {
        if (context == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        mContext = context;
        mProductId = productId;
        mFilePath = filePath;
        mExpiryDate = new AtomicLong();
        mExpiryDate.set(expiryDate);
        mExecutionTask = new ExecutionTask();
        mCloseTask = new CloseTask();
    }

    /**
     * Get expiry date of the content
     * @return expiry date
     */
    long getExpiryDate() {
        return mExpiryDate.get();
    }

    /**
     * True from the first start() until CloseTask quits the thread and clears mHandlerThread.
     */
    synchronized boolean isStarted() {
        return mHandlerThread != null;
    }

    /**
     * set OnChangeListener
     * @param changeListener OnChangeListener
     */
    void setOnChangeListener(final OnChangeListener changeListener) {
        // The listener is called on the loader thread, not the caller's thread.
        mListener = changeListener;
    }

    /**
     * Starts loading thread.
     * Atomic transaction is ensured with synchronized.
     */
    synchronized void start() {
        if (!mIsFinished) {
            // The thread is created lazily, so a loader that is never started holds no thread.
            if (mHandlerThread == null) {
                mHandlerThread = new HandlerThread("VUExpiryDateLoader");
                mHandlerThread.start();
                mHandler = new ExpiryDateLoadHandler(
                        mHandlerThread.getLooper(),
                        mExecutionTask,
                        mCloseTask);
            }
            // Collapses bursts of change notifications into one pending run; a run already
            // executing does not count, so one more may still be queued behind it.
            if (!mHandler.hasMessages(ExpiryDateLoadHandler.TASK_ID_EXECUTION)) {
                mHandler.sendEmptyMessage(ExpiryDateLoadHandler.TASK_ID_EXECUTION);
            }
        }
    }

    /**
     * Stops loading thread.
     * Atomic transaction is ensured with synchronized.
     */
    synchronized void finish() {
        // Only the first call has effect; the close message is queued behind any pending
        // execution, because the handler processes messages in order.
        if (!mIsFinished) {
            mIsFinished = true;
            if (mHandlerThread != null) {
                mHandler.sendEmptyMessage(ExpiryDateLoadHandler.TASK_ID_CLOSE);
            }
        }
    }

    /**
     * Queries the file path and expiry date from the database and keeps the
     * cursor open to observe changes.
     * @return expiry date
     */
    private long queryFilePathAndExpiryDate() {
        long expiryDate = INVALID_EXPIRY_DATE;
        // An empty product id skips the query entirely and the method returns -1.
        if (!TextUtils.isEmpty(mProductId)) {
            String whereClause = "product_id=?";
            String[] whereArgs = new String[] {mProductId};
            try {
                // Closes the previous cursor first so each reload keeps at most one cursor open.
                closeCursor();
                mCursor = mContext.getContentResolver().query(
                        VUMediaStore.Video.CONTENT_URI
                        , PROJECTION, whereClause, whereArgs, null);
                if (mCursor != null) {
                    mCursor.registerContentObserver(mContentObserver);

                    // Only the first matching row is used.
                    if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {

                        // get FilePath
                        mFilePath = CursorHelper.getString(mCursor,
                                MediaStore.Video.Media.DATA);

                        // get ExpireDate
                        String expiryDateStr = CursorHelper.getString(
                                mCursor, "date_expiration");
                        if (!TextUtils.isEmpty(expiryDateStr)) {
                            // A non-numeric value throws NumberFormatException, caught below,
                            // leaving -1 returned while mFilePath may already have been updated
                            // from the same row.
                            expiryDate = Long.parseLong(expiryDateStr);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e("Exception thrown :" + e);
            }
        }

        return expiryDate;
    }

    /**
     * Closes mCursor & nullify.
     */
    private void closeCursor() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    /**
     * Runnable operation to close the handler thread.
     *
     */
    private class CloseTask implements Runnable {

        @Override
        public void run() {
            // Runs on the loader thread, which also owns the cursor, so closing here cannot
            // overlap a running query.
            closeCursor();
            // Synchronized so that quitting the thread does not race with start().
            synchronized (VUExpiryDateLoader.this) {
                if (mHandlerThread != null) {
                    mHandlerThread.quit();
                    mHandlerThread = null;
                }
            }
        }
    }

    /**
     * Runnable operation to execute a task while executing the handler thread.
     *
     */
    private class ExecutionTask implements Runnable {

        @Override
        public void run() {
            long expiryDate = INVALID_EXPIRY_DATE;
            // The database is consulted only while no file path is known; once a query sets
            // mFilePath, later runs go straight to DRM.
            if (TextUtils.isEmpty(mFilePath)) {
                long expiryDateFromDatabase = queryFilePathAndExpiryDate();
                if (expiryDateFromDatabase > 0) {
                    expiryDate = expiryDateFromDatabase;
                }
            }
            // A positive DRM date overrides the database date. Example: database gives 5000, DRM
            // gives 0, so 5000 is kept; if DRM gives 6000, 6000 wins.
            if (!TextUtils.isEmpty(mFilePath)) {
                try {
                    ExpireDrmAccessor expireDrmAccessor = new ExpireDrmAccessor(mContext);

                    long expiryDateFromDRM = expireDrmAccessor.getExpiryDate(mFilePath);
                    if (expiryDateFromDRM > 0) {
                        expiryDate = expiryDateFromDRM;
                    }
                } catch (Exception e) {
                    Logger.e("Exception thrown :" + e);
                }
            }
            // Example: stored 4000, computed 5000, so the listener fires and 5000 is stored. A
            // computed -1 also differs from a stored positive value and fires the listener, but
            // the stored date is left unchanged.
            if (expiryDate != mExpiryDate.get()) {
                OnChangeListener listener = mListener;
                if (listener != null) {
                    listener.onChange();
                }
            }
            if (expiryDate > 0) {
                mExpiryDate.set(expiryDate);
            }
        }
    }

    /**
     * Handler Class of the ExpiryDateLoader.
     *
     */
    private static class ExpiryDateLoadHandler extends Handler {

        private static final int TASK_ID_EXECUTION = 1;

        private static final int TASK_ID_CLOSE = 2;

        final Runnable mExecutionTask;

        final Runnable mCloseTask;

        public ExpiryDateLoadHandler(final Looper looper, final Runnable executionTask,
                final Runnable closeTask) {
            super(looper);
            mExecutionTask = executionTask;
            mCloseTask = closeTask;
        }

        @Override
        public void handleMessage(final Message msg) {
            // Both tasks run on the handler's looper thread, so execution and close never run
            // concurrently.
            switch (msg.what) {
                case TASK_ID_EXECUTION:
                    mExecutionTask.run();
                    break;
                case TASK_ID_CLOSE:
                    mCloseTask.run();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Listener notified when the loaded expiry date differs from the current one.
     *
     */
    public interface OnChangeListener {

        /**
        * Called when the expiry date has changed.
        */
        void onChange();
    }
}
