package com.sonyericsson.video.common;

/**
 * Interface used by fragments to communicate with the activity.
 */
public interface IVideoActivity {

    /**
     * Closes the player window.
     */
    void closePlayer();

}
