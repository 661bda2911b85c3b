package com.sonyericsson.video.player.service;

/**
 * Constants for Video player service.
 */
public class VideoPlayerServiceControl {

    /**
     * Each action is this prefix plus a suffix; for example, ACTION_PLAY becomes
     * "com.sonyericsson.video.player.service.ACTION_PLAY". Changing it changes all four actions
     * for senders and receivers alike.
     */
    private static final String ACTION_BASE = "com.sonyericsson.video.player.service";

    /**
     * Broadcast based intent action for play.
     */
    public static final String ACTION_PLAY = ACTION_BASE + ".ACTION_PLAY";

    /**
     * Broadcast based intent action for pause.
     */
    public static final String ACTION_PAUSE = ACTION_BASE + ".ACTION_PAUSE";

    /**
     * Broadcast based intent action for next track.
     */
    public static final String ACTION_NEXT_TRACK = ACTION_BASE + ".ACTION_NEXT_TRACK";

    /**
     * Broadcast based intent action for previous track.
     */
    public static final String ACTION_PREV_TRACK = ACTION_BASE + ".ACTION_PREV_TRACK";
}
