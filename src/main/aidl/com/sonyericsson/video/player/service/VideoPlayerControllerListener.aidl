package com.sonyericsson.video.player.service;

import android.os.Bundle;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;
import com.sonyericsson.video.metadata.common.StreamMetadata;
import com.sonyericsson.video.metadata.common.VideoMetadata;

oneway interface VideoPlayerControllerListener {
    void onLoadingVideo();
    void onPlaybackReady(in VideoMetadata videoMetadata, boolean hasSubtitle,
            boolean hasClosedCaption, int audioSessionId, int duration);
    void onPlaybackStarted();
    void onPlaybackPaused();
    void onProgressUpdated(int currentPlayHead);
    void onBuffering();
    void onPlaybackError(in Bundle extras);
    void onVideoSizeChanged(int width, int height);
    void onDurationChange(int duration);
    void onPlaybackFinished();
    void onPlayableRangeUpdated(int position);
    void onRequestStreamMetadataCompleted(in StreamMetadata streamMetadata);
    void onDownloadLicense(int what);
    void onRelease();
    void onTrackChangeStarted();
    void onTrackChanged(in VideoMetadata metadata);
    void onStartWinding(float playRate, boolean forward);
    void onStopWinding();
    void onWinding();
    void onMetadataUpdated(in VideoMetadata metadata);
    void onInfo(int what, int extra);
    void onRequestVideoSize(int vWidth, int vHeight);
    void onStopSeek(int position);
    void onRequestChannelInfoCompleted(in List<ChannelInfoMetadata> channelInfoMetadata);
    void onChannelSwitchStarted();
    void onChannelSwitched(in VideoMetadata metadata);
    void onAlert(in Bundle extras);
    void onChapterSkipped(int currentChapterNum);
    void onFlashCompleted(int msec, boolean fastforward);
    void onMediaPlaybackControlAction(int mediaPlaybackControl);
}
