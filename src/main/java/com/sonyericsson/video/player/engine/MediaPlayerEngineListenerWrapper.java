/*
 * Implements the IMediaPlayerEngineListener callbacks with empty bodies, so a subclass overrides
 * only the events it needs and the other state, size, timing, info and error notifications are
 * ignored.
 */
package com.sonyericsson.video.player.engine;

/**
 * Empty implementation of {@link IMediaPlayerEngineListener}.
 */
public class MediaPlayerEngineListenerWrapper implements IMediaPlayerEngineListener {

    @Override
    public void onStateChanged(int stateType) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onDurationChanged(int msec) {
    }

    @Override
    public void onPositionChanged(int msec) {
    }

    @Override
    public void onPlayableRangeUpdated(int percent) {
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onError(int what, int extra) {
    }
}
