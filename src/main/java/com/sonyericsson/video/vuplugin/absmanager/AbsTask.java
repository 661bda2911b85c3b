/*
 * Runs one request to the core service on its own worker thread and hands the result back to the
 * caller. execute starts a thread on run(), which subclasses supply, and blocks until it ends,
 * then returns whatever run left in mResponse. Cancel calls may come from other threads: they set
 * the volatile mCanceled flag, may ask the core service to cancel mTaskId, and release the
 * one-count mWaitLatch when no remote cancel is pending or when forced.
 */
package com.sonyericsson.video.vuplugin.absmanager;

import android.content.Context;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;
import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.coreservice.IVUCoreService;

import java.util.concurrent.CountDownLatch;

abstract class AbsTask implements Runnable {

    protected final IVUCoreService mCoreService;

    protected final Context mContext;

    protected final String mContentId;

    /**
     * Starts at a count of one, so a single countDown opens it; further countDown calls at zero
     * have no effect.
     */
    protected final CountDownLatch mWaitLatch;

    /**
     * A negative id means no core service task exists yet, so cancel only releases the latch
     * instead of calling the service.
     */
    protected int mTaskId = -1;

    protected AbsServiceInfo mResponse;

    protected volatile boolean mCanceled = false;

    AbsTask(IVUCoreService coreService, Context context,
            String contentId) throws IllegalArgumentException {
        if (coreService == null
                || context == null
                || contentId == null) {
            throw new IllegalArgumentException("args must not be null.");
        }

        mCoreService = coreService;
        mContext = context;
        mContentId = contentId;
        mWaitLatch = new CountDownLatch(1);
    }

    /**
     * The caller blocks until run() finishes. If the caller is interrupted while waiting, it gets
     * an ERROR_UNKNOWN info and the worker is left running.
     */
    AbsServiceInfo execute() {
        Thread workerThread = new Thread(this);
        workerThread.start();
        try {
            workerThread.join();
        } catch (InterruptedException e) {
            Logger.e("interrupted. " + e.getMessage());
            return AbsServiceInfoCreator.createInfo(VUError.ERROR_UNKNOWN);
        }
        return mResponse;
    }

    void cancel() {
        cancel(false);
    }

    void cancelForce() {
        cancel(true);
    }

    /**
     * The mCanceled check makes repeated calls do nothing. After an accepted remote cancel the
     * latch stays closed unless force is set. A rejected request or a RemoteException opens it at
     * once.
     */
    private void cancel(boolean force) {
        if (!mCanceled) {
            mCanceled = true;
            if (mTaskId < 0) {
                mWaitLatch.countDown();
            } else {
                try {
                    boolean requestResult = mCoreService.cancel(mTaskId);
                    if (!requestResult) {
                        Logger.e("'cancel' was rejected. reason is unknown. taskid:"
                                + mTaskId);
                        mWaitLatch.countDown();
                    }
                } catch (RemoteException e) {
                    Logger.e("RemoteException has occurred at VUCoreService. "
                            + e.getMessage());
                    mWaitLatch.countDown();
                }
                if (force) {
                    mWaitLatch.countDown();
                }
            }
        }
    }
}
