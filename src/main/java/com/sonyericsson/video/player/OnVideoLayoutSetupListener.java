package com.sonyericsson.video.player;

/**
 * A listener to listen on the VideoLayoutController.
 */
public interface OnVideoLayoutSetupListener {
    /**
     * Called when layout of video has changed.
     * @param videoLayoutWidth new width of the video.
     * @param videoLayoutHeight new height of the video.
     * @param fullscreen true if the video is displayed on full screen, false otherwise.
     */
    void onVideoLayoutSetup(final int videoLayoutWidth, final int videoLayoutHeight,
            boolean fullscreen);
}
