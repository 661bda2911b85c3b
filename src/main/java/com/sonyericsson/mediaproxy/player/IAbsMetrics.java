/*
 * Contract for getting metrics snapshots on request or having them pushed to a registered
 * listener, plus a send delay.
 */
package com.sonyericsson.mediaproxy.player;

public interface IAbsMetrics {

    interface OnMetricsEventListener {
        void onMetricsEvent(AbsMetricsDataInfo metricsDataInfo);
    }

    void setOnMetricsEventListener(OnMetricsEventListener listener);

    long getMetricsDataSendDelayedTime();

    AbsMetricsDataInfo getMetricsData();
}
