/*
 * Runs one core-service request synchronously. It sends the request with a callback, blocks until
 * the callback stores the answer, and turns failures into a response that carries only an error
 * code. Subclasses override only request, so they share the waiting and the error mapping.
 * mResponse, mWaitLatch, mTaskId and mCanceled come from AbsTask.
 */
package com.sonyericsson.video.vuplugin.absmanager;

import android.content.Context;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;
import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.coreservice.IVUCoreService;
import com.sonyericsson.video.vuplugin.coreservice.IVUCoreServiceCallback;

/**
 * Asks the core service for getAbsParameters of one content and waits for its answer.
 */
class AbsGetParametersTask extends AbsTask {

    AbsGetParametersTask(IVUCoreService coreService, Context context, String contentId) {
        super(coreService, context, contentId);
    }

    @Override
    public void run() {
        try {
            IVUCoreServiceCallback callback = new IVUCoreServiceCallback.Stub() {
                @Override
                public void onAbsResult(int taskId, AbsServiceInfo info) {
                    mResponse = info;
                    mWaitLatch.countDown();
                }
            };
            mTaskId = request(callback);
            mWaitLatch.await();
        } catch (RemoteException e) {
            // A failing binder call becomes ERROR_UNKNOWN (code 100), and an interrupt while
            // waiting becomes CANCELED (code 1).
            Logger.e(getClass().getSimpleName() + " failed", e);
            mResponse = AbsServiceInfoCreator.createInfo(VUError.ERROR_UNKNOWN);
        } catch (InterruptedException e) {
            mResponse = AbsServiceInfoCreator.createInfo(VUError.CANCELED);
        }
        // If the wait ends without an answer while mCanceled is set, the caller still gets a
        // CANCELED response instead of null.
        if (mCanceled && mResponse == null) {
            mResponse = AbsServiceInfoCreator.createInfo(VUError.CANCELED);
        }
    }

    /** Sends this task's request to the core service; returns its task id. */
    int request(IVUCoreServiceCallback callback) throws RemoteException {
        return mCoreService.getAbsParameters(mContentId, callback);
    }
}
