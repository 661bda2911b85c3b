/*
 * Implements every callback of VideoPlayerControllerListener with an empty body, so a subclass
 * overrides only the events it needs and inherits no-ops for the rest. An instance can be
 * registered through VideoPlayerControllerListenerNotifier.addListener, which then calls the
 * matching callback on each listener in its snapshot of the list. The empty bodies here never
 * throw, even where the signature declares RemoteException. If an override throws RemoteException,
 * the notifier logs it and leaves its loop, so listeners later in the list miss that one event
 * while earlier ones have already received it.
 */
package com.sonyericsson.video.player.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;
import com.sonyericsson.video.metadata.common.StreamMetadata;
import com.sonyericsson.video.metadata.common.VideoMetadata;

import java.util.List;

/**
 * Empty implementation of VideoPlayerControllerListener, the interface definition
 * for a callback when a notify has arrived to controller from service.
 */
public class VideoPlayerControllerListenerWrapper implements VideoPlayerControllerListener {

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.video.player.service.VideoPlayerControllerListener#asBinder()
     */
    @Override
    public IBinder asBinder() {
        // Returns null, so no Binder object stands behind this listener and its callbacks can only
        // be reached as direct Java calls on the instance. Any code that asks for its binder, for
        // example to key on it or hand it to another process, gets null and must cope with that.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.video.player.service.VideoPlayerControllerListener#
     *     onLoadingVideo()
     */
    @Override
    public void onLoadingVideo() {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#onPlaybackReady
     * (com.sonyericsson.video.metadata.common.VideoMetadata, boolean, boolean, int, int)
     */
    @Override
    public void onPlaybackReady(final VideoMetadata videoMetadata,
            final boolean hasSubtitle, final boolean hasClosedCaption,
            final int audioSessionId, final int duration) {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#onPlaybackStarted()
     */
    @Override
    public void onPlaybackStarted() {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#onPlaybackPaused()
     */
    @Override
    public void onPlaybackPaused() {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#onProgressUpdated(int)
     */
    @Override
    public void onProgressUpdated(final int currentPlayHead) {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#onBuffering()
     */
    @Override
    public void onBuffering() {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#onPlaybackError(Bundle)
     */
    @Override
    public void onPlaybackError(final Bundle extras) {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#onVideoSizeChanged(int,
     * int)
     */
    @Override
    public void onVideoSizeChanged(final int width, final int height) {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#
     *     onDurationChange(int)
     */
    @Override
    public void onDurationChange(final int duration) {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#
     * onPlaybackFinished()
     */
    @Override
    public void onPlaybackFinished() {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#
     * onPlayableRangeUpdated(int)
     */
    @Override
    public void onPlayableRangeUpdated(final int position) {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#
     * onRequestStreamMetadataCompleted(com.sonyericsson.video.metadata.common.StreamMetadata)
     */
    @Override
    public void onRequestStreamMetadataCompleted(final StreamMetadata streamMetadata) {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#
     * onDownloadLicense(int)
     */
    @Override
    public void onDownloadLicense(final int what) {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#onRelease()
     */
    @Override
    public void onRelease() {
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.video.player.service.VideoPlayerControllerListener#
     *     onTrackChangeStarted()
     */
    @Override
    public void onTrackChangeStarted() {
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.video.player.service.VideoPlayerControllerListener#
     *     onTrackChanged(com.sonyericsson.video.metadata.common.VideoMetadata)
     */
    @Override
    public void onTrackChanged(final VideoMetadata metadata) {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#onStartWinding(float,
     * boolean)
     */
    @Override
    public void onStartWinding(final float playRate, final boolean forward) {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#
     * onStopWinding()
     */
    @Override
    public void onStopWinding() {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#onWinding()
     */
    @Override
    public void onWinding() {
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.video.player.service.VideoPlayerControllerListener#
     *     onMetadataUpdated(com.sonyericsson.video.metadata.common.VideoMetadata)
     */
    @Override
    public void onMetadataUpdated(final VideoMetadata metadata) {
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.video.player.service.VideoPlayerControllerListener#
     *     onInfo(int, int)
     */
    @Override
    public void onInfo(final int what, final int extra) {
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.video.player.service.VideoPlayerControllerListener#
     *     onRequestVideoSize(int, int)
     */
    @Override
    public void onRequestVideoSize(final int vWidth, final int vHeight) {
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.video.player.service.VideoPlayerControllerListener#
     *     onStopSeek(int)
     */
    @Override
    public void onStopSeek(final int position) {
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.video.player.service.VideoPlayerControllerListener#
     *     onRequestChannelInfoCompleted(java.util.List)
     */
    @Override
    public void onRequestChannelInfoCompleted(
            final List<ChannelInfoMetadata> channelInfoMetadata) {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#onChannelSwitchStarted()
     */
    @Override
    public void onChannelSwitchStarted() throws RemoteException {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#onChannelSwitched
     *     (com.sonyericsson.video.metadata.common.VideoMetadata)
     */
    @Override
    public void onChannelSwitched(final VideoMetadata metadata) throws RemoteException {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#onAlert(Bundle)
     */
    @Override
    public void onAlert(final Bundle extras) {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sonyericsson.video.player.service.VideoPlayerControllerListener#onChapterSkipped(int)
     */
    @Override
    public void onChapterSkipped(final int currentChapterNum) {
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.video.player.service.VideoPlayerControllerListener#onFlashCompleted(int, boolean)
     */
    @Override
    public void onFlashCompleted(final int msec, final boolean fastforward)
            throws RemoteException {

    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.video.player.service.VideoPlayerControllerListener#
     * onMediaPlaybackControlAction(int)
     */
    @Override
    public void onMediaPlaybackControlAction(final int mediaPlaybackControl)
            throws RemoteException {

    }
}
