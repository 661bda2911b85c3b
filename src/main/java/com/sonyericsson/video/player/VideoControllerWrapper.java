/*
 * Holds at most one VideoPlayerController and turns every call into a no-op while none is set. A
 * new controller replaces and releases the old one. release clears the reference and the flag, so
 * calling it again does nothing.
 */
package com.sonyericsson.video.player;

import com.sonyericsson.video.player.controller.VideoPlayerController;

/**
 * Null wrapper for VideoController.
 */
final class VideoControllerWrapper {

    private VideoPlayerController mVideoPlayerController;
    /**
     * Starts true, so every forwarding method does nothing until a controller is set.
     */
    private boolean mIsReleased = true;

    VideoControllerWrapper() {

    }

    void seekTo(int msec) {
        if (!mIsReleased) {
            mVideoPlayerController.seekTo(msec);
        }
    }

    void setVideoPlayerController(VideoPlayerController videoController) {
        if (videoController == null) {
            throw new IllegalArgumentException("VideoController can not be null");
        }
        // The existing controller is released before the new one takes its place.
        if (!mIsReleased) {
            release();
        }
        mVideoPlayerController = videoController;
        mIsReleased = false;
    }

    void pause() {
        if (!mIsReleased) {
            mVideoPlayerController.pause();
        }
    }

    void release() {
        if (!mIsReleased) {
            mVideoPlayerController.release();
            mVideoPlayerController = null;
            mIsReleased = true;
        }
    }

    void togglePlayPause() {
        if (!mIsReleased) {
            mVideoPlayerController.togglePlayPause();
        }
    }

    void play() {
        if (!mIsReleased) {
            mVideoPlayerController.play();
        }
    }

    boolean isReleased() {
        return mIsReleased;
    }

    boolean isPlaying() {
        // Reports not playing whenever no controller is held, rather than dereferencing the null
        // field.
        return (!mIsReleased) ? mVideoPlayerController.isPlaying() : false;
    }
}
