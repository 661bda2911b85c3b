package com.sonyericsson.video.player;

/**
 * Encapsulates media attributes for DTCP-IP playback.
 */
/* package */interface IDtcpIpPlayableParams {
    /**
     * Returns the duration of the media.
     */
    long getDuration();

    /**
     * Returns true if the access is from external network.
     * @return true if the access is from external network.
     */
    boolean isRemoteAccess();

    /**
     * Returns a String specifying the DTCP-IP player type.
     * @return String specifying the DTCP-IP player
     */
    String getDtcpIpPlayerType();
}
