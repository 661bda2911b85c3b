/*
 * Immutable snapshot of a video URL, server IP address and link speed, filled through the nested
 * Builder and read through its getters. Builder fields that are never set stay null or 0.
 */
package com.sonyericsson.mediaproxy.player;

public class AbsMetricsDataInfo {
    private static final int KBPS = 1000;
    private final String mVideoUrl;
    private final String mVideoContentServerIpAddress;
    private final int mLinkSpeed;

    private AbsMetricsDataInfo(Builder builder) {
        mVideoUrl = builder.mVideoUrl;
        mVideoContentServerIpAddress = builder.mVideoContentServerIpAddress;
        mLinkSpeed = builder.mLinkSpeed;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public String getVideoContentServerIpAddress() {
        return mVideoContentServerIpAddress;
    }

    public int getLinkSpeed() {
        // Negative speeds are reported as 0; any other value passes through unchanged.
        return mLinkSpeed < 0 ? 0 : mLinkSpeed;
    }

    public int getLinkSpeedKbps() {
        // Integer division by 1000, so 2,500,000 gives 2500 and 1,999 gives 1; anything below
        // 1000, negatives included, gives 0.
        return mLinkSpeed < KBPS ? 0 : mLinkSpeed / KBPS;
    }

    public static class Builder {
        private String mVideoUrl;
        private String mVideoContentServerIpAddress;
        private int mLinkSpeed;

        public Builder setVideoUrl(String url) {
            mVideoUrl = url;
            return this;
        }

        public Builder setVideoContentServerIpAddress(String serverIpAddress) {
            mVideoContentServerIpAddress = serverIpAddress;
            return this;
        }

        public Builder setLinkSpeed(int linkSpeed) {
            mLinkSpeed = linkSpeed;
            return this;
        }

        public AbsMetricsDataInfo build() {
            // Each call makes a new instance from the builder's current values, so one builder can
            // produce several snapshots.
            return new AbsMetricsDataInfo(this);
        }
    }
}
