package com.sonyericsson.video.player.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * {@link ClosedCaptionManager} is the setting manager and handle information of closed caption data source.
 */
class ClosedCaptionManager extends SettingManager {

    /**
     * Preferences key for closed caption state.
     */
    private static final String CLOSED_CAPTION_ENABLE_PREFS = "closed_caption_enable_prefs";

    /**
     * Create an instance with the specified parameter.
     *
     * @param context The {@link Context} object.
     */
    ClosedCaptionManager(Context context) {
        super(context);
    }

    /**
     * Gets closed caption enabled state.
     *
     * @return true if caption enabled, false otherwise.
     */
    boolean isClosedCaptionEnabled() {
        // Returns false until a value has been stored.
        return getSharedPreference().getBoolean(CLOSED_CAPTION_ENABLE_PREFS, false);
    }

    /**
     * Sets closed caption enabled state.
     *
     * @param enable true if closed caption enabled, false otherwise.
     */
    void setClosedCaptionEnabled(boolean enable) {
        SharedPreferences userSetting = getSharedPreference();
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following read already sees the new value.
        userSetting.edit().putBoolean(CLOSED_CAPTION_ENABLE_PREFS, enable).apply();
    }
}
