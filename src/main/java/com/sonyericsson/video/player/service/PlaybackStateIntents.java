/*
 * Public contract for playback state broadcasts: action names, extra keys, the receiver permission
 * and the protocol version. PlaybackStatusSender builds every broadcast from these names and
 * always includes VERSION under EXTRA_VERSION. Each action and extra name is its private base
 * string plus a suffix.
 */
package com.sonyericsson.video.player.service;

public class PlaybackStateIntents {

    private static final String ACTION_BASE =
            "com.sonyericsson.video.player.service.action";

    public static final String ACTION_PLAYBACK_READY =
            ACTION_BASE + ".PLAYBACK_READY";

    public static final String ACTION_PLAYBACK_STARTED =
            ACTION_BASE + ".PLAYBACK_STARTED";

    public static final String ACTION_PLAYBACK_PAUSED =
            ACTION_BASE + ".PLAYBACK_PAUSED";

    public static final String ACTION_PLAYBACK_PROGRESS =
            ACTION_BASE + ".PLAYBACK_PROGRESS";

    public static final String ACTION_PLAYBACK_BUFFERING =
            ACTION_BASE + ".PLAYBACK_BUFFERING";

    public static final String ACTION_PLAYBACK_ERROR =
            ACTION_BASE + ".PLAYBACK_ERROR";

    public static final String ACTION_PLAYBACK_FINISHED =
                ACTION_BASE + ".PLAYBACK_FINISHED";

    private static final String EXTRA_BASE =
            "com.sonyericsson.video.player.service.extra";

    /**
     * Receivers can read this to learn which extras layout they got. PlaybackStatusSender always
     * writes the value of VERSION here.
     */
    public static final String EXTRA_VERSION =
            EXTRA_BASE + ".VERSION";

    public static final String EXTRA_PLAYBACK_POSITION =
            EXTRA_BASE + ".PLAYBACK_POSITION";

    public static final String EXTRA_DURATION =
            EXTRA_BASE + ".DURATION";

    public static final String EXTRA_THUMBNAIL =
            EXTRA_BASE + ".THUMBNAIL";

    public static final String EXTRA_START_PLAYBACK_INFO =
            EXTRA_BASE + ".START_PLAYBACK_INFO";

    /**
     * Broadcasts are sent with this permission, so only receivers holding it get them.
     * PlaybackStatusSenderFactory also creates no sender when the permission is not available.
     */
    public static final String PERMISSION =
            "com.sonyericsson.video.player.service.permission.PLAYBACK_STATE_INTENTS";

    public static final int VERSION = 1;
}
