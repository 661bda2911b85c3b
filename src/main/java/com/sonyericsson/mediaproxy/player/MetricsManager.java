/*
 * Links the player's representation-change callbacks and statistics to IAbsMetrics. prepare
 * registers this object as the player's listener, and release detaches it and drops the metrics
 * listener. Both the pull path and the push path copy Statistics into one shared MetricsHolder and
 * then build an AbsMetricsDataInfo from it.
 */
package com.sonyericsson.mediaproxy.player;

import android.util.Log;

import com.velnenor.android.media.MediaPlayer;

public class MetricsManager implements IAbsMetrics, MediaPlayer.OnRepresentationChangedListener {

    private boolean mIsPrepared;
    private final MediaPlayer mMediaPlayer;
    private final MetricsHolder mMetricsHolder;
    private OnMetricsEventListener mListener;

    public MetricsManager(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            throw new IllegalArgumentException("mediaPlayer cannot be null");
        }
        mMediaPlayer = mediaPlayer;
        mMetricsHolder = new MetricsHolder();
    }

    public void prepare() {
        mMediaPlayer.setOnRepresentationChangedListener(this);
        mIsPrepared = true;
    }

    public void release() {
        mListener = null;
        mMediaPlayer.setOnRepresentationChangedListener(null);
        mIsPrepared = false;
    }

    @Override
    public void setOnMetricsEventListener(OnMetricsEventListener listener) {
        mListener = listener;
    }

    @Override
    public long getMetricsDataSendDelayedTime() {
        // Always reports a delay of 0.
        return 0L;
    }

    @Override
    public AbsMetricsDataInfo getMetricsData() {
        AbsMetricsDataInfo absMetricsInfo = null;
        // Before prepare, or after release, this returns null.
        if (mIsPrepared) {
            MediaPlayer.Statistics statistics = null;
            try {
                statistics = mMediaPlayer.getStatistics();
            } catch (RuntimeException e) {
                Log.w("MediaProxyPlayer", MetricsManager.class.getSimpleName()
                        + " getMetricsData() RunTimeException: "
                        + e.getMessage());
            }
            mMetricsHolder.setMetrics(statistics);
            absMetricsInfo = createAbsMetricsDataInfo();
        }
        return absMetricsInfo;
    }

    @Override
    public void onRepresentationChanged(MediaPlayer mediaPlayer, MediaPlayer.Statistics statistics) {
        // Without a metrics listener the update is skipped, so the holder is then refreshed only
        // by getMetricsData.
        if (mListener != null) {
            mMetricsHolder.setMetrics(statistics);
            mListener.onMetricsEvent(createAbsMetricsDataInfo());
        }
    }

    private AbsMetricsDataInfo createAbsMetricsDataInfo() {
        AbsMetricsDataInfo.Builder builder = new AbsMetricsDataInfo.Builder();
        return builder
                .setVideoUrl(mMetricsHolder.getVideoUri())
                .setLinkSpeed(mMetricsHolder.getLinkSpeed())
                .setVideoContentServerIpAddress(mMetricsHolder.getServerIP())
                .build();
    }

}
