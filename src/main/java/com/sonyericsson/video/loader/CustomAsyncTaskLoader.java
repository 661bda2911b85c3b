package com.sonyericsson.video.loader;

import android.content.Context;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.OperationCanceledException;
import android.os.SystemClock;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * An implementation of Loader class.
 * In this implementation, you can specify the update interval when you call setUpdateThrottle.
 * If the update interval is set, a new load task will start after the interval if the load task is stared within the interval.
 */
public abstract class CustomAsyncTaskLoader<D> extends Loader<D> {
    static final boolean DEBUG = false;

    private final Executor mExecutor;

    private volatile LoadTask mTask;
    private volatile LoadTask mCancellingTask;

    // These are the fields for update throttling.
    private long mUpdateThrottle;
    /**
     * Starts in the past so the first load is not held back: uptimeMillis is never negative, so
     * any throttle up to 10000 ms fails the check in executePendingTask.
     */
    private long mLastLoadCompleteTime = -10000;
    private Handler mHandler;

    /**
     * Constructor.
     * @param context A Context object.
     */
    public CustomAsyncTaskLoader(final Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     * @param context A Context object.
     * @param executor An Executor object that performs an asynchronous task.
     */
    public CustomAsyncTaskLoader(final Context context, final Executor executor) {
        super(context);
        mExecutor = executor != null ? executor : AsyncTask.THREAD_POOL_EXECUTOR;
    }

    /**
     * Set update throttle.
     * @param delayMS Delay in milliseconds.
     */
    public void setUpdateThrottle(final long delayMS) {
        mUpdateThrottle = delayMS;
        if (delayMS != 0) {
            // The handler binds to the calling thread's looper. Tasks are only posted to it when
            // the throttle is positive, so a zero delay needs none.
            mHandler = new Handler();
        }
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        // Any earlier task is dropped first. A result it still produces no longer matches mTask,
        // so it is routed to dispatchOnCancelled instead of being delivered.
        cancelLoad();
        mTask = new LoadTask();
        executePendingTask();
    }

    @Override
    protected boolean onCancelLoad() {
        boolean cancelled = false;
        if (mTask != null) {
            // A previous cancellation is still running, so this task was never started. Dropping
            // it is enough and nothing is cancelled.
            if (mCancellingTask != null) {
                if (mTask.waiting) {
                    mTask.waiting = false;
                    mHandler.removeCallbacks(mTask);
                }
                mTask = null;
            } else if (mTask.waiting) {
                mTask.waiting = false;
                mHandler.removeCallbacks(mTask);
                mTask = null;
            } else {
                // cancel(false) does not interrupt a running loadInBackground. If cancel fails
                // because the task already finished, mTask is still cleared and its result arrives
                // as cancelled.
                cancelled = mTask.cancel(false);
                if (cancelled)
                {
                    mCancellingTask = mTask;
                    cancelLoadInBackground();
                }
                mTask = null;
            }
        }
        return cancelled;
    }

    /**
     * Notify that the loader is cancelled.
     * @param data Data object.
     */
    public void onCanceled(final D data) {
        // Do nothing
    }

    /**
     * Execute a pending task.
     */
    void executePendingTask() {
        // Only one background load runs at a time. A new task stays pending until the cancelling
        // task reports back through dispatchOnCancelled.
        if (mCancellingTask == null && mTask != null) {
            if (mTask.waiting) {
                mTask.waiting = false;
                mHandler.removeCallbacks(mTask);
            }
            if (mUpdateThrottle > 0)
            {
                long now = SystemClock.uptimeMillis();
                // For example, with a throttle of 2000 and a last completion at 5000, a request at
                // 6000 is posted to run at 7000.
                if (now < mLastLoadCompleteTime + mUpdateThrottle) {
                    mTask.waiting = true;
                    // When the post fires, run() clears waiting and re-enters this method, which
                    // then passes the time check.
                    mHandler.postAtTime(mTask, mLastLoadCompleteTime + mUpdateThrottle);
                    return;
                }
            }
            mTask.executeOnExecutor(mExecutor, (Void[]) null);
        }
    }

    /**
     * Dispatch a cancelled callback.
     * @param task A LoadTask object.
     * @param data Data object.
     */
    void dispatchOnCancelled(final LoadTask task, final D data) {
        onCanceled(data);
        // Only the recorded cancelling task resets state and starts the pending task. Other stale
        // tasks only reach onCanceled.
        if (mCancellingTask == task)
        {
            // A finished cancellation also counts as a completion for throttling.
            mLastLoadCompleteTime = SystemClock.uptimeMillis();
            mCancellingTask = null;
            deliverCancellation();
            executePendingTask();
        }
    }

    /**
     * Dispatch a load completed callback.
     * @param task A LoadTask object.
     * @param data Data object.
     */
    void dispatchOnLoadComplete(final LoadTask task, final D data) {
        // A task replaced by a later load is treated as cancelled even though it completed.
        if (mTask != task)
        {
            dispatchOnCancelled(task, data);
        } else {
            if (isAbandoned()) {
                onCanceled(data);
            } else {
                mLastLoadCompleteTime = SystemClock.uptimeMillis();
                mTask = null;
                deliverResult(data);
            }
        }
    }

    /**
     * Wrapper method to load data in background.
     * @return An object that had been loaded.
     */
    protected D onLoadInBackground() {
        return loadInBackground();
    }

    /**
     * Cancel loading.
     */
    public void cancelLoadInBackground() {
        // Do nothing
    }

    /**
     * Check if loading had been canceled.
     * @return true if loading had been canceled. false otherwise.
     */
    public boolean isLoadInBackgroundCanceled() {
        return mCancellingTask != null;
    }

    /**
     * Wait for a loader.
     */
    public void waitForLoader() {
        // Read the volatile field once so a concurrent reset to null between the check and the
        // call has no effect.
        LoadTask task = mTask;
        if (task != null) {
            // This blocks until onPostExecute or onCancelled runs on the main thread, so it must
            // not be called from that thread.
            task.waitForLoader();
        }
    }

    /**
     * Perform load in background.
     * @return An object that had been loaded.
     */
    public abstract D loadInBackground();

    /**
     * AsyncTask implementation for loading data.
     */
    final class LoadTask extends AsyncTask<Void, Void, D> implements Runnable {
        private final CountDownLatch mDone = new CountDownLatch(1);

        // Set true to indicate that the task is waiting for a callback.
        boolean waiting;

        @Override
        protected D doInBackground(final Void... params) {
            D data = null;
            try {
                data = onLoadInBackground();
            } catch (OperationCanceledException e) {
                // A cancellation exception is only swallowed when this task really was cancelled.
                // In that case the null result goes to onCancelled.
                if (!isCancelled()) {
                    // onLoadInBackground threw a canceled exception although the task
                    // was not cancelled, so treat it as an unhandled exception.
                    throw e;
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(final D data) {
            try {
                dispatchOnLoadComplete(this, data);
            } finally {
                // Counted down in finally so waiters are released even if dispatching throws.
                mDone.countDown();
            }
        }

        @Override
        protected void onCancelled(final D data) {
            try {
                dispatchOnCancelled(this, data);
            } finally {
                mDone.countDown();
            }
        }

        @Override
        public void run() {
            waiting = false;
            CustomAsyncTaskLoader.this.executePendingTask();
        }

        /**
         * Wait for a loader.
         */
        public void waitForLoader() {
            try {
                mDone.await();
            } catch (InterruptedException e) {
                // Do nothing
            }
        }
    }
}
