package com.sonyericsson.video.player;

/**
 * Listener called back after the first play check has finished.
 */
public interface IFirstPlayCheckListener {
    /**
     * The callback is called after the first play check has finished.
     * @param isFirstPlay If true, the current playback is the first playback.
     */
    void onFirstPlayChecked(boolean isFirstPlay);
}
