package com.sonyericsson.video.common;

import android.os.Handler;

/**
 * This class is a worker thread class.
 * @param <Params> : Parameter type to pass to doInBackground().
 * @param <Result> : Result type which doInBackground() returns.
 */
public abstract class WorkerTask<Params, Result> extends Thread {
    /** lock for cancel operation */
    private static final Object LOCK = new Object();

    /**
     * Worker thread task.
     * @param params : Parameter.
     * @return : Result.
     */
    protected abstract Result doInBackground(final Params... params);

    /**
     * UI thread task.
     * @param result : Result.
     */
    protected void onPostExecute(final Result result) {
    }

    /**
     * Executes the task.
     * @param params : Parameter to pass doInBackground().
     */
    public void execute(final Params... params) {
        // start() may run only once per Thread, so a second execute throws
        // IllegalThreadStateException.
        mParams = params;
        start();
    }

    /**
     * Set cancel flag.
     */
    public void cancel() {
        synchronized (LOCK) {
            mIsCancelled = true;
        }
    }

    /**
     * Check whether cancel flag is set or not.
     * @return : true if cancelled.
     */
    public final boolean isCancelled() {
        synchronized (LOCK) {
            return mIsCancelled;
        }
    }

    @Override
    public void run() {
        // Runs even if cancel() came first. Cancelling only suppresses onPostExecute.
        final Result result = doInBackground(mParams);
        // The check and the post share one lock with cancel(), so a cancel that finishes before
        // this block always stops the post.
        synchronized (LOCK) {
            if (!mIsCancelled) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }
        mParams = null;
    }

    private boolean mIsCancelled = false;
    private Params[] mParams;
    /**
     * A Handler built without a looper binds to the constructing thread's Looper. The task must
     * therefore be created on the UI thread, which makes onPostExecute run there.
     */
    private Handler mUiHandler = new Handler();
}
