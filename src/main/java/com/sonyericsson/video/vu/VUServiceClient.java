package com.sonyericsson.video.vu;

import android.content.Context;
import android.os.Handler;

import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;
import com.sonyericsson.video.account.AccountListener;
import com.sonyericsson.video.account.OnGetSigninIdCallback;
import com.sonyericsson.video.account.OnGetSigninTypeCallback;
import com.sonyericsson.video.common.Cancellable;
import com.sonyericsson.video.common.Config;
import com.sonyericsson.video.common.UserSetting;

import java.util.Map;

/**
 * <code>VUServiceClient</code> is a client of the VUService plug-in.
 * <p>
 * The client provide interface of the VUService plug-in in entire application.
 * VUServiceClient does not have context but the context is param of create, so
 * need to specify the context.
 * </p>
 */
public class VUServiceClient {

    /**
     * decide whether using dummy or substance.
     */
    private final IVUServiceClient mVUServiceClient;

    /**
     * instantiate component
     */
    public VUServiceClient(Context context) {
        // The backend is chosen once, here. The real client is used only when VU functionality is
        // enabled, network usage is accepted and the device has full support. Otherwise a dummy is
        // used. Later setting changes do not switch an existing instance.
        if (Config.isEnableVuFunctionality()
                && UserSetting.getInstance(context).isNetworkUsageAccepted()) {
            if (!VUSupportLevel.isFullSupport(context)) {
                mVUServiceClient = new VUServiceClientDummy(context);
            } else {
                mVUServiceClient = new VUServiceClientImpl(context);
            }
        } else {
            mVUServiceClient = new VUServiceClientDummy(context);
        }
    }

    /**
     * Initializes this instance.
     */
    public void init() {
        // With the real client a second init without destroy throws IllegalArgumentException. The
        // dummy just sets its flag again.
        mVUServiceClient.init();
    }

    /**
     * Destroy this instance.
     * <p>
     * {@link #init()} must be called before using any other methods again.
     * Otherwise exception is thrown.
     * </p>
     */
    public void destroy() {
        // Both backends ignore destroy when not initialized.
        mVUServiceClient.destroy();
    }

    /**
     * Returns whether this instance is initialized or not.
     *
     * @return TRUE if this instance is initialized, otherwise FALSE.
     */
    public boolean isInitialized() {
        // The dummy also reports true after init, so this does not tell which backend is in use.
        return mVUServiceClient.isInitialized();
    }

    /**
     * Do client reset.
     *
     * @param callback reset result will returns using this callback.
     */
    public void reset(OnResetCallback callback) {
        // With the real client this throws IllegalArgumentException before init. With the dummy
        // the callback is never called.
        mVUServiceClient.reset(callback);
    }

    /**
     * Gets the sign-in type. The result code will be returns through the
     * callback.
     *
     * @param callback the sign-in type will be returns through this callback
     */
    void getSigninType(OnGetSigninTypeCallback callback) {
        // Package-private, so it is reached through VUServiceAccountAccessor. With the real client
        // the result is posted to the handler of the thread that constructed this client.
        mVUServiceClient.getSigninType(callback);
    }

    /**
     * Gets the sign-in ID. The result code will be returned through the
     * callback.
     *
     * @param callback the sign-in ID will be returned through this callback
     */
    void getSigninId(OnGetSigninIdCallback callback) {
        mVUServiceClient.getSigninId(callback);
    }

    /**
     * Registers a listener for receiving changes of the account state.
     *
     * @param listener A listener to be registered
     */
    void addAccountListener(AccountListener listener) {
        mVUServiceClient.addAccountListener(listener);
    }

    /**
     * Unregisters a listener.
     *
     * @param listener A listener to be unregistered
     */
    void removeAccountListener(AccountListener listener) {
        mVUServiceClient.removeAccountListener(listener);
    }

    /**
     * Registers a download state listener.
     *
     * @param listener A listener to be registered
     */
    public void addDownloadStatusListener(DownloadStatusListener listener) {
        mVUServiceClient.addDownloadStatusListener(listener);
    }

    /**
     * Unregisters a download state listener.
     *
     * @param listener A listener to be unregistered
     */
    public void removeDownloadStatusListener(DownloadStatusListener listener) {
        mVUServiceClient.removeDownloadStatusListener(listener);
    }

