package com.sonyericsson.video.common;

/**
 * Interface definition for a callback to be invoked when the back method is called.
 */
public interface Backable {
    /**
     * Called when the back method is called from the outside.
     * @return Returns true if you handled back instead of system, false if you didn't.
     */
    boolean back();
}
