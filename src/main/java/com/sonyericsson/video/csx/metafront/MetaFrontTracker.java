package com.sonyericsson.video.csx.metafront;

import android.content.Context;

import com.sonyericsson.video.R;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

/**
 * Utility for tracking MetaFront API calls.
 */
class MetaFrontTracker {

    private final Context mContext;

    /**
     * Constructor.
     *
     * @param context Application context.
     */
    MetaFrontTracker(final Context context) {
        // Checked here so that a null context fails at construction rather than on the first
        // trackEvent call.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null!");
        }
        mContext = context;
    }

    /**
     * Log MetaFront event.
     *
     * @param labelId string resource id of the event action
     * @param value the value related to this action, sent as the event label
     */
    void trackEvent(final int labelId, final int value) {
        // The number travels as the event label text, so 3 becomes "3". The event value itself is
        // always 0.
        EasyTrackerWrapper.getInstance()
                .trackEvent(mContext.getString(R.string.category_csx),
                        mContext.getString(labelId),
                        String.valueOf(value),
                        0L);
    }
}
