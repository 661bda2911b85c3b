/*
 * Runs one Marlin DRM registration or deregistration through the license service and blocks until
 * its callback reports an outcome or 30 seconds pass. runTask builds the request bundle, starts
 * the action-token request with the callback, then stores the returned session id. Callback
 * reports that arrive before the id is known are queued under mSessionLock and replayed
 * afterwards. getMarlinDrmResult turns completion, cancel and error events into mVuError and
 * releases the one-shot latch that runTask waits on, so once it has been released a further
 * runTask call does not wait.
 */
package com.draratro.snei.vu.vuplugin.drm;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.velnenor.android.media.marlindrmlicenseservice.IMarlinDrmLicenseService;
import com.velnenor.android.media.marlindrmlicenseservice.IMarlinDrmLicenseServiceCallback;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This is wrapper class to handle MarlinDrmLicenseService to activate or deactivate the system.
 */
class ActivationTask {

    private static final int MARLIN_DRM_RETRY_COUNT = 1;
    /**
     * Used both as the service's TIME_OUT value and as the number of seconds runTask waits on the
     * latch.
     */
    private static final int MARLIN_DRM_TIME_OUT = 30;

    /**
     * Written once by runTask after handleActionToken returns; volatile because the binder
     * callback thread reads it outside the lock.
     */
    private volatile long mSessionId;
    private final Object mSessionLock = new Object();
    /**
     * Guarded by mSessionLock; while it is false, callback reports are buffered instead of
     * handled.
     */
    private boolean mSessionIdSet;
    /**
     * Each entry holds sessionId, eventType, result and parameters in that order, matching the
     * casts in runTask's replay.
     */
    private final List<Object[]> mEarlyReports = new ArrayList<Object[]>();
    /**
     * Stays ERROR_UNKNOWN unless an event sets it, so a timeout, an unsuccessful completion or an
     * error without the matching detail all return ERROR_UNKNOWN.
     */
    private volatile VUError mVuError = VUError.ERROR_UNKNOWN;
    private final boolean mIsActivate;
    private final boolean mIsActivateForce;
    private final String mAccountIdForMarlin;
    private final String mActionTokenData;
    private final String mKeyStore;
    private final IMarlinDrmLicenseService mService;
    private final CountDownLatch mActivationLatch;
    private final IMarlinDrmLicenseServiceCallback.Stub mCallback;

    /**
     * Constructor for this class.
     * 
     * @param service IMarlinDrmLicenseService to perform DRM task.
     * @param isActivate If this is true, we try to activate. If it is false, we try to deactivate.
     * @param isActivateForce If this is true, we try force activate.
     * @param accountIdForMarlin Account id for Marlin.
     * @param actionTokenData Action token data.
     * @param keyStore Keystore.
     */
    ActivationTask(final IMarlinDrmLicenseService service, final boolean isActivate,
            final boolean isActivateForce, final String accountIdForMarlin,
            final String actionTokenData, final String keyStore) {

        // keyStore may be null; it is added to the request only when present.
        if (service == null || TextUtils.isEmpty(accountIdForMarlin)
                || TextUtils.isEmpty(actionTokenData)) {
            throw new IllegalArgumentException("Not allowed to be null or empty");
        }

        mService = service;
        mIsActivate = isActivate;
        mIsActivateForce = isActivateForce;
        mAccountIdForMarlin = accountIdForMarlin;
        mActionTokenData = actionTokenData;
        mKeyStore = keyStore;
        mActivationLatch = new CountDownLatch(1);

        mCallback = new IMarlinDrmLicenseServiceCallback.Stub() {
            @Override
            public boolean onProgressReport(final long sessionId, final int eventType,
                    final boolean result, final Bundle parameters) throws RemoteException {
                synchronized (mSessionLock) {
                    if (!mSessionIdSet) {
                        mEarlyReports.add(new Object[] {sessionId, eventType, result, parameters});
                        return true;
                    }
                }

                // Reports for any other session are dropped.
                if (mSessionId != sessionId) {
                    // Ignore the callback.
                    return true;
                }

                getMarlinDrmResult(sessionId, eventType, result, parameters);
                return true;
            }
        };
    }

