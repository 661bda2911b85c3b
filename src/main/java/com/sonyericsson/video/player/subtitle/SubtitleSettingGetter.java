package com.sonyericsson.video.player.subtitle;

import com.sonyericsson.video.common.SubtitleSetting;
import com.sonyericsson.video.common.UserSetting;

/**
 * Get user setting for subtitle rendering.
 */
public class SubtitleSettingGetter {
    /**
     * Get subtitle setting.
     *
     * @param subtitleAdapter Subtitle adapter.
     * @param userSetting User setting.
     * @param currentPosition Current position.
     * @return Subtitle setting.
     */
    public static SubtitleSetting getSubtitleSetting(ISubtitleAdapter subtitleAdapter,
            UserSetting userSetting, @SuppressWarnings("unused") int currentPosition) {
        // The adapter and position are ignored. Every position gets the same user setting.
        return userSetting.getSubtitleSetting();
    }
}
