/*
 * Reads single debug values from the settings content provider, one URI path per setting. Each
 * read returns the first row's value column, or null.
 */
package com.sonyericsson.video.vuplugin.config;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the plugin's debug settings from the app's settings provider.
 */
final class VUSettingsWrapper {

    private static final String BASE_URI =
            "content://com.sonyericsson.video.settings.vusettingsprovider/";

    private VUSettingsWrapper() {
    }

    static String getDebugNpEnv(Context context) {
        return query(context, "vu_debug_np_env_prefs");
    }

    static String getDebugCountry(Context context) {
        return query(context, "vu_debug_country_prefs");
    }

    static boolean getDebugIgnoreGeoFilter(Context context) {
        // Only the exact string "1" counts as true. null or any other value gives false.
        return "1".equals(query(context, "vu_debug_ignore_geofilter_prefs"));
    }

    private static String query(Context context, String path) {
        String value = null;
        Cursor c = context.getContentResolver().query(Uri.parse(BASE_URI + path),
                new String[] {DownloadRestriction.COLUMN_VALUE}, null, null, null);
        // A null cursor, for example when no provider answers the URI, or an empty cursor gives
        // null. A non-null cursor is closed either way.
        if (c != null) {
            if (c.moveToFirst()) {
                value = c.getString(0);
            }
            c.close();
        }
        return value;
    }
}
