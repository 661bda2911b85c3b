package com.sonyericsson.video.common;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * Check Screen State Class.
 *
 */
public final class ScreenStatusChecker {

    /**
     * Constructor.
     */
    private ScreenStatusChecker() {
    }

    /**
     * Whether Screen on or off.
     *
     * @param context Context.
     * @return True if screen is turned on, false if the screen is turned off.
     */
    public static boolean isScreenOn(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null.");
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // PowerManager.isInteractive exists from API 20; isScreenOn is used before that.
        if (Build.VERSION.SDK_INT >= 20) {
            return pm.isInteractive();
        } else {
            return pm.isScreenOn();
        }
    }

    /**
     *  Whether LockScreen is shown or not.
     *
     * @param context Context.
     * @return True if LockScreen is shown, false if LockScreen is not shown.
     */
    public static boolean isShownLockScreen(final Context context) {
        // Throws instead of returning false for a null context.
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null.");
        }
        KeyguardManager keyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

}
