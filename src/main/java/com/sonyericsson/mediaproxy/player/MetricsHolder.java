package com.sonyericsson.mediaproxy.player;

import com.velnenor.android.media.MediaPlayer;

/**
 * Holds the most recent statistics. Each setMetrics call overwrites the fields in place.
 */
class MetricsHolder {

    private int mLinkSpeed;
    private String mVideoUri;
    private String mServerIP;

    /**
     * Sets the metrics data.
     *
     * @param statistics Statistics to update from.
     */
    void setMetrics(MediaPlayer.Statistics statistics) {
        if (statistics != null) {
            mLinkSpeed = statistics.getLinkSpeed();
            mVideoUri = statistics.getVideoUri();
            mServerIP = statistics.getServerIP();
        } else {
            // Null statistics reset only the link speed. The URI and server IP from the last
            // successful update are kept.
            mLinkSpeed = 0;
        }
    }

    /**
     * Retrieve current link speed value in bps.
     */
    int getLinkSpeed() {
        return mLinkSpeed;
    }

    /**
     * Retrieve uri to current video.
     */
    String getVideoUri() {
        return mVideoUri;
    }

    /**
     * Retrieve ip address to server hosting the video.
     */
    String getServerIP() {
        return mServerIP;
    }
}
