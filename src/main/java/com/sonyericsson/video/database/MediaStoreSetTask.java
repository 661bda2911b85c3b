package com.sonyericsson.video.database;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Thread for setting MediaStoreData to DB.
 */
public class MediaStoreSetTask extends FutureTask<Boolean> {

    private IMediaStoreTaskListener mTaskListener = null;

    /**
     * Constructor.
     *
     * @param callable
     *            The Callable that sets the data
     * @param taskListener
     *            The class to be notified when task is done
     */
    public MediaStoreSetTask(Callable<Boolean> callable, IMediaStoreTaskListener taskListener) {
        super(callable);
        mTaskListener = taskListener;
    }

    @Override
    protected void done() {
        // Unlike the get task, a failed set is reported as false and not dropped. Only a cancelled
        // set is reported not at all.
        boolean isSuccessful = false;
        if (!this.isCancelled()) {
            try {
                // An exception thrown by the callable surfaces here as ExecutionException.
                isSuccessful = this.get().booleanValue();
            } catch (InterruptedException e) {
                Log.e("SemcVideoPlayer", MediaStoreDataManager.LOG_TAG + e.getMessage());
            } catch (ExecutionException e) {
                Log.e("SemcVideoPlayer", MediaStoreDataManager.LOG_TAG + e.getMessage());
            }
            mTaskListener.onTaskDone(isSuccessful);
        }
    }
}
