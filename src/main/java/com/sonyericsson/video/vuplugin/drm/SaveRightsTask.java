/*
 * Acquires a Marlin license by sending an action token to IMarlinDrmLicenseService and blocks the
 * calling thread until the service reports an outcome. The constructor checks its inputs and
 * creates a latch with a count of one. runTask builds the request Bundle, calls handleActionToken,
 * stores the returned session id and waits. The callback runs on another thread, ignores other
 * sessions, sets mVUError for finished, canceled or terminated states, and releases the latch.
 * Because the latch is released only once, each instance serves one request.
 */
package com.sonyericsson.video.vuplugin.drm;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;
import com.velnenor.android.media.marlindrmlicenseservice.IMarlinDrmLicenseService;
import com.velnenor.android.media.marlindrmlicenseservice.IMarlinDrmLicenseServiceCallback;

import java.math.BigInteger;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SaveRightsTask {

    /**
     * Sent to the service as RETRY_COUNT with every request.
     */
    private static final int MARLIN_DRM_RETRY_COUNT = 5;

    /**
     * Sent to the service as TIME_OUT. The local wait does not use this value.
     */
    private static final int MARLIN_DRM_TIME_OUT = 60;

    /**
     * Volatile because the callback thread writes it and runTask reads it. It stays ERROR_UNKNOWN
     * if no outcome arrives.
     */
    private volatile VUError mVUError = VUError.ERROR_UNKNOWN;

    private final IMarlinDrmLicenseService mService;

    private final HandleActionTokenCallback mCallback;

    private final CountDownLatch mLatch;

    private final boolean mIsStreaming;

    private final String mAccountIdForMarlin;

    private final String mActionTokenData;

    private final String mKeyStore;

    private final String mRightsPath;

    /**
     * Volatile because runTask writes it and the callback thread reads it to filter events.
     */
    private volatile long mSessionId;

    public SaveRightsTask(final IMarlinDrmLicenseService service,
            final boolean isStreaming,
            final String accountIdForMarlin,
            final String actionTokenData,
            final String rightsPath,
            final String keyStore) {
        // Service, account id and action token are required in every mode.
        if (service == null || TextUtils.isEmpty(accountIdForMarlin)
                || TextUtils.isEmpty(actionTokenData)) {
            throw new IllegalArgumentException("Not allowed to be null or empty");
        } else if (!isStreaming && TextUtils.isEmpty(rightsPath)) {
            throw new IllegalArgumentException("Must input rightsPath for offline content");
        }
        mService = service;
        mIsStreaming = isStreaming;
        mAccountIdForMarlin = accountIdForMarlin;
        mActionTokenData = actionTokenData;
        mRightsPath = rightsPath;
        mKeyStore = keyStore;

        // A count of one means the first outcome releases the wait, and the task cannot be reused
        // after that.
        mLatch = new CountDownLatch(1);
        mCallback = new HandleActionTokenCallback();
    }

    /**
     * Returns SUCCESS only when a FINISHED state arrived for this session. A remote failure or an
     * unfinished wait yields ERROR_UNKNOWN.
     */
    public VUError runTask() {
        Bundle params = createParamsForSaveRights();
        try {
            mSessionId = mService.handleActionToken(null, params, mCallback);
            // Without an interrupt this wait has no time limit, so runTask returns only after the
            // callback releases the latch.
            if (!waitForCallback()) {
                Logger.e("SaveRigthsTask timed out.");
                mVUError = VUError.ERROR_UNKNOWN;
            }
        } catch (RemoteException e) {
            Logger.e("Exception thrown when saveRights : " + e);
            mVUError = VUError.ERROR_UNKNOWN;
        }
        return mVUError;
    }

    private Bundle createParamsForSaveRights() {
        Bundle params = new Bundle();
        params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_SERVICE_ID, DrmConstants.SERVICE_ID);
        params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_ACCOUND_ID, mAccountIdForMarlin);
        // Parses the token as a decimal integer and sends its big-endian two's-complement bytes.
        // For example, "256" becomes {0x01, 0x00}. Text that is not decimal throws
        // NumberFormatException.
        params.putByteArray(DrmConstants.MARLIN_DRM_KEYPARAM_ACTION_TOKEN,
                new BigInteger(mActionTokenData).toByteArray());
        params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_DATA_TYPE,
                DrmConstants.DATA_TYPE_ACQ_LICENSE);

        if (mIsStreaming) {
            params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_KEY_TYPE,
                    DrmConstants.KEY_TYPE_STREAMING);
        } else {
            // Only needed for offline content
            params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_LICENSE_PATH, mRightsPath);
            params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_KEY_TYPE,
                    DrmConstants.KEY_TYPE_PERSISTENT);
        }
        params.putInt(DrmConstants.MARLIN_DRM_KEYPARAM_RETRY_COUNT,
                MARLIN_DRM_RETRY_COUNT);
        params.putInt(DrmConstants.MARLIN_DRM_KEYPARAM_TIME_OUT,
                MARLIN_DRM_TIME_OUT);
        // The certificate entry is added only when a keystore string was given.
        if (mKeyStore != null) {
            params.putString(DrmConstants.MARLIN_DRM_KEYPARAM_SSL_CERT, mKeyStore);
        }
        return params;
    }

    /**
     * Returns true once the latch is released. After an interrupt it waits a bounded extra time,
     * then restores the interrupt flag so callers can still see it. It returns false if that
     * second wait times out or is interrupted again.
     */
    private boolean waitForCallback() {
        boolean ret = false;
        try {
            mLatch.await();
            ret = true;
        } catch (InterruptedException e) {
            try {
                // After an interrupt, wait only a bounded time for the result
                final int marlinDrmTimeout = 366;
                ret = mLatch.await(marlinDrmTimeout, TimeUnit.SECONDS);
            } catch (InterruptedException e1) {
            }
            Thread.currentThread().interrupt();
        }
        return ret;
    }

    /**
     * Runs on the service's callback thread and reports progress for any session, so each call is
     * matched against mSessionId.
     */
    private class HandleActionTokenCallback extends IMarlinDrmLicenseServiceCallback.Stub {

        @Override
        public boolean onProgressReport(final long sessionId, final int state,
                final boolean status, Bundle parameters) throws RemoteException {

            // Events for other sessions are ignored and never release the latch.
            if (mSessionId == sessionId) {
                switch (state) {
                // Progress is only logged here, and the task keeps waiting.
                case DrmConstants.STATE_TYPE_ONGOING:
                    Logger.d(DrmConstants.MARLIN_DRM_KEYPARAM_REMAINING_STEP
                            + " : " + parameters.get(DrmConstants.MARLIN_DRM_KEYPARAM_REMAINING_STEP));
                    Logger.d(DrmConstants.MARLIN_DRM_KEYPARAM_REDIRECT_URL
                            + " : " + parameters.get(DrmConstants.MARLIN_DRM_KEYPARAM_REDIRECT_URL));
                    break;
                case DrmConstants.STATE_TYPE_FINISHED:
                    Logger.d(DrmConstants.MARLIN_DRM_KEYPARAM_DATA_TYPE
                            + " : " + parameters.get(DrmConstants.MARLIN_DRM_KEYPARAM_DATA_TYPE));
                    Logger.d(DrmConstants.MARLIN_DRM_KEYPARAM_KEY_TYPE
                            + " : " + parameters.get(DrmConstants.MARLIN_DRM_KEYPARAM_KEY_TYPE));
                    // The result is written before countDown, so runTask reads the final value
                    // after the wait ends.
                    mVUError = VUError.SUCCESS;
                    mLatch.countDown();
                    break;

                case DrmConstants.STATE_TYPE_CANCELED:
                    mVUError = VUError.ERROR_OBTAIN_LICENSE;
                    mLatch.countDown();
                    break;

                case DrmConstants.STATE_TYPE_PROCESS_TERMINATED:
                    Logger.d(DrmConstants.MARLIN_DRM_KEYPARAM_URL + " : " + parameters
                            .get(DrmConstants.MARLIN_DRM_KEYPARAM_URL));
                    Logger.d(DrmConstants.MARLIN_DRM_KEYPARAM_HTTP_STATUS_CODE
                            + " : " + parameters.get(DrmConstants.MARLIN_DRM_KEYPARAM_HTTP_STATUS_CODE));
                    // Bundle.getInt returns 0 when the key is absent.
                    final int errorNum = parameters.getInt(DrmConstants.MARLIN_DRM_KEYPARAM_ERROR_DETAIL);
                    Logger.e("Error number " + errorNum);
                    mVUError = VUError.ERROR_OBTAIN_LICENSE;
                    mLatch.countDown();
                    break;
                // Unknown states are ignored and leave the task waiting.
                default:
                    break;
                }
            }
            return true;
        }
    }

}
