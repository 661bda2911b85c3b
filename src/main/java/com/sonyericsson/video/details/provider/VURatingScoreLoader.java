package com.sonyericsson.video.details.provider;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.sonyericsson.video.common.DispatchableMatrixCursor;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.vu.VUStoreProviderHelper;
import com.velnenor.video.contentplugin.VideoContentPlugin;

/**
 * Loader class to load the Rating score from the store provider.
 */
final class VURatingScoreLoader {

    private final Context mContext;

    private final String mProductId;

    private final String mAuthority;

    private float mRatingScore;

    private DispatchableMatrixCursor mCursor;

    /**
     * Construct the rating score loader.
     * @param context The context to use.
     * @param cursor The cursor to dispatch change on.
     * @param productId The product ID of the rating.
     */
    VURatingScoreLoader(final Context context, final DispatchableMatrixCursor cursor,
            final String productId) {
        // -1 means "not loaded yet" or "query failed".
        mRatingScore = -1.0F;

        if (context == null || TextUtils.isEmpty(productId)) {
            throw new IllegalArgumentException("Not allowed to be null");
        }
        mCursor = cursor;
        mContext = context;
        mProductId = productId;
        mAuthority = VUStoreProviderHelper.getProviderAuthority(mContext);
    }

    /**
     * Start the loading of the rating score. When the rating has been
     * loaded, the set cursor (if any) will be dispatch changed.
     */
    void loadRatingScore() {
        // Each call starts a new thread. Overlapping calls each run their own query, and the last
        // one to finish wins.
        new Thread(new Runnable() {

            @Override
            public void run() {
                float ratingScore = queryRatingScore();
                // Stored before dispatchChange so that readers reacting to the change see the new
                // score.
                mRatingScore = ratingScore;
                // Takes the same lock as setCursor, so the cursor cannot be swapped between the
                // null check and the dispatch.
                synchronized (VURatingScoreLoader.this) {
                    if (mCursor != null) {
                        mCursor.dispatchChange();
                    }
                }
            }
        }).start();
    }

    /**
     * Set the cursor to dispatch change events on.
     * @param cursor The cursor to set, or null to unset.
     */
    void setCursor(final DispatchableMatrixCursor cursor) {
        synchronized (VURatingScoreLoader.this) {
            mCursor = cursor;
        }
    }

    /**
     * Get the rating score.
     * @return The rating score, or -1 if it is not set.
     */
    float getRatingScore() {
        return mRatingScore;
    }

    /**
     * Returns -1 for a null cursor, no row, or an exception. The cursor is always closed in
     * finally.
     */
    private float queryRatingScore() {
        float rating = -1.0F;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    VideoContentPlugin.Items.Rating.getUri(mAuthority, mProductId), null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                rating = VUDetailsCursorHelper.getRatingScore(cursor, -1.0F);
            }
        } catch (Exception e) {
            Logger.e("Fail to load sku " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rating;
    }
}
