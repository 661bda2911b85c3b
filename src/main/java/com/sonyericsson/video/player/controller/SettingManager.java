package com.sonyericsson.video.player.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * {@link SettingManager} is the super class of setting data managers.
 */
class SettingManager {
    private final Context mContext;

    /**
     * Constructor of {@link SettingManager}.
     *
     * @param context the {@link Context} object.
     */
    SettingManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        mContext = context;
    }

    /**
     * Accessor for {@link Context} object.
     *
     * @return The {@link Context} object, should not be null.
     */
    Context getContext() {
        return mContext;
    }

    SharedPreferences getSharedPreference() {
        // Always uses the application context, so every subclass reads and writes the same private
        // USER_PREFERENCES file whatever context was passed in. Keys must therefore be unique
        // across subclasses.
        return mContext.getApplicationContext().getSharedPreferences("USER_PREFERENCES",
                Context.MODE_PRIVATE);
    }
}
