package com.sonyericsson.video.player.subtitle;

/**
 * Timed text definition.
 */
public class TimedTextDef {

    /**
     * Scale rate applied to the font size of subtitle text.
     */
    public static final float FONTSIZE_SCALE_RATE = 0.75f;

    /**
     * Default region id.
     */
    public static final String DEFAULT_REGION_ID = "anonymous";
}
