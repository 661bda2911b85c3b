/*
 * Runs one Marlin DRM registration or deregistration request synchronously. runTask builds a
 * parameter Bundle and passes it, with a callback, to the service's handleActionToken, then blocks
 * on a one-count latch until a completion or cancel report arrives or 30 seconds pass. Reports can
 * reach the callback before handleActionToken has returned the session id, so they are buffered
 * under a lock and replayed once the id is known. The outcome is written into a volatile field
 * that runTask returns after the wait.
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Task to activate or deactivate the Marlin DRM system.
 */
class ActivationTask {

    private static final int MARLIN_DRM_TIME_OUT = 30;

    private static final int MARLIN_DRM_RETRY_COUNT = 1;

    /**
     * Changed only by a report or a caught exception, so a timeout with no report returns
     * ERROR_UNKNOWN or a value already set by a type 4 report.
     */
    private volatile VUError mVuError = VUError.ERROR_UNKNOWN;

    private volatile long mSessionId;

    private final Object mSessionLock = new Object();

    /**
     * Guarded by mSessionLock; false until runTask stores the id, and while false the callback
     * buffers reports instead of matching them.
     */
    private boolean mSessionIdSet;

    /**
     * Each entry is {sessionId, type, status, details}, boxed as Long, Integer, Boolean and
     * Bundle, and runTask casts them back in that order.
     */
    private final List<Object[]> mEarlyReports = new ArrayList<Object[]>();

    private final IMarlinDrmLicenseService mService;

    private final boolean mIsActivate;

    private final boolean mIsActivateForce;

    private final String mAccountIdForMarlin;

    private final String mActionTokenData;

    private final String mKeyStore;

    private final IMarlinDrmLicenseServiceCallback.Stub mCallback;

    /**
     * Released by a type 2 or type 3 report; with a count of one, later countDown calls change
     * nothing.
     */
    private final CountDownLatch mActivationLatch;

    /**
     * @param service Marlin DRM service interface.
     * @param isActivate Whether to activate or deactivate the device.
     * @param isActivateForce Whether to force the activation process.
     * @param accountIdForMarlin The Marlin account ID.
     * @param actionTokenData The handshake package data.
     * @param keyStore The keystore as a serialized string.
     */
    ActivationTask(IMarlinDrmLicenseService service, final boolean isActivate,
            final boolean isActivateForce, final String accountIdForMarlin,
            final String actionTokenData, final String keyStore) {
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
            public boolean onProgressReport(final long sessionId,
                    final int type, final boolean status, final Bundle details)
                    throws RemoteException {
                // Sharing the lock with runTask's replay means a report cannot be buffered after
                // the buffer was drained and then be lost.
                synchronized (mSessionLock) {
                    if (!mSessionIdSet) {
                        mEarlyReports.add(new Object[] {sessionId, type, status, details});
                        return true;
                    }
                }
                // Reports for other session ids are dropped; the id is written before the flag, so
                // once the flag is true the id is current.
                if (mSessionId == sessionId) {
                    getMarlinDrmResult(sessionId, type, status, details);
                }
                return true;
            }
        };
    }

    VUError runTask() {
        Bundle params = createActivationParams();
        try {
            // The callback may already fire on another thread before this call returns.
            long sessionId = mService.handleActionToken(null, params, mCallback);
            synchronized (mSessionLock) {
                mSessionId = sessionId;
                mSessionIdSet = true;
                for (Object[] report : mEarlyReports) {
                    if ((Long) report[0] == sessionId) {
                        getMarlinDrmResult(sessionId, (Integer) report[1], (Boolean) report[2],
                                (Bundle) report[3]);
                    }
                }
                // Cleared inside the lock so no entry is replayed twice; later reports go straight
                // to the id check.
                mEarlyReports.clear();
            }
            // Waits up to the service time-out. Only a case 2 or case 3 report releases it earlier.
            mActivationLatch.await(MARLIN_DRM_TIME_OUT, TimeUnit.SECONDS);
        } catch (RemoteException e) {
            Logger.e("handleActionToken is failed : " + e.getMessage());
            // Either failure overrides any result a report already recorded.
            mVuError = VUError.ERROR_UNKNOWN;
        } catch (InterruptedException e) {
            Logger.e("handleActionToken is failed : " + e.getMessage());
            mVuError = VUError.ERROR_UNKNOWN;
        }
        return mVuError;
    }

    /**
     * Creates the parameters for the Marlin DRM registration or deregistration request.
     */
    private Bundle createActivationParams() {
        Bundle params = new Bundle();

        String dataType = mIsActivate ? "Registration" : "Deregistration";

        params.putString("DATA_TYPE", dataType);
        params.putString("SERVICE_ID", "urn:marlin:organization:sne:service-provider:1");
        params.putString("ACCOUND_ID", mAccountIdForMarlin);
        // The token is parsed as a base-10 integer, so for example "255" is sent as bytes 0x00
        // 0xFF because toByteArray keeps a sign byte; a non-numeric token throws
        // NumberFormatException out of runTask.
        params.putByteArray("ACTION_TOKEN", new BigInteger(mActionTokenData).toByteArray());
        params.putInt("RETRY_COUNT", MARLIN_DRM_RETRY_COUNT);
        // The same constant bounds runTask's latch wait in seconds.
        params.putInt("TIME_OUT", MARLIN_DRM_TIME_OUT);
        params.putString("KEY_TYPE", "persistent");
        params.putBoolean("OVERWRITE_ALLOWED", mIsActivateForce);
        if (mKeyStore != null) {
            params.putString("SSL_CERT", mKeyStore);
        }
        return params;
    }

    private void getMarlinDrmResult(final long sessionId, final int type, final boolean state,
            final Bundle details) {
        // Runs on the callback thread or during runTask's replay; types other than 2, 3 and 4 are
        // ignored.
        switch (type) {
            case 2:
                // Completion
                if (state) {
                    mVuError = VUError.SUCCESS;
                }
                mActivationLatch.countDown();
                break;
            case 3:
                // Canceled
                mVuError = VUError.CANCELED;
                mActivationLatch.countDown();
                break;
            case 4:
                // A missing ERROR_DETAIL reads as -6, which never equals -9, so only an explicit
                // -9 changes the result; this case does not release the latch, so the wait goes
                // on.
                if (details != null
                        && details.getInt("ERROR_DETAIL", -6) == -9) {
                    mVuError = VUError.ERROR_REGISTERED_WITH_ANOTHER_ACCOUNT;
                }
                break;
            default:
                break;
        }
    }
}
