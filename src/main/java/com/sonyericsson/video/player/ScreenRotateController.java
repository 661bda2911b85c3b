/*
 * Manages the activity's requested screen orientation around the system auto-rotate setting. The
 * constructor registers a ContentObserver on the accelerometer rotation setting, and destroy must
 * be called to unregister it. requestOrientation locks the screen to the sensor-driven opposite of
 * the current orientation. An orientation listener, started on demand, releases that lock back to
 * UNSPECIFIED once the device's physical angle comes within 10 degrees of mOrientationDegree.
 * setOrientationDegree sets that angle from a configuration orientation, with the tablet values
 * swapped relative to phones.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.OrientationEventListener;

import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;

/**
 * Responsible for handling auto-rotation and manual rotation.
 */
class ScreenRotateController {

    private final Activity mActivity;
    private OrientationEventListener mOrientationEventListener;
    private final Uri mAutoRotateUri;
    /**
     * Turning auto-rotate on stops the listener and removes any forced orientation. Turning it off
     * only stops the listener and leaves a requested orientation in place.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (isAutoRotate()) {
                deactivate();
            } else {
                stopOnOrientationEventListener();
            }
        }
    };
    /**
     * Target angle in degrees, either 0 or 90, that the folded sensor reading is compared with. It
     * stays 0 until setOrientationDegree is given a portrait or landscape value.
     */
    private int mOrientationDegree;

    /**
     * Construct a instance of ScreenRotateController.
     * @param activity the activity, must not be null.
     * @throws IllegalArgumentException if one or more arguments are null.
     */
    ScreenRotateController(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("args must not be null.");
        }
        mActivity = activity;
        mAutoRotateUri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
        // If no URI is returned, no observer is registered, and destroy skips unregistering it.
        if (mAutoRotateUri != null) {
            mActivity.getContentResolver().registerContentObserver(
                    mAutoRotateUri, true, mObserver);
        }
    }

    void destroy() {
        if (mAutoRotateUri != null) {
            mActivity.getContentResolver().unregisterContentObserver(mObserver);
        }
        deactivate();
    }

    /**
     * Check if auto rotation is enabled in the settings.
     *
     * @return true if auto rotation is enable, false otherwise.
     */
    boolean isAutoRotate() {
        // If the setting is missing, the default of true means auto-rotate is treated as enabled.
        boolean autoRotate = true;
        try {
            autoRotate = (1 == Settings.System.getInt(
                    mActivity.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION));
        } catch (SettingNotFoundException e) {
            Logger.w("Accelerometer rotation not found. " + e.toString());
        }
        return autoRotate;
    }

    /**
     * Start listen to orientation.
     */
    void startOnOrientationEventListener() {
        if (mOrientationEventListener == null) {
            createOrientationEventListener();
        }
        // The listener is created lazily. stopOnOrientationEventListener sets it to null, so the
        // next start creates a fresh one.
        mOrientationEventListener.enable();
    }

    /**
     * Stop listen to orientation.
     */
    void stopOnOrientationEventListener() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
        }
    }

    /**
     * Rotate the activity's orientation depending on current orientation.
     */
    void requestOrientation() {
        final int orientation;
        if (mActivity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            // For example, when the current configuration is landscape, the screen is locked to
            // sensor portrait; any other configuration is locked to sensor landscape.
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        mActivity.setRequestedOrientation(orientation);
        PlayerEventTracker.manualRotate(mActivity);
    }

    /**
     * Remove listeners and allow the system to set the orientation again.
     */
    void deactivate() {
        stopOnOrientationEventListener();
        // UNSPECIFIED hands the choice of orientation back to the system.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Set screen orientation.
     *
     * @param orientation
     *            the screen orientation.
     */
    void setOrientationDegree(int orientation) {
        // For example, a portrait configuration gives 90 on a tablet and 0 on other devices. Any
        // other value, such as undefined, leaves the previous degree unchanged.
        if (DeviceProperty.isTablet(mActivity.getResources())) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mOrientationDegree = 90;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mOrientationDegree = 0;
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mOrientationDegree = 0;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mOrientationDegree = 90;
            }
        }
    }

    private void createOrientationEventListener() {
        mOrientationEventListener = new OrientationEventListener(mActivity) {
            /** Threshold value of JUDGMENT. */
            private static final int THRESHOLD = 180;
            /** Acceptable range from threshold. */
            private static final int ACCEPTABLE_RANGE = 10;

            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                int changedOrientation = orientation;
                // Folds readings above 180 into the 0..180 range, so 270 becomes 90 and is
                // compared against the same target as 90.
                if (changedOrientation > THRESHOLD) {
                    changedOrientation = changedOrientation - THRESHOLD;
                }
                boolean isSame = checkOrientation(changedOrientation,
                        mOrientationDegree, ACCEPTABLE_RANGE);
                if (isSame) {
                    mActivity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    // Disabling stops further callbacks but keeps the field non-null, so a later
                    // startOnOrientationEventListener re-enables this same instance.
                    disable();
                    return;
                }
            }

            private boolean checkOrientation(int orientation,
                    int checkOrientation, int acceptableRange) {
                boolean result = false;
                if (Math.abs(orientation - checkOrientation) < acceptableRange) {
                    result = true;
                }
                return result;
            }

        };
    }
}
