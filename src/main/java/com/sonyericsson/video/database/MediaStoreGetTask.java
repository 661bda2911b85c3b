package com.sonyericsson.video.database;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs a new thread and gets the MediaStoreData if the uri is new.
 */
public class MediaStoreGetTask extends FutureTask<MediaStoreData> {

    /**
     * Must not be null, because done() calls it without a check.
     */
    private IMediaStoreTaskListener mTaskListener = null;

    /**
     * Constructor.
     *
     * @param callable
     *            The runnable Object that gets the MediaStoreData.
     * @param taskListener
     *            The class that wants to get notified when task done.
     */
    public MediaStoreGetTask(Callable<MediaStoreData> callable, IMediaStoreTaskListener taskListener) {
        super(callable);
        mTaskListener = taskListener;
    }

    @Override
    protected void done() {
        MediaStoreData dataCache = null;
        // A cancelled task never reports, so a superseded get cannot overwrite a newer result.
        if (!this.isCancelled()) {
            try {
                // get() does not block here, because done() runs only after completion.
                dataCache = this.get();
                mTaskListener.onTaskDone(dataCache);
            } catch (InterruptedException e) {
                // Failures are only logged, so the listener gets no callback at all for a failed
                // get.
                Log.e("SemcVideoPlayer", MediaStoreDataManager.LOG_TAG + e.getMessage());
            } catch (ExecutionException e) {
                Log.e("SemcVideoPlayer", MediaStoreDataManager.LOG_TAG + e.getMessage());
            }
        }
    }
}
