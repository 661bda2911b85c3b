package com.sonyericsson.video.player.service;

/**
 * Defines the stream type values.
 */
public class StreamTypeVal {
    public static final int AUDIO = 0;
    public static final int SUBTITLE = 1;

    /**
     * Holds constants only; never instantiated.
     */
    private StreamTypeVal() {
    }
}
