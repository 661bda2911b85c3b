package com.draratro.snei.vu.vuplugin.drm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.coreservice.SceKeyStore;
import com.sonyericsson.video.vuplugin.drm.LicenseExpirationInfo;
import com.sonyericsson.video.vuplugin.drm.LicenseExpirationInfoRetriever;
import com.sonyericsson.video.vuplugin.drm.SaveRightsTask;
import com.velnenor.android.media.marlindrmlicenseservice.IMarlinDrmLicenseService;
import com.velnenor.android.media.marlindrmlicenseservice.MarlinDrmLicenseService;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This is wrapper class to handle MarlinDrmLicenseService.
 */
public class DlsController {

    private static final long SERVICE_CONNECTION_TIMEOUT_MILLISEC = 5000L;

    private final Context mContext;
    private MarlinDRMServiceConnection mServiceConn;
    private CountDownLatch mConnectionLatch;
    private IMarlinDrmLicenseService mIMarlinDrmLicenseService;

    /**
     * Enum ContentMode, which expresses accessing mode.
     */
    public enum ContentMode {
        /**
         * Offline Mode. To view media file in storage.
         */
        OFFLINE,
        /**
         * Streaming Mode. To view streaming.
         */
        STREAMING,
    }

    /**
     * Possible values of rights status.
     */
    public enum RightsStatus {
        /**
         * This status is no rights.
         */
        NOT_ACQUIRED,
        /**
         * This status is valid rights.
         */
        VALID,
        /**
         * This status is invalid rights.
         */
        INVALID,
        /**
         * This status is expired rights.
         */
        EXPIRED,
    }

    /**
     * Constructor for this class.
     * 
     * @param context {@link Context} to set into a member.
     */
    public DlsController(final Context context) {

        if (context == null)
            throw new IllegalArgumentException("Null parameter is not allowed");

        mContext = context;
    }

    /**
     * Initialize this class. Call Context#bindService.
     */
    public void init() {

        mServiceConn = new MarlinDRMServiceConnection();
        mConnectionLatch = new CountDownLatch(1);
        final boolean ret = mContext.bindService(new Intent(mContext, MarlinDrmLicenseService.class),
                mServiceConn, Context.BIND_AUTO_CREATE);

        if (!ret) {
            mServiceConn = null;
            mConnectionLatch.countDown();
        }
    }