    /**
     * Makes a prepare operation to the specified content. The completion of the
     * operation will be returned through callback.
     *
     * @param contentId the content ID
     * @param title the title of the content
     * @param callback the result of the prepare operation will be returned
     *            through this callback.
     */
    public void prepareDownload(String contentId, String title,
            DownloadManager.OnPreparedListener callback) {
        // With the real client, if a version updater is launched the listener is called at once
        // with onPrepared(null, null, 0, false, 0) and nothing is queued.
        mVUServiceClient.prepareDownload(contentId, title, callback);
    }

    /**
     * Makes a prepare operation to the specified content. The completion of the
     * operation will be returned through callback.
     *
     * @param contentId the content ID
     * @param title the title of the content
     * @param contentUrl the specification of the item to be downloaded
     * @param fileId the specific download item
     * @param requiredDldSpace the required space for downloading the item
     * @param listener the result of the prepare operation will be returned
     *            through this listener.
     */
    public void prepareDownload(String contentId, String title, String contentUrl, String fileId,
            long requiredDldSpace, DownloadManager.OnPreparedListener listener) {
        // The shorter overload is the same request with a null URL, a null file ID and 0 required
        // space.
        mVUServiceClient.prepareDownload(contentId, title, contentUrl, fileId
                , requiredDldSpace, listener);
    }

    /**
     * Makes a start download operation to the specified content.
     *
     * @param contentId the content ID
     * @param title the title of the content
     * @param contentUrl the URL of the content
     * @param fileId the file ID of the content
     * @param storage the storage target for the start download operation
     */
    public void startDownload(String contentId, String title, String contentUrl, String fileId,
            int storage) {
        // There is no completion callback. The request is queued in call order on the single
        // worker thread.
        mVUServiceClient.startDownload(contentId, title, contentUrl, fileId, storage);
    }

    /**
     * Makes a cancel download operation to the specified content.
     *
     * @param contentId the content ID
     */
    public void cancelDownload(String contentId) {
        mVUServiceClient.cancelDownload(contentId);
    }

    /**
     * Gets download information of the specified content. The result of the
     * operation will be returned through callback.
     *
     * @param contentId the content ID
     * @param callback the download information of the specified content will be
     *            returned through this callback
     */
    public void getDownloadInfo(String contentId, OnGetDownloadInfoCallback callback) {
        // The real client rejects a null callback with IllegalArgumentException at call time.
        mVUServiceClient.getDownloadInfo(contentId, callback);
    }

    /**
     * Gets download information of all the contents. The result of the
     * operation is returned through callback.
     *
     * @param callback the download information of all the contents will be
     *            returned through this callback
     */
    public void getAllDownloadInfo(OnGetAllDownloadInfoCallback callback) {
        mVUServiceClient.getAllDownloadInfo(callback);
    }

    /**
     * setDownloadDefaultStorage.
     *
     * @param storage the default storage for downloads
     */
    public void setDownloadDefaultStorage(int storage) {
        mVUServiceClient.setDownloadDefaultStorage(storage);
    }

    /**
     * setDownloadStorageSelectable.
     *
     * @param isSelectable download storage selectable or not
     */
    public void setDownloadStorageSelectable(boolean isSelectable) {
        mVUServiceClient.setDownloadStorageSelectable(isSelectable);
    }

    /**
     * Register service disconnect listener.
     *
     * @param listener a listener to be notified when the
     *            service is disconnected.
     * @throws IllegalArgumentException if this instance is not initialized.
     */
    public void addServiceDisconnectListener(OnServiceDisconnectedListener listener) {
        // The real client ignores duplicate listeners. The dummy accepts listeners but never
        // notifies them.
        mVUServiceClient.addServiceDisconnectListener(listener);
    }

    /**
     * Remove previously registered disconnect listener.
     *
     * @param listener a listener registered.
     * @throws IllegalArgumentException if this instance is not initialized.
     */
    public void removeServiceDisconnectListener(OnServiceDisconnectedListener listener) {
        mVUServiceClient.removeServiceDisconnectListener(listener);
    }

    /**
     * Starts obtaining parameters and downloading license and dispatching
     * result to the client.
     *
     * @param contentId the content ID.
     * @param callbackHandler a client handler used for dispatching result to
     *            the client.
     * @param parametersCallback client callback to receive parameter result.
     * @param licenseCallback client callback to receive license result.
     * @return a Cancellable object for user to cancel the operation.
     * @throws IllegalArgumentException if this instance is not initialized.
     * @see com.sonyericsson.video.common.Cancellable
     */
    public Cancellable getParametersAndDownloadLicense(String contentId, Handler callbackHandler,
            OnGetParametersCallback parametersCallback, OnDownloadLicenseCallback licenseCallback) {
        // Returns null with the dummy backend, so callers must check before cancelling.
        return mVUServiceClient.getParametersAndDownloadLicense(
                contentId, callbackHandler, parametersCallback, licenseCallback);
    }

