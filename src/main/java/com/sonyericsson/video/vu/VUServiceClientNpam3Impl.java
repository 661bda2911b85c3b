/*
 * Implements the VU service client interface with only lifecycle state: init and destroy flip one
 * initialized flag that isInitialized reports, and every other operation returns without acting.
 * The constructor rejects a null context but keeps no reference to it.
 * getParametersAndDownloadLicense returns null, so callers get nothing to cancel, and no callback
 * or listener passed in is ever called or stored.
 */
package com.sonyericsson.video.vu;

import android.content.Context;
import android.os.Handler;

import com.sonyericsson.video.account.AccountListener;
import com.sonyericsson.video.account.OnGetSigninIdCallback;
import com.sonyericsson.video.account.OnGetSigninTypeCallback;
import com.sonyericsson.video.common.Cancellable;

class VUServiceClientNpam3Impl implements VUServiceClient.IVUServiceClient {

    /**
     * The only state; just init and destroy change it.
     */
    private boolean mIsInitialized = false;

    VUServiceClientNpam3Impl(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("Context should not be null.");
        }
    }

    @Override
    public void init() {

        // Init twice with no destroy between throws: init, destroy, init succeeds, but init, init
        // fails on the second call.
        if (mIsInitialized) {
            throw new IllegalStateException("VUServiceClientNpam3Impl has already initialized.");
        }

        mIsInitialized = true;
    }

    @Override
    public void destroy() {

        // Destroying a client that was never initialized, or was already destroyed, does nothing
        // and never throws.
        if (mIsInitialized) {
            mIsInitialized = false;
        }
    }

    @Override
    public boolean isInitialized() {

        return mIsInitialized;
    }

    @Override
    public Cancellable getParametersAndDownloadLicense(String contentId, Handler callbackHandler,
            VUServiceClient.OnGetParametersCallback getParametersCallback,
            VUServiceClient.OnDownloadLicenseCallback downloadLicenseCallback) {

        // Callers must handle a null Cancellable here, and neither the parameters callback nor the
        // license callback will ever run.
        return null;
    }
    
    @Override
    public void getSigninId(OnGetSigninIdCallback callback) {
        // do nothing
    }

    @Override
    public void getSigninType(OnGetSigninTypeCallback callback) {
        // do nothing
    }

    @Override
    public void addAccountListener(AccountListener listener) {
        // do nothing
    }

    @Override
    public void removeAccountListener(AccountListener listener) {
        // do nothing
    }

    @Override
    public void reset(VUServiceClient.OnResetCallback callback) {
        // do nothing
    }

    @Override
    public void addDownloadStatusListener(DownloadStatusListener listener) {
        // do nothing
    }

    @Override
    public void removeDownloadStatusListener(DownloadStatusListener listener) {
        // do nothing
    }

    /**
     * Neither prepareDownload variant calls onPreparedListener, so a caller waiting for
     * preparation gets no result.
     */
    @Override
    public void prepareDownload(String contentId, String title,
            DownloadManager.OnPreparedListener onPreparedListener) {
        // do nothing
    }

    @Override
    public void prepareDownload(String contentId, String title, String contentUrl, String fileId,
            long size, DownloadManager.OnPreparedListener onPreparedListener) {
        // do nothing
    }

    /**
     * No download starts and the storage value is ignored, so getDownloadInfo and
     * getAllDownloadInfo callbacks have nothing to report and are not called either.
     */
    @Override
    public void startDownload(String contentId, String title, String contentUrl, String fileId,
            int storage) {
        // do nothing
    }

    @Override
    public void cancelDownload(String contentId) {
        // do nothing
    }

    @Override
    public void getDownloadInfo(String contentId, VUServiceClient.OnGetDownloadInfoCallback callback) {
        // do nothing
    }

    @Override
    public void getAllDownloadInfo(VUServiceClient.OnGetAllDownloadInfoCallback callback) {
        // do nothing
    }

    @Override
    public void setDownloadDefaultStorage(int storage) {
        // do nothing
    }

    @Override
    public void setDownloadStorageSelectable(boolean enabled) {
        // do nothing
    }

    /**
     * Disconnect listeners are not kept, so removal has nothing to undo.
     */
    @Override
    public void addServiceDisconnectListener(VUServiceClient.OnServiceDisconnectedListener listener) {
        // do nothing
    }

    @Override
    public void removeServiceDisconnectListener(VUServiceClient.OnServiceDisconnectedListener listener) {
        // do nothing
    }
}
