package com.sonyericsson.video.vuplugin.drm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.coreservice.SceKeyStore;
import com.velnenor.android.media.marlindrmlicenseservice.IMarlinDrmLicenseService;
import com.velnenor.android.media.marlindrmlicenseservice.MarlinDrmLicenseService;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Facade class for DLS APIs.
 */
public class DlsController {

    /**
     * The current acquisition state of the rights info.
     */
    public enum RightsStatus {
        NOT_ACQUIRED,
        VALID,
        INVALID,
        EXPIRED,
    };

    /**
     * Content type that is used by Marlin
     */
    public enum ContentMode {
        OFFLINE,
        STREAMING
    };

    private static final long SERVICE_CONNECTION_TIMEOUT_MILLISEC = 5000L;

    private final Context mContext;

    /**
     * Null before init, after a failed bind and after destroy. waitForConnectionService then
     * returns false at once.
     */
    private MarlinDRMServiceConnection mServiceConn;

    /**
     * Set and cleared by the connection callbacks on the main thread, and read by the threads
     * calling the synchronous API.
     */
    private IMarlinDrmLicenseService mIMarlinDrmLicenseService;

    private CountDownLatch mConnectionLatch;

    /**
     * Constructor.
     *
     * @param context Application context.
     */
    public DlsController(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Null parameter is not allowed");
        }
        mContext = context;
    }

    /**
     * Creates and binds the {@link MarlinDRMServiceConnection}.
     */
    public void init() {
        mServiceConn = new MarlinDRMServiceConnection();
        // A new latch is made on each init. bindService returns before the connection exists, so
        // callers wait on this latch instead.
        mConnectionLatch = new CountDownLatch(1);

        boolean ret = mContext.bindService(new Intent(mContext, MarlinDrmLicenseService.class),
                mServiceConn, Context.BIND_AUTO_CREATE);

        // After a failed bind the latch is released, so nothing can stay blocked on it.
        if (!ret) {
            mServiceConn = null;
            mConnectionLatch.countDown();
        }
    }

    /**
     * Unbinds the {@link MarlinDRMServiceConnection}.
     */
    public void destroy() {
        if (mServiceConn != null) {
            // A second call does nothing, since the field is cleared here.
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
    }

    // Synchronous API. Only call on async thread
    /**
     * Saves the rights object in order to play the content.
     * Waits up to {@link #SERVICE_CONNECTION_TIMEOUT_MILLISEC} milliseconds for the DRM Licence
     * Service to be bound and returns {@link VUError#ERROR_OBTAIN_LICENSE} if it is not.
     *
     * @param mode The type of content to save the rights object for.
     * @param accountIdForMarlin The Marlin account ID.
     * @param actionTokenData The handshake package data.
     * @param rightsPath The path of the location to save the content to.
     *
     * @return A {@link com.sonyericsson.video.vuplugin.VUError}
     */
    public VUError saveRights(final ContentMode mode, final String accountIdForMarlin,
            final String actionTokenData, final String rightsPath) {

        // The keystore is read before waiting, so it is fetched even when the connection then
        // times out.
        SceKeyStore sceKeyStore = SceKeyStore.getInstance(mContext);
        String keyStore = sceKeyStore.getBase64KeyStore();
        VUError vuError;
        if (!waitForConnectionService()) {
            Logger.e("Connection timed out.");
            // A timeout gives a different result in each method: ERROR_OBTAIN_LICENSE here,
            // ERROR_UNKNOWN in systemActivate, NOT_ACQUIRED in checkRightsStatus, null in
            // getLicenseExpirationInfo and false in removeRights.
            vuError = VUError.ERROR_OBTAIN_LICENSE;
        } else {
            SaveRightsTask saveRightsTask = new SaveRightsTask(mIMarlinDrmLicenseService,
                    mode == DlsController.ContentMode.STREAMING,
                    accountIdForMarlin, actionTokenData, rightsPath, keyStore);
            vuError = saveRightsTask.runTask();
        }

        return vuError;
    }

    // Synchronous API. Only call on async thread
    /**
     * Activates the Marlin DRM system.
     *
     * @param isActivate Whether to activate or deactivate the device.
     * @param isActivateForce Whether to force the activation process.
     * @param accountIdForMarlin The Marlin account ID.
     * @param actionTokenData The handshake package data.
     * @return A {@link com.sonyericsson.video.vuplugin.VUError}
     */
    public VUError systemActivate(final boolean isActivate, final boolean isActivateForce,
            final String accountIdForMarlin, final String actionTokenData) {

        SceKeyStore sceKeyStore = SceKeyStore.getInstance(mContext);
        String keyStore = sceKeyStore.getBase64KeyStore();
        VUError vuError;
        if (!waitForConnectionService()) {
            Logger.e("Connection timed out.");
            vuError = VUError.ERROR_UNKNOWN;
        } else {
            ActivationTask task = new ActivationTask(mIMarlinDrmLicenseService,
                    isActivate, isActivateForce, accountIdForMarlin, actionTokenData, keyStore);
            // Blocks this thread until the DRM service reports completion or cancellation, or the
            // task's wait times out.
            vuError = task.runTask();
        }

        return vuError;
    }

    /**
     * Removes rights for specified content.
     *
     * @param mode The type of the content.
     * @param target 'contentPath' for {@link ContentMode#OFFLINE} content.
     *               'contentId' for {@link ContentMode#STREAMING} content.
     * @return true if removing licenses was successful.
     */
    public boolean removeRights(final ContentMode mode, final String target) {

        if (TextUtils.isEmpty(target)) {
            throw new IllegalArgumentException("target should not be null");
        }

        Uri contentUri = null;
        Bundle info = null;

        // Exactly one of contentUri and info is set. A null mode reaches the else branch and
        // throws. Unlike acquireRightsInfo, this method always treats the target as a file path,
        // even when it already starts with file.
        if (ContentMode.OFFLINE.equals(mode)) {
            // Offline content
            contentUri = Uri.fromFile(new File(target));
        } else if (ContentMode.STREAMING.equals(mode)) {
            // Streaming content
            info = new Bundle();
            info.putString("CONTENT_ID", target);
        } else {
            // Invalid to get rights info
            throw new IllegalArgumentException("Invalid ContentMode: " + mode);
        }

        boolean result = false;
        if (!waitForConnectionService()) {
            Logger.w("DRM License Service is not connected.");
        } else {
            try {
                result = mIMarlinDrmLicenseService.removeRights(contentUri, info);
            } catch (RemoteException e) {
                Logger.e("Exception thrown when removeRights. " + e);
            }
        }

        return result;
    }

    /**
     * Checks the status of the rights.
     *
     * @param mode The type of the content.
     * @param target 'contentPath' for {@link ContentMode#OFFLINE} content.
     *               'contentId' for {@link ContentMode#STREAMING} content.
     * @return The status of the rights.
     */
    public RightsStatus checkRightsStatus(final ContentMode mode, final String target) {

        if (TextUtils.isEmpty(target)) {
            throw new IllegalArgumentException("target should not be null");
        }

        RightsStatus rightsStatus;
        if (!waitForConnectionService()) {
            Logger.e("Connection timed out.");
            rightsStatus = RightsStatus.NOT_ACQUIRED;
        } else {
            Map<String, String> rightsInfo = acquireRightsInfo(mode, target);

            if (rightsInfo == null) {
                rightsStatus = RightsStatus.NOT_ACQUIRED;
            } else {
                String licenseStatus = rightsInfo.get("license validity");
                // A missing or empty validity entry counts as not acquired.
                if (TextUtils.isEmpty(licenseStatus)) {
                    rightsStatus = RightsStatus.NOT_ACQUIRED;
                } else if ("valid".equals(licenseStatus)) {
                    rightsStatus = RightsStatus.VALID;
                } else if ("invalid".equals(licenseStatus)) {
                    rightsStatus = RightsStatus.INVALID;
                } else if ("expired".equals(licenseStatus)) {
                    rightsStatus = RightsStatus.EXPIRED;
                } else {
                    // Any other validity string is thrown as a state error instead of being mapped
                    // to a status.
                    throw new IllegalStateException("License Status is invalid: " + licenseStatus);
                }
            }
        }

        return rightsStatus;
    }

    /**
     * Gets the expiration info for the rights.
     *
     * @param mode The type of the content.
     * @param target 'contentPath' for {@link ContentMode#OFFLINE} content.
     *               'contentId' for {@link ContentMode#STREAMING} content.
     * @return Expiration info for the rights.
     */
    public LicenseExpirationInfo getLicenseExpirationInfo(final ContentMode mode, final String target) {

        if (TextUtils.isEmpty(target)) {
            throw new IllegalArgumentException("target should not be null");
        }

        LicenseExpirationInfo expInfo = null;
        if (!waitForConnectionService()) {
            Logger.e("Connection timed out.");
        } else {
            Map<String, String> rightsInfo = acquireRightsInfo(mode, target);

            // rightsInfo is null when acquireRightsInfo failed, and it is passed on unchanged.
            expInfo = LicenseExpirationInfoRetriever
                    .createLicenseExpirationInfo(rightsInfo);
        }

        return expInfo;
    }

    private Map<String, String> acquireRightsInfo(final ContentMode mode, final String target) {

        Uri contentUri = null;
        Bundle info = null;

        if (ContentMode.OFFLINE.equals(mode)) {
            // Offline content
            if (target.startsWith("file")) {
                contentUri = Uri.parse(target);
            } else {
                contentUri = Uri.fromFile(new File(target));
            }
        } else if (ContentMode.STREAMING.equals(mode)) {
            // Streaming content
            info = new Bundle();
            info.putString("CONTENT_ID", target);
        } else {
            // Invalid to get rights info
            throw new IllegalArgumentException("Invalid ContentMode: " + mode);
        }

        Map<String, String> rightsInfo = null;
        try {
            rightsInfo = mIMarlinDrmLicenseService.acquireRightsInfo(contentUri, info);
        } catch (Exception e) {
            Logger.e("Exception thrown when acquireRightsInfo : " + e);
        }

        return rightsInfo;
    }

    private boolean waitForConnectionService() {
        boolean isBound = false;

        if (mServiceConn == null) {
            return false;
        }

        // Waits only when not yet connected. Once connected, it returns true without touching the
        // latch.
        if (mIMarlinDrmLicenseService == null) {
            if (mConnectionLatch == null) {
                throw new IllegalStateException("DlsController is not initialized.");
            }
            try {
                // Waits up to 5000 ms, and returns false on timeout or interrupt.
                isBound = mConnectionLatch.await(SERVICE_CONNECTION_TIMEOUT_MILLISEC,
                        TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Logger.e("connection to DrmLicenseService has been interrupted.");
            }
        } else {
            isBound = true;
        }

        return isBound;
    }

    private class MarlinDRMServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mIMarlinDrmLicenseService = IMarlinDrmLicenseService.Stub.asInterface(service);
            // Releases every thread waiting in waitForConnectionService.
            mConnectionLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mIMarlinDrmLicenseService = null;
        }
    }
}
