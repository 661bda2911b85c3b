package com.sonyericsson.video.player.subtitle;

import com.sonyericsson.video.common.SubtitleSetting;

/**
 * Renderer Interface to display the subtitle.
 */
interface ISubtitleRenderer {

    /**
     * Enable the renderer.
     *
     * @param isEnable the flag to enable or disable.
     */
    void enable(final boolean isEnable);

    /**
     * The way for the other class whether this renderer is enable of not.
     * @return true if this is enabled.
     */
    boolean isEnabled();

    /**
     * Renders the subtitle.
     *
     * @param holder the subtitle data which should be attached.
     * @param position the align position of playback.
     * @param option the information of subtitle preference.
     * @return the specific renderer status.
     */
    int render(SubtitleData holder, int position, final SubtitleSetting option);

    /**
     * Release the resources.
     */
    void clear();
}
