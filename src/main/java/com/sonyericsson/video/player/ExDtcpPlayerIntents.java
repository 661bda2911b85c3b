package com.sonyericsson.video.player;

/**
 * Extra intent keys and player type values for the DTCP-IP player.
 */
public class ExDtcpPlayerIntents {

    /**
     * Holds constants only and is never instantiated.
     */
    private ExDtcpPlayerIntents() {
    }

    /**
     * Player type values are compared with equals. DTCPPLAYER_LOCAL makes
     * DtcpIpPlayableCheckTaskCreator return no checks.
     */
    public static final String DTCPPLAYER_LIVE =
            "com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_LIVE";

    public static final String DTCPPLAYER_LOCAL =
            "com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_LOCAL";

    /**
     * User age extra key.
     */
    public static final String EXTRA_USER_AGE =
            "com.sonyericsson.dlna.dtcpipplayer.extra.USER_AGE";

    /**
     * Video ID extra key.
     */
    public static final String DTCPIPEXTRA_VIDEO_ID =
            "com.sonyericsson.dlna.dtcpipplayer.VIDEO_ID";

    /**
     * Remote access flag extra key.
     */
    public static final String DTCPIPEXTRA_IS_REMOTE_ACCESS =
            "com.sonyericsson.dlna.dtcpipplayer.extra.IS_REMOTE_ACCESS";
}
