/*
 * Decides whether the My Stream channel feed is available by reading one flag from the aggregation
 * store, and only after the user has accepted network usage.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.video.common.UserSetting;
import com.velnenor.video.aggregation.AggregationStore;

/**
 * Handles Feeds availability.
 */
public class MyStreamAvailabilityChecker {

    private static final String[] CHANNEL_AVAILABILITY_PROJECTION = new String[] {
        "is_channel_available"
    };

    /**
     * Returns whether My Stream channel is available.
     *
     * @param context Context.
     * @return true if channel feed is available.
     */
    public static boolean isAvailable(Context context) {
        boolean ret = false;
        UserSetting userSetting = UserSetting.getInstance(context);
        boolean isNetworkUsageAccepted = userSetting.isNetworkUsageAccepted();
        // Without network usage consent no query is made, and the result is false.
        if (isNetworkUsageAccepted) {
            Cursor cursor = null;
            try {
                Uri contentUri = AggregationStore.getFeedAvailabilityUri();
                cursor = context.getContentResolver().query(
                        contentUri, CHANNEL_AVAILABILITY_PROJECTION, null, null, null);
                // Only the first row is read; a null or empty cursor leaves the result false.
                if (cursor != null && cursor.moveToNext()) {
                    int channelAvailability =
                            cursor.getInt(cursor.getColumnIndex("is_channel_available"));
                    // Any value other than 1 counts as unavailable.
                    if (channelAvailability == 1) {
                        ret = true;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

}
