package com.sonyericsson.video.vu;

import android.content.Context;
import android.os.Handler;

import com.sonyericsson.video.account.AccountListener;
import com.sonyericsson.video.account.OnGetSigninIdCallback;
import com.sonyericsson.video.account.OnGetSigninTypeCallback;
import com.sonyericsson.video.common.Cancellable;

/**
 * <code>VUServiceClientDummy</code> is a dummy object of the VUServiceClient.
 * <p>
 * This is used when the VU functionality is disabled, network usage is not
 * accepted or VUService is not fully supported.
 * </p>
 *
 * @see VUServiceClient
 */
class VUServiceClientDummy implements VUServiceClient.IVUServiceClient {

    /**
     * This is the only state. It mirrors init/destroy so owners that check isInitialized behave
     * the same with either backend.
     */
    private boolean mIsInitialized;

    /**
     * instantiate component.
     */
    VUServiceClientDummy(Context context) {
        // do nothing
    }

    @Override
    public void init() {
        // Unlike VUServiceClientImpl, a repeated init does not throw.
        mIsInitialized = true;
    }

    @Override
    public void destroy() {
        mIsInitialized = false;
    }

    @Override
    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * None of the callbacks or listeners passed to this class are ever invoked, so callers never
     * receive a result. No method checks the init state.
     */
    @Override
    public void reset(VUServiceClient.OnResetCallback callback) {
        /*
         * Do nothing.
         */
    }

    @Override
    public void getSigninType(OnGetSigninTypeCallback callback) {
        /*
         * Do nothing.
         */
    }

    @Override
    public void addDownloadStatusListener(DownloadStatusListener listener) {
        /*
         * Do nothing.
         */
    }

    @Override
    public void removeDownloadStatusListener(DownloadStatusListener listener) {
        /*
         * Do nothing.
         */
    }

    @Override
    public void prepareDownload(String contentId, String title,
            DownloadManager.OnPreparedListener callback) {
        /*
         * Do nothing.
         */
    }

    @Override
    public void prepareDownload(String contentId, String title, String contentUrl, String fileId
            , long requiredDldSpace, DownloadManager.OnPreparedListener listener) {
        /*
         * Do nothing.
         */
    }

    @Override
    public void startDownload(String contentId, String title, String contentUrl, String fileId,
            int storage) {
        /*
         * Do nothing.
         */
    }

    @Override
    public void cancelDownload(String contentId) {
        /*
         * Do nothing.
         */
    }

    @Override
    public void getDownloadInfo(String contentId,
            VUServiceClient.OnGetDownloadInfoCallback callback) {
        /*
         * Do nothing.
         */
    }

    @Override
    public void getAllDownloadInfo(VUServiceClient.OnGetAllDownloadInfoCallback callback) {
        /*
         * Do nothing.
         */
    }

    @Override
    public void setDownloadDefaultStorage(int storage) {
        /*
         * Do nothing.
         */
    }

    @Override
    public void setDownloadStorageSelectable(boolean isSelectable) {
        /*
         * Do nothing.
         */
    }

    @Override
    public void addServiceDisconnectListener(
            VUServiceClient.OnServiceDisconnectedListener listener) {
        /*
         * Do nothing.
         */
    }

    @Override
    public void removeServiceDisconnectListener(
            VUServiceClient.OnServiceDisconnectedListener listener) {
        /*
         * Do nothing.
         */
    }

    /**
     * Callers of VUServiceClient#getParametersAndDownloadLicense get null here and must handle it.
     */
    @Override
    public Cancellable getParametersAndDownloadLicense(String contentId, Handler callbackHandler,
            VUServiceClient.OnGetParametersCallback parametersCallback,
            VUServiceClient.OnDownloadLicenseCallback licenseCallback) {
        /*
         * Do nothing but return null.
         */
        return null;
    }

    @Override
    public void getSigninId(OnGetSigninIdCallback callback) {
        /*
         * Do nothing.
         */
    }

    @Override
    public void addAccountListener(AccountListener listener) {
        /*
         * Do nothing.
         */
    }

    @Override
    public void removeAccountListener(AccountListener listener) {
        /*
         * Do nothing.
         */
    }

}