    /**
     * Run this task.
     * 
     * @return VUError VU error.
     */
    VUError runTask() {
        final Bundle params = createActivationParams();

        try {
            // The callback can fire before this call returns, which is why reports are buffered
            // until the id is stored below.
            final long sessionId = mService.handleActionToken(null, params, mCallback);
            synchronized (mSessionLock) {
                mSessionId = sessionId;
                mSessionIdSet = true;
                // Replaying while holding the lock makes any new report wait for the lock, so
                // buffered reports are handled before later ones.
                for (Object[] report : mEarlyReports) {
                    if ((Long) report[0] == sessionId) {
                        getMarlinDrmResult(sessionId, (Integer) report[1], (Boolean) report[2],
                                (Bundle) report[3]);
                    }
                }
                mEarlyReports.clear();
            }

            // The await result is not checked, so on timeout the method returns whatever mVuError
            // holds at that moment.
            mActivationLatch.await(MARLIN_DRM_TIME_OUT, TimeUnit.SECONDS);
        } catch (RemoteException e) {
            Logger.e("handleActionToken is failed : " + e.getMessage());
            mVuError = VUError.ERROR_UNKNOWN;
        } catch (InterruptedException e) {
            Logger.e("handleActionToken is failed : " + e.getMessage());
            mVuError = VUError.ERROR_UNKNOWN;
        }

        return mVuError;
    }

    private Bundle createActivationParams() {
        final Bundle params = new Bundle();

        String dataType = null;
        if (mIsActivate) {
            dataType = "Registration";
        } else {
            dataType = "Deregistration";
        }

        params.putString("DATA_TYPE", dataType);
        params.putString("SERVICE_ID", "urn:marlin:organization:sne:service-provider:1");
        params.putString("ACCOUND_ID", mAccountIdForMarlin);
        // Parses the token as a signed decimal integer and sends its two's-complement big-endian
        // bytes, e.g. "256" becomes {0x01, 0x00} and "255" becomes {0x00, 0xFF}. A non-numeric
        // token throws NumberFormatException, which is outside runTask's try block and so is not
        // caught there.
        params.putByteArray("ACTION_TOKEN", new BigInteger(mActionTokenData).toByteArray());

        params.putInt("RETRY_COUNT", MARLIN_DRM_RETRY_COUNT);
        params.putInt("TIME_OUT", MARLIN_DRM_TIME_OUT);

        // Set PERSISTENT as content key type.
        params.putString("KEY_TYPE", "persistent");
        // Forced activation reaches the service only through this flag.
        params.putBoolean("OVERWRITE_ALLOWED", mIsActivateForce);

        if (mKeyStore != null) {
            params.putString("SSL_CERT", mKeyStore);
        }

        return params;
    }

    /**
     * Dive into callback interface of MarlinDrmLicenseService.
     * 
     * @param sessionId session id.
     * @param event event.
     * @param result result of operation.
     * @param parameters parameters to be sent. Depend on method.
     */
    private void getMarlinDrmResult(final long sessionId, final int event, final boolean result,
            final Bundle parameters) {
        // Event codes: 2 = completed, 3 = cancelled, 4 = error.
        switch (event) {
            // A completion with result false leaves mVuError unchanged but still releases the
            // waiting thread.
            case 2:
                if (result) {
                    mVuError = VUError.SUCCESS;
                }

                mActivationLatch.countDown();
                break;
            case 3:
                mVuError = VUError.CANCELED;
                mActivationLatch.countDown();
                break;
            // An error event never counts down the latch, so runTask keeps waiting for a later
            // event or the full timeout. A missing ERROR_DETAIL reads as -6 and leaves mVuError
            // unchanged.
            case 4:

                if (parameters != null) {
                    final int errorDetail = parameters.getInt("ERROR_DETAIL", -6);

                    // Already activated with another account.
                    if (errorDetail == -9) {
                        mVuError = VUError.ERROR_REGISTERED_WITH_ANOTHER_ACCOUNT;
                    }
                }
                break;
            default:
                break;
        }
    }
}
