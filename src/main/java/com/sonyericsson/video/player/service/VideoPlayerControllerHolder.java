package com.sonyericsson.video.player.service;

import android.os.RemoteException;

/**
 * Holder class of VideoPlayerController and its listener.
 *
 */
class VideoPlayerControllerHolder {
    private VideoPlayerControllerListener mPlayerControllerListener;
    private VideoPlayerController mVideoPlayerController;

    /**
     * A constructor of VideoPlayerControllerHolder
     *
     * @param listener it should be set in receiving VideoPlayerController
     */
    VideoPlayerControllerHolder(VideoPlayerControllerListener listener) {
        mPlayerControllerListener = listener;
    }

    /**
     * @return player controller
     */
    VideoPlayerController getPlayerController() {
        return mVideoPlayerController;
    }

    VideoPlayerControllerListener getPlayerControllerListener() {
        return mPlayerControllerListener;
    }

    /**
     * @param controller player controller, or null to remove the current one
     */
    void setPlayerController(VideoPlayerController controller) {
        // A non-null controller replaces the current one after the listener is removed from the
        // current one; the null path only removes the listener.
        if (controller != null) {
            if (mVideoPlayerController != null) {
                try {
                    mVideoPlayerController.removeListener(mPlayerControllerListener);
                } catch (RemoteException ex) {
                    // do nothing
                }
            }
            mVideoPlayerController = controller;
            try {
                // If adding the listener fails, the controller is still kept.
                mVideoPlayerController.addListener(mPlayerControllerListener);
            } catch (RemoteException ex) {
                // do nothing
            }
        } else {
            if (mVideoPlayerController != null) {
                try {
                    mVideoPlayerController.removeListener(mPlayerControllerListener);
                } catch (RemoteException ex) {
                    // do nothing
                }
            }
            // Cleared even when removing the listener failed.
            mVideoPlayerController = null;
        }
    }
}
