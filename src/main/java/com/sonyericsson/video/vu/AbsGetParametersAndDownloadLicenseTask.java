/*
 * Fetches playback parameters and downloads a license for one content id through the remote AbsMgr
 * interface obtained from the VU service, running the two remote calls side by side. run resolves
 * the interface, starts a background thread for downloadLicense, then calls getParameters on the
 * calling thread; each result is posted to the callback handler. Every path through run posts
 * exactly one parameters callback and one download callback, with null or an ERROR_UNKNOWN result
 * on failure. cancel forwards to the same interface and only has an effect once run has stored it.
 */
package com.sonyericsson.video.vu;

import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;
import com.draratro.snei.vu.vuplugin.absmanager.IAbsMgr;
import com.sonyericsson.video.common.Cancellable;
import com.sonyericsson.video.common.Logger;

/**
 *  The task which gets the parameters and download the license.
 */
final class AbsGetParametersAndDownloadLicenseTask extends VUBaseTask implements Cancellable {
    private final String mContentId;
    private final Handler mCallbackHandler;
    private final VUServiceClient.OnGetParametersCallback mParametersCallback;
    private final VUServiceClient.OnDownloadLicenseCallback mDownloadCallback;
    /**
     * Set by run before the download thread starts, and read by that thread and by cancel; it is
     * null until then, so an earlier cancel does nothing.
     */
    private IAbsMgr mAbsMgr;

    /**
     * Constructor.
     * @param contentId The content id.
     * @param callbackHandler The handler.
     * @param parametersCallback The callback to get the parameters.
     * @param downloadCallback The callback to download the license.
     */
    AbsGetParametersAndDownloadLicenseTask(final String contentId, final Handler callbackHandler,
            final VUServiceClient.OnGetParametersCallback parametersCallback,
            final VUServiceClient.OnDownloadLicenseCallback downloadCallback) {
        // All four are dereferenced later without checks, so nulls are rejected here.
        if (contentId == null || callbackHandler == null || parametersCallback == null ||
                downloadCallback == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        mContentId = contentId;
        mCallbackHandler = callbackHandler;
        mParametersCallback = parametersCallback;
        mDownloadCallback = downloadCallback;
    }

    /**
     * The run method to process the task.
     * @param serviceHolder The service wrapper.
     * @param acManager The account manager.
     * @param dlManager The download manager.
     */
    void run(final VUServiceHolder serviceHolder, AccountManager acManager,
            DownloadManager dlManager) {
        // Both callbacks are posted even on this early exit, keeping the one-of-each rule.
        if (serviceHolder == null) {
            postParametersCallback(null);
            postDownloadCallback(new LicenseDownloadResultInfo(VUError.ERROR_UNKNOWN));
            return;
        }
        IBinder absMgrInterface = null;
        if (serviceHolder.getVUService() != null) {
            try {
                // A RemoteException leaves absMgrInterface null, which falls into the failure
                // branch below.
                absMgrInterface = serviceHolder.getVUService().getAbsMgrInterface();
            } catch (RemoteException e) {
                Logger.e("Cannot get AbsMgr!");
            }
        }
        if (absMgrInterface == null) {
            postParametersCallback(null);
            postDownloadCallback(new LicenseDownloadResultInfo(VUError.ERROR_UNKNOWN));
            return;
        }
        mAbsMgr = IAbsMgr.Stub.asInterface(absMgrInterface);

        // The license download runs on its own thread so it proceeds while getParameters blocks
        // this one; the two callbacks may therefore reach the handler in either order.
        new Thread() {
            @Override
            public void run() {
                LicenseDownloadResultInfo resultInfo = null;
                VUError vuError = VUError.ERROR_UNKNOWN;
                IAbsMgr absMgr = mAbsMgr;
                AbsServiceInfo serviceInfo;
                try {
                    serviceInfo = absMgr.downloadLicense(mContentId);
                    if (serviceInfo != null) {
                        // The service's error code is mapped to VUError, while the HTTP status and
                        // MDS error code are passed through unchanged.
                        vuError = VUError.fromCode(serviceInfo.getErrorCode());
                        resultInfo = new LicenseDownloadResultInfo(vuError,
                                serviceInfo.getHttpStatus(),
                                serviceInfo.getLicenseDownloadMDSErrorCode());
                    } else {
                        resultInfo = new LicenseDownloadResultInfo(VUError.ERROR_UNKNOWN);
                    }
                } catch (RemoteException e) {
                    // On a RemoteException resultInfo stays null, so the download callback
                    // receives null rather than an error object.
                    Logger.e("downloadLicense failed!");
                }
                postDownloadCallback(resultInfo);
            }
        }.start();

        AbsServiceInfo serviceInfo = null;
        try {
            serviceInfo = mAbsMgr.getParameters(mContentId);
        } catch (RemoteException e) {
            Logger.e("getParameters failed!");
        }
        // serviceInfo is null when the remote call threw, and it is posted either way.
        postParametersCallback(serviceInfo);
    }

    /**
     * Posting runs the callback on the handler's thread, regardless of which thread produced the
     * result.
     */
    private void postParametersCallback(final AbsServiceInfo serviceInfo) {
        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                mParametersCallback.onGetParameters(serviceInfo);
            }
        });
    }

    private void postDownloadCallback(final LicenseDownloadResultInfo info) {
        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                mDownloadCallback.onDownloadLicense(info);
            }
        });
    }

    /**
     * The cancel operation.
     */
    public void cancel() {
        IAbsMgr absMgr = mAbsMgr;
        if (absMgr != null) {
            try {
                // Cancellation is handed entirely to the remote manager, keyed by content id.
                absMgr.cancelRequest(mContentId);
            } catch (RemoteException e) {
                Logger.e("cancelRequest failed!");
            }
        }
    }
}
