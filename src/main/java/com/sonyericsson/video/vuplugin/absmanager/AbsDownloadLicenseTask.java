package com.sonyericsson.video.vuplugin.absmanager;

import android.content.Context;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;
import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.coreservice.IVUCoreService;
import com.sonyericsson.video.vuplugin.coreservice.IVUCoreServiceCallback;

/**
 * Asks the core service for downloadAbsLicense of one content and waits for its answer.
 */
class AbsDownloadLicenseTask extends AbsTask {

    AbsDownloadLicenseTask(IVUCoreService coreService, Context context, String contentId) {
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
            mTaskId = mCoreService.downloadAbsLicense(mContentId, callback);
            mWaitLatch.await();
        } catch (RemoteException e) {
            Logger.e("downloadAbsLicense failed", e);
            mResponse = AbsServiceInfoCreator.createInfo(VUError.ERROR_UNKNOWN);
        } catch (InterruptedException e) {
            mResponse = AbsServiceInfoCreator.createInfo(VUError.CANCELED);
        }
        if (mCanceled && mResponse == null) {
            mResponse = AbsServiceInfoCreator.createInfo(VUError.CANCELED);
        }
    }
}
