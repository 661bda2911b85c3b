/*
 * Static accessors for the window background color subtitle setting. Every operation except the
 * transparency check rejects the call with IllegalArgumentException, so callers must not route
 * this setting type through them. The transparency check throws only when asked about
 * WINDOW_BG_COLOR itself and answers false for any other type.
 */
package com.sonyericsson.video.settings;

import android.content.Context;

import com.sonyericsson.video.common.SubtitleConstants;
import com.sonyericsson.video.common.SubtitleSetting;
import com.sonyericsson.video.common.UserSetting;

/**
 * A utility class for accessing window background color subtitle setting.
 */
public final class WindowBGColorSettingAccessor {

    public static SubtitleConstants.Color getColor(SubtitleSetting subtitleSetting) {
        throw new IllegalArgumentException("Type [ WINDOW_BG_COLOR ] does not support!");
    }

    public static SubtitleConstants.Opacity getOpacity(SubtitleSetting subtitleSetting) {
        throw new IllegalArgumentException("Type [ WINDOW_BG_COLOR ] does not support!");
    }

    static SubtitleSettingItemFragment.PreferenceAdapter<SubtitleConstants.Color>
            createAdapter(Context context) {
        throw new IllegalArgumentException("Type [ WINDOW_BG_COLOR ] does not support!");
    }

    static int getTitleStringId() {
        throw new IllegalArgumentException("Type [ WINDOW_BG_COLOR ] does not support!");
    }

    static boolean isTransparencyRequired(
            SubtitleSettingItemFragment.SettingType type) {
        // equals is called on the constant rather than on type, so a null type compares as false
        // and reaches the false return instead of throwing NullPointerException.
        final boolean isWindowBGColor = SubtitleSettingItemFragment.SettingType.WINDOW_BG_COLOR
                .equals(type);
        if (isWindowBGColor) {
            throw new IllegalArgumentException("Type [ WINDOW_BG_COLOR ] does not support!");
        }
        return false;
    }

    static void writeOpacity(UserSetting usrSetting, SubtitleSetting setting) {
        throw new IllegalArgumentException("Type [ WINDOW_BG_COLOR ] does not support!");
    }

    static SubtitleSetting getChangedOpacitySetting(SubtitleSetting setting,
            SubtitleConstants.Opacity opacity) {
        throw new IllegalArgumentException("Type [ WINDOW_BG_COLOR ] does not support!");
    }

    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private WindowBGColorSettingAccessor() {
    }
}
