package com.sonyericsson.video.player.abs;

import android.content.Context;
import android.os.Handler;

import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;
import com.sonyericsson.video.common.Cancellable;
import com.sonyericsson.video.drm.DeleteLicenseManager;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.vu.LicenseDownloadResultInfo;
import com.sonyericsson.video.vu.VUServiceClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Client of the ABS service that waits for parameters and the license download.
 */
class AbsClient {
    /**
     * Timeout in minutes, used with TimeUnit.MINUTES. When a wait times out, the caller gets
     * whatever result field was last stored, which may be null.
     */
    private static final int WAIT_TIMEOUT = 5;
    private static final int SIGNAL_COUNT = 1;
    private final Context mContext;
    private final String mContentId;
    private final VUServiceClient mVUServiceClient;
    private VUServiceClient.OnDownloadLicenseCallback mDownloadLicenseCallback;
    private VUServiceClient.OnGetParametersCallback mGetParametersCallback;
    private CountDownLatch mDownloadLicenseLatch;
    private CountDownLatch mGetParametersLatch;
    private Cancellable mCanceller;
    private LicenseDownloadResultInfo mLicenseDownloadResultInfo;
    private AbsServiceInfo mAbsServiceInfo;
    private Handler mCallbackHandler;

    /**
     * Constructor.
     *
     * @param context The {@link Context} instance.
     * @param contentId Content ID of the target video.
     * @param playlistSeed The {@link PlaylistSeed} to play.
     * @throws IllegalArgumentException context or contentId is null.
     */
    AbsClient(Context context, String contentId, PlaylistSeed playlistSeed)
            throws IllegalArgumentException {
        // playlistSeed is neither checked nor stored.
        if (context == null || contentId == null) {
            throw new IllegalArgumentException(
                    "context and contentId and callback must NOT be null.");
        }
        mContext = context;
        mContentId = contentId;
        mVUServiceClient = new VUServiceClient(context.getApplicationContext());
    }

    /**
     * Initialize the ABS service client.
     */
    void init() {
        mVUServiceClient.init();
        // Callbacks store the result and release the waiting thread.
        mDownloadLicenseCallback = new VUServiceClient.OnDownloadLicenseCallback() {
            @Override
            public void onDownloadLicense(LicenseDownloadResultInfo result) {
                mLicenseDownloadResultInfo = result;
                // The latch field is read once into a local, so the null check and countDown act
                // on the same latch even if the field is reset meanwhile. A null latch means
                // nothing is waiting, and the result is only stored.
                CountDownLatch latch = mDownloadLicenseLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }
        };
        mGetParametersCallback = new VUServiceClient.OnGetParametersCallback() {
            @Override
            public void onGetParameters(AbsServiceInfo result) {
                mAbsServiceInfo = result;
                CountDownLatch latch = mGetParametersLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }
        };
        // Handler on the main looper. It is handed to every request made by
        // getParametersAndDownloadLicense.
        mCallbackHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * Acquire the AbsServiceInfo and LicenseDownloadResultInfo.
     *
     * @return The AbsServiceInfo.
     */
    AbsServiceInfo getParametersAndDownloadLicense() {
        // Both latches are created before the request is issued, so a callback that arrives at
        // once still finds a latch to release.
        mGetParametersLatch = new CountDownLatch(SIGNAL_COUNT);
        mDownloadLicenseLatch = new CountDownLatch(SIGNAL_COUNT);
        mCanceller = mVUServiceClient.getParametersAndDownloadLicense(
                mContentId, mCallbackHandler, mGetParametersCallback, mDownloadLicenseCallback);
        try {
            // The result of await is not checked, so a timeout and a signal are handled alike. The
            // latch is cleared only when no interrupt occurs.
            mGetParametersLatch.await(WAIT_TIMEOUT, TimeUnit.MINUTES);
            mGetParametersLatch = null;
        } catch (InterruptedException e) {
            // On interrupt the stored parameters are dropped, so null is returned.
            mAbsServiceInfo = null;
        }
        return mAbsServiceInfo;
    }

    /**
     * Acquire the results of the LicenseDownloadResult.
     *
     * @return The LicenseDownloadResultInfo of the AbsService.
     */
    LicenseDownloadResultInfo getResultOfDownloadLicense() {
        try {
            // Null when no request was made or this result was already awaited. The stored result
            // is then returned at once.
            if (mDownloadLicenseLatch != null) {
                mDownloadLicenseLatch.await(WAIT_TIMEOUT, TimeUnit.MINUTES);
                mDownloadLicenseLatch = null;
            }
        } catch (InterruptedException e) {
            // Report an unknown error when the wait is interrupted.
            mLicenseDownloadResultInfo = new LicenseDownloadResultInfo(VUError.ERROR_UNKNOWN);
        }
        return mLicenseDownloadResultInfo;
    }

    /**
     * Cancel the ABS service.
     */
    void cancel() {
        // The field is cleared before cancelling, so a second cancel() does nothing.
        Cancellable tmpCanceller = mCanceller;
        mCanceller = null;
        if (tmpCanceller != null) {
            tmpCanceller.cancel();
        }
    }

    /**
     * Destroying the ABS service.
     */
    void destroy() {
        // Any pending request is cancelled before the service client is torn down.
        cancel();
        mVUServiceClient.destroy();
    }

    /**
     * This method deletes ABS Rights.
     *
     * @param marlinContentId The content ID.
     * @return True if ABS rights is removed.
     */
    boolean removeAbsRights(String marlinContentId) {
        // A new manager is used for this single call and released before returning.
        DeleteLicenseManager dlm = new DeleteLicenseManager(mContext.getApplicationContext());
        boolean ret = dlm.removeAbsRights(marlinContentId);
        dlm.release();
        return ret;
    }

    /**
     * Acquire the URL of the current page.
     *
     * @return Always null.
     */
    public String getCurrentPageUrl() {
        return null;
    }

    /**
     * Acquire the launched from value.
     *
     * @return Always -1.
     */
    public int getLaunchedFrom() {
        return -1;
    }
}
