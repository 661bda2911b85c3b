package com.sonyericsson.video.vuplugin.absmanager;

import android.content.Context;
import android.os.RemoteException;

import com.sonyericsson.video.vuplugin.coreservice.IVUCoreService;
import com.sonyericsson.video.vuplugin.coreservice.IVUCoreServiceCallback;

/**
 * Asks the core service for downloadAbsLicense of one content and waits for its answer.
 */
class AbsDownloadLicenseTask extends AbsGetParametersTask {

    AbsDownloadLicenseTask(IVUCoreService coreService, Context context, String contentId) {
        super(coreService, context, contentId);
    }

    @Override
    int request(IVUCoreServiceCallback callback) throws RemoteException {
        return mCoreService.downloadAbsLicense(mContentId, callback);
    }
}
