package com.sonyericsson.video.player;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

/**
 * Retrieve a StaminaMode setting information.
 *
 */
final class StaminaModeSetting {

    /**
     * If no provider is installed under this authority, isEnabled returns false before any query
     * is made.
     */
    private static final String AUTHORITY = "com.velnenor.superstamina" +
            ".xperiapowerservice.provider";
    private static final String PERMISSION = "com.velnenor.permission.XSSM_PROVIDER";
    private static final String[] PROJECTION_ENABLED = { "enabled" };
    private static final String[] PROJECTION_FPS = { "FPS" };
    private static final Uri CONTENT_URI_STAMINA_ENABLED = Uri.parse("content://"
            + AUTHORITY + "/stamina/enabled");
    private static final Uri CONTENT_URI_RUNTIME_ENABLED = Uri.parse("content://"
            + AUTHORITY + "/runtime/enabled");
    private static final Uri CONTENT_URI_RUNTIME_FPS = Uri.parse("content://"
            + AUTHORITY + "/runtime/fps");
    private static final int RUNTIME_FPS_60 = 60;

    /**
     * Return if StaminaMode is enabled or not.<br>
     * It is judged by availability of the StaminaMode provider,
     * its settings and the current runtime FPS.<br>
     *
     * @param activity Activity.
     *
     * @return true if StaminaMode can be used.<br>
     *         false if StaminaMode cannot be used.
     */
    static boolean isEnabled(Activity activity) {

        if (activity == null) {
            throw new IllegalArgumentException("activity is not allowed to be null.");
        }

        boolean enabled = false;
        PackageManager pm = activity.getPackageManager();
        // A missing provider means stamina mode cannot be used.
        ProviderInfo pi = pm.resolveContentProvider(AUTHORITY, 0);
        if (pi == null) {
            return enabled;
        }

        // Asks whether the provider's package holds PERMISSION. If it is denied, the provider is
        // not queried at all.
        if (pm.checkPermission(PERMISSION, pi.packageName)
                == PackageManager.PERMISSION_DENIED) {
            return enabled;
        }

        ContentResolver cr = activity.getApplicationContext().getContentResolver();
        // A runtime FPS of exactly 60 skips both setting queries and leaves the result false. 60
        // is also the fallback when the FPS cannot be read. Otherwise both the stamina flag and
        // the runtime flag must be true.
        if (getRuntimeFps(cr) != RUNTIME_FPS_60) {
            boolean enabledStamina = isStaminaEnabled(cr);
            boolean enabledRuntime = isRuntimeEnabled(cr);
            enabled = enabledStamina && enabledRuntime;
        }

        return enabled;
    }

    /**
     * Return if StaminaMode is enabled or not.<br>
     *
     * @param cr ContentResolver.
     *
     * @return true if StaminaMode is enabled.<br>
     *         false if StaminaMode is disabled.
     */
    private static boolean isStaminaEnabled(ContentResolver cr) {

        boolean enabled = false;
        Cursor cursor = null;

        try {
            // A null cursor, an empty result or any exception leaves the result false.
            cursor = cr.query(CONTENT_URI_STAMINA_ENABLED, PROJECTION_ENABLED, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Boolean.valueOf is true only for the text "true" in any case. A null or any
                    // other value gives false.
                    enabled =
                            Boolean.valueOf(cursor.getString(cursor.getColumnIndex("enabled")));
                }
            }
        } catch (Exception e) {
            // Returns enabled = false.
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return enabled;
    }

    /**
     * Return if Runtime is enabled or not.<br>
     *
     * @param cr ContentResolver.
     *
     * @return true if Runtime is enabled.<br>
     *         false if Runtime is disabled.
     */
    private static boolean isRuntimeEnabled(ContentResolver cr) {

        boolean enabled = false;
        Cursor cursor = null;

        try {
            cursor = cr.query(CONTENT_URI_RUNTIME_ENABLED, PROJECTION_ENABLED, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    enabled =
                            Boolean.valueOf(cursor.getString(cursor.getColumnIndex("enabled")));
                }
            }
        } catch (Exception e) {
            // Returns enabled = false.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return enabled;
    }

    /**
     * Return running fps.<br>
     *
     * @param cr ContentResolver.
     *
     * @return The value of current running FPS.
     */
    private static int getRuntimeFps(ContentResolver cr) {

        int fps = RUNTIME_FPS_60;
        Cursor cursor = null;

        try {
            cursor = cr.query(CONTENT_URI_RUNTIME_FPS, PROJECTION_FPS, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // A null or non-numeric value throws before fps is assigned, so 60 is
                    // returned. isEnabled treats 60 as disabled.
                    fps = Integer.parseInt(cursor.getString(cursor.getColumnIndex("FPS")));
                }
            }
        } catch (Exception e) {
            // Returns fps = 60.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fps;
    }
}
