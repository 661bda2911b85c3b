/*
 * Maps the numeric custom-dimension indices used by EasyTrackerWrapper to their key strings from
 * resources, and supplies the device model and build ID as dimension values.
 */
package com.sonyericsson.video.tracker;

import android.content.Context;
import android.os.Build;

import com.sonyericsson.video.R;

public class CustomDimension {
    public static final int CUSTOM_VARIABLE_MODEL = 1;
    public static final int CUSTOM_VARIABLE_ID = 2;
    public static final int CUSTOM_VARIABLE_SAMPLE_RATE = 3;
    public static final int CUSTOM_VARIABLE_NUM_OF_MOVIES = 4;
    /**
     * No constant uses index 5, so convertDimensionIndexToKey returns null for it, as for any
     * other unknown index.
     */
    public static final int CUSTOM_VARIABLE_PLAY_MODE = 6;
    public static final int CUSTOM_VARIABLE_NUM_OF_CAMERA = 7;
    public static final int CUSTOM_VARIABLE_NUM_OF_ODEKAKE = 8;

    /* package */static String convertDimensionIndexToKey(final Context context, final int index) {
        // A null context or an unknown index gives null, which setCustomDimension treats as an
        // empty key and neither queues nor pushes.
        if (context == null) {
            return null;
        }

        switch (index) {
            case CUSTOM_VARIABLE_MODEL:
                return context.getResources().getString(R.string.ga_custom_key_model);
            case CUSTOM_VARIABLE_ID:
                return context.getResources().getString(R.string.ga_custom_key_build);
            case CUSTOM_VARIABLE_SAMPLE_RATE:
                return context.getResources().getString(R.string.ga_custom_key_sample_rate);
            case CUSTOM_VARIABLE_NUM_OF_MOVIES:
                return context.getResources().getString(R.string.ga_custom_key_num_of_contents);
            case CUSTOM_VARIABLE_PLAY_MODE:
                return context.getResources().getString(R.string.ga_custom_key_playmode);
            case CUSTOM_VARIABLE_NUM_OF_CAMERA:
                return context.getResources().getString(R.string.ga_custom_key_num_of_camera);
            case CUSTOM_VARIABLE_NUM_OF_ODEKAKE:
                return context.getResources().getString(R.string.ga_custom_key_num_of_odekake);
            default:
                return null;
        }
    }

    /* package */static void setCustomDimensions(final EasyTrackerWrapper tracker,
            final Context context) {
        // Both values go through setCustomDimension, so they are queued while the tracker is not
        // yet initialized and skipped if Build.MODEL or Build.ID is empty.
        tracker.setCustomDimension(CUSTOM_VARIABLE_MODEL, Build.MODEL);
        tracker.setCustomDimension(CUSTOM_VARIABLE_ID, Build.ID);
    }

    public static void setRepeatUsers(final EasyTrackerWrapper tracker, final Context context,
            boolean isSigned) {
    }
}
