package com.sonyericsson.video.browser.portal.provider.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Information about ShortCutApp available.
 *
 */
public class ShortcutAppAvailability {
    private ShortcutAppAvailability() {
    }

    /**
     * Get ShortCutApp available.
     *
     * @param context context
     * @param componentName component name
     * @return ShortCutApp available
     */
    public static int get(Context context, String componentName) {
        SharedPreferences sharedPrefs =
                context.getSharedPreferences("USER_PREFERENCES",
                        Context.MODE_PRIVATE);
        // Components that were never set read as 1.
        return sharedPrefs.getInt(componentName, 1);
    }

    /**
     * Set ShortCutApp available.
     *
     * @param context context
     * @param componentName component name
     * @param available the availability of the {@link ShortcutAppInfo}
     *            associated with given componentName.
     */
    public static void set(Context context, String componentName, int available) {
        SharedPreferences sharedPrefs =
                context.getSharedPreferences("USER_PREFERENCES",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = sharedPrefs.edit();
        editPrefs.putInt(componentName, available);
        // commit writes to disk synchronously and blocks the calling thread until it finishes.
        editPrefs.commit();
    }
}