    /**
     * Callback for {@link VUServiceClient#reset(OnResetCallback)}.
     *
     */
    public interface OnResetCallback {
        /**
         * Used to report the VUService reset process.
         *
         * @param success If the reset process is successful.
         */
        void onReset(boolean success);
    }

    /**
     * Callback for {@link VUServiceClient
     * #getParametersAndDownloadLicense(String,Handler,OnGetParametersCallback,OnDownloadLicenseCallback)}
     * Reports parameters for download and streaming license.
     *
     */
    public interface OnGetParametersCallback {
        /**
         * Reports parameters for download and streaming license.
         *
         * @param info Information to obtain parameters required
         *            only when downloading and streaming license.
         */
        void onGetParameters(AbsServiceInfo info);
    }

    /**
     * Callback for
     * {@link VUServiceClient#getParametersAndDownloadLicense(String,Handler,OnGetParametersCallback,OnDownloadLicenseCallback)}.
     * Reports license download result.
     *
     */
    public interface OnDownloadLicenseCallback {
        /**
         * Reports license download result.
         *
         * @param info Information of the download license result.
         */
        void onDownloadLicense(LicenseDownloadResultInfo info);
    }

    /**
     * Callback for
     * {@link VUServiceClient#getDownloadInfo(String, OnGetDownloadInfoCallback)}
     *
     */
    public interface OnGetDownloadInfoCallback {
        /**
         * Used to report download information.
         *
         * @param info the result info has download information
         */
        void onGetDownloadInfo(DownloadInfo info);
    }

    /**
     * Callback for {@link VUServiceClient
     * #getAllDownloadInfo(OnGetAllDownloadInfoCallback)}.
     *
     */
    public interface OnGetAllDownloadInfoCallback {
        /**
         * Used to report all download information.
         *
         * @param infos the result info has all download information.
         */
        void onGetAllDownloadInfo(Map<String, DownloadInfo> infos);
    }

    /**
     * Disconnect listener of VUService.
     *
     */
    public interface OnServiceDisconnectedListener {
        /**
         * Called when the VUService disconnected implicitly.
         */
        void onServiceDisconnected();
    }

    /**
     * Inner interface.
     * <code>Interface IVUServiceClient</code> defines the method that should be
     * implemented by any concrete class representing IVUServiceClient.
     *
     * @see VUServiceClientDummy
     * @see VUServiceClientImpl
     */
    interface IVUServiceClient {
        /**
         * Both backends implement the whole interface. The dummy accepts every call in any state,
         * while the real client throws IllegalArgumentException for requests made before init.
         */
        void init();

        void destroy();

        boolean isInitialized();

        void reset(OnResetCallback callback);

        void getSigninType(OnGetSigninTypeCallback callback);

        void getSigninId(OnGetSigninIdCallback callback);

        void addAccountListener(AccountListener listener);

        void removeAccountListener(AccountListener listener);

        void addDownloadStatusListener(DownloadStatusListener listener);

        void removeDownloadStatusListener(DownloadStatusListener listener);

        void prepareDownload(String contentId, String title,
                DownloadManager.OnPreparedListener callback);

        void prepareDownload(String contentId, String title, String contentUrl, String fileId
                , long requiredDldSpace, DownloadManager.OnPreparedListener listener);

        void startDownload(String contentId, String title, String contentUrl, String fileId,
                int storage);

        void cancelDownload(String contentId);

        void getDownloadInfo(String contentId, OnGetDownloadInfoCallback callback);

        void getAllDownloadInfo(OnGetAllDownloadInfoCallback callback);

        void setDownloadDefaultStorage(int storage);

        void setDownloadStorageSelectable(boolean isSelectable);

        void addServiceDisconnectListener(OnServiceDisconnectedListener listener);

        void removeServiceDisconnectListener(OnServiceDisconnectedListener listener);

        /**
         * May return null; the dummy always does.
         */
        Cancellable getParametersAndDownloadLicense(String contentId, Handler callbackHandler,
                OnGetParametersCallback parametersCallback,
                OnDownloadLicenseCallback licenseCallback);
    }
}
