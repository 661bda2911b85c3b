package com.sonyericsson.video.browser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.vu.VUServiceClient;
import com.sonyericsson.video.vu.VUStoreProviderHelper;
import com.velnenor.video.contentplugin.VideoContentPlugin;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Check to make sure the user didn't lie about his birthday.
 */
class VUBirthdayChecker {
    private final Context mContext;
    /**
     * Age threshold in years for the guest check.
     */
    private static final int DEFAULT_GUEST_AGE = 15;
    private static final String[] PROJECTION = {
            "_id"
    };
    private boolean mIsCanceled;
    private final VUServiceClient mVUServiceClient;
    private final Handler mHandler;

    /**
     * Creates a new instance
     * @param context The context
     * @param vuServiceClient The VUServiceClient
     */
    VUBirthdayChecker(Context context, VUServiceClient vuServiceClient) {
        if (context == null || vuServiceClient == null) {
            throw new IllegalArgumentException("Args cannot be null!");
        }
        mContext = context;
        mVUServiceClient = vuServiceClient;
        // This Handler is bound to the looper of the constructing thread, which is where results
        // are delivered.
        mHandler = new Handler();
    }

    /**
     * Resets the VU service and then checks whether the user is under age.
     * @param birthday Your birthday
     * @param productId The product to look up
     * @param listener Receives the result
     */
    void resetAndCheck(final Date birthday, final String productId, final IListener listener) {
        // The reset status is ignored; the check runs whether or not the reset succeeded.
        if (mVUServiceClient != null) {
            mVUServiceClient.reset(new VUServiceClient.OnResetCallback() {
                @Override
                public void onReset(boolean status) {
                    // A cancel() that comes before the reset finishes stops the check from
                    // starting.
                    synchronized (VUBirthdayChecker.this) {
                        if (mIsCanceled) {
                            return;
                        }
                    }
                    checkUnderAge(birthday, productId, listener);
                }
            });
        }
    }

    /**
     * Cancels any ongoing process. No callbacks will occur after cancel() is called.
     */
    void cancel() {
        synchronized (this) {
            mIsCanceled = true;
        }
    }

    private void checkUnderAge(final Date birthday, final String productId
            , final IListener listener) {
        Calendar calendar = Calendar.getInstance();
        // The cutoff is today minus 15 years. A person born exactly 15 years ago today is not
        // before the cutoff, so the product lookup decides.
        calendar.add(Calendar.YEAR, -DEFAULT_GUEST_AGE);
        final Date defaultBirthday = calendar.getTime();
        // Older than the cutoff is never too young. That answer is given at once, on the reset
        // callback's thread.
        if (birthday.before(defaultBirthday)) {
            listener.onResult(false);
        } else {
            // The content query runs off the calling thread; its result is posted back through
            // mHandler.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new Runnable() {

                @Override
                public void run() {
                    final boolean isProductPurchased = queryProductInfoSync(productId);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again just before delivery, so a cancel() after the query
                            // still suppresses the result.
                            if (!mIsCanceled) {
                                // A purchased product means not too young.
                                listener.onResult(!isProductPurchased);
                            }
                        }
                    });
                }
            });
            executor.shutdown();
        }
    }

    private boolean queryProductInfoSync(String productId) {
        boolean isProductPurchased = false;
        String authority = VUStoreProviderHelper.getProviderAuthority(mContext);
        Uri uri = VideoContentPlugin.Items.Detail.getUri(authority,
                productId);
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver()
                    .query(uri, PROJECTION, null, null, null);
            // The product counts as purchased only when the detail query returns at least one row.
            // A null cursor or an exception gives false, which is reported as too young.
            if (cursor != null && cursor.moveToFirst()) {
                isProductPurchased = true;
            }
        } catch (Exception e) {
            Logger.e("queryProductInfoSync", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return isProductPurchased;
    }

    /**
     * Listener for the result of the check
     */
    interface IListener {
        /**
         * Called on the result. Passes whether the user is too young to use the service
         * @param isTooYoung true if the user is too young
         */
        void onResult(boolean isTooYoung);
    }
}