    /**
     * Terminalize this class. If this class was already initialized, it calls Context#unbindService.
     */
    public void destroy() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
    }

    /**
     * Save a rights information to Marlin.
     * 
     * @param mode access mode to content.
     * @param accountIdForMarlin Account id for Marlin.
     * @param actionTokenData Action Token data.
     * @param rightsPath Path of rights.
     * @return VUError Error code.
     */
    public VUError saveRights(final ContentMode mode, final String accountIdForMarlin,
            final String actionTokenData, final String rightsPath) {

        final String keyStore = SceKeyStore.getInstance(mContext).getBase64KeyStore();
        VUError ret;
        if (!waitForConnectionService()) {
            Logger.e("Connection timed out.");
            ret = VUError.ERROR_OBTAIN_LICENSE;
        } else {
            final SaveRightsTask saveRightsTask = new SaveRightsTask(mIMarlinDrmLicenseService,
                    mode == ContentMode.STREAMING, accountIdForMarlin, actionTokenData, rightsPath,
                    keyStore);
            ret = VUError.fromCode(saveRightsTask.runTask().toCode());
        }

        return ret;
    }

    /**
     * Activate or deactivate system.
     * 
     * @param isActivate If this is true, try to activate. If it is false, try to deactivate.
     * @param isActivateForce If this is true, try force activate.
     * @param accountIdForMarlin Account ID for Marlin.
     * @param actionTokenData Action Token data.
     * @return VUError Error code.
     */
    public VUError systemActivate(boolean isActivate, boolean isActivateForce,
            String accountIdForMarlin, String actionTokenData) {
        final String keyStore = SceKeyStore.getInstance(mContext).getBase64KeyStore();
        VUError ret;
        if (!waitForConnectionService()) {
            Logger.e("Connection timed out.");
            ret = VUError.ERROR_UNKNOWN;
        } else {
            final ActivationTask activationTask = new ActivationTask(mIMarlinDrmLicenseService,
                    isActivate, isActivateForce, accountIdForMarlin, actionTokenData, keyStore);
            ret = activationTask.runTask();
        }

        return ret;
    }

    /**
     * Remove a rights information.
     * 
     * @param mode ContentMode.
     * @param target Target to delete rights option. This is path for offline mode and content id for
     *            streaming.
     * @return boolean If true, rights removal is completed successfully; if false, it failed the
     *         process.
     */
    public boolean removeRights(final ContentMode mode, final String target) {

        if (TextUtils.isEmpty(target)) {
            throw new IllegalArgumentException("target should not be null");
        }

        Uri url = null;
        Bundle params = null;

        if (ContentMode.OFFLINE.equals(mode)) {
            url = Uri.fromFile(new File(target));

        } else if (ContentMode.STREAMING.equals(mode)) {
            params = new Bundle();
            params.putString("CONTENT_ID", target);

        } else {
            throw new IllegalArgumentException("Invalid ContentMode: " + mode);
        }

        boolean ret = false;

        if (!waitForConnectionService()) {
            Logger.w("DRM License Service is not connected.");
        } else {
            try {
                ret = mIMarlinDrmLicenseService.removeRights(url, params);
            } catch (RemoteException e) {
                Logger.e("Exception thrown when removeRights. " + e);
            }
        }
        return ret;
    }

    /**
     * Acquire a rights information and check it. It can return the status what ship has rights what
     * is already expired.
     * 
     * @param mode ContentMode.
     * @param target Target Path of content to be checked rights status.
     * @return RightsStatus Rights status of the target file.
     */
    public RightsStatus checkRightsStatus(final ContentMode mode, final String target) {

        if (TextUtils.isEmpty(target)) {
            throw new IllegalArgumentException("target should not be null");
        }

        RightsStatus ret = RightsStatus.NOT_ACQUIRED;

        if (!waitForConnectionService()) {
            Logger.e("Connection timed out.");
        } else {
            final Map<String, String> rightsInfo = acquireRightsInfo(mode, target);

            if (rightsInfo == null) {
                ret = RightsStatus.NOT_ACQUIRED;
            } else {
                final String rightsStatus = rightsInfo.get("license validity");
                if (TextUtils.isEmpty(rightsStatus)) {
                    ret = RightsStatus.NOT_ACQUIRED;
                } else if ("valid".equals(rightsStatus)) {
                    ret = RightsStatus.VALID;
                } else if ("invalid".equals(rightsStatus)) {
                    ret = RightsStatus.INVALID;
                } else if ("expired".equals(rightsStatus)) {
                    ret = RightsStatus.EXPIRED;
                } else {
                    throw new IllegalStateException("License Status is invalid: " + rightsStatus);
                }
            }
        }

        return ret;
    }

    /**
     * Acquire a rights information and gets a expiration date of license.
     * 
     * @param mode ContentMode.
     * @param target Target to check rights of. This is path for offline mode and content id for
     *            streaming.
     * @return {@link LicenseExpirationInfo} Object, which stores expiration date of license, or null
     *         if an error occurs or no rights.
     */
    public LicenseExpirationInfo getLicenseExpirationInfo(final ContentMode mode, final String target) {

        if (TextUtils.isEmpty(target)) {
            throw new IllegalArgumentException("target should not be null");
        }

        LicenseExpirationInfo ret = null;

        if (!waitForConnectionService()) {
            Logger.e("Connection timed out.");
        } else {
            final Map<String, String> rightsInfo = acquireRightsInfo(mode, target);
            ret = LicenseExpirationInfoRetriever.createLicenseExpirationInfo(rightsInfo);
        }

        return ret;
    }

    /**
     * Acquire a rights information and create a Map object, which stores all keys and values, or
     * return null if an error occurs.
     * 
     * @param mode ContentMode.
     * @param target Target to acquire rights of. This is path for offline mode and content id for
     *            streaming.
     * @return Map if successful, contains all rights object, or null if an error occurs.
     */
    private Map<String, String> acquireRightsInfo(final ContentMode mode, final String target) {

        Map<String, String> rightsInfo = null;
        Uri uri = null;
        Bundle params = null;

        if (ContentMode.OFFLINE.equals(mode)) {
            if (target.startsWith("file")) {
                uri = Uri.parse(target);
            } else {
                uri = Uri.fromFile(new File(target));
            }
        } else if (ContentMode.STREAMING.equals(mode)) {
            params = new Bundle();
            params.putString("CONTENT_ID", target);
        } else {
            throw new IllegalArgumentException("Invalid ContentMode: " + mode);
        }

        try {
            rightsInfo = mIMarlinDrmLicenseService.acquireRightsInfo(uri, params);
        } catch (Exception e) {
            Logger.e("Exception thrown when acquireRightsInfo : " + e);
        }

        return rightsInfo;
    }

    private boolean waitForConnectionService() {

        boolean ret = false;

        if (mServiceConn == null) {
            // Not bound to the service.
        } else if (mIMarlinDrmLicenseService == null) {

            if (mConnectionLatch == null) {
                throw new IllegalStateException("DlsController is not initialized.");
            }

            try {
                ret = mConnectionLatch.await(SERVICE_CONNECTION_TIMEOUT_MILLISEC,
                        TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Logger.e("connection to DrmLicenseService has been interrupted.");
            }
        } else {
            ret = true;
        }

        return ret;
    }

    private class MarlinDRMServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            mIMarlinDrmLicenseService = IMarlinDrmLicenseService.Stub.asInterface(service);
            mConnectionLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // service is not available
            mIMarlinDrmLicenseService = null;
        }
    }
}
