package com.sonyericsson.video.common;

/**
 * Makes the current operation cancellable.
 */

public interface Cancellable {

    /**
     * Cancels the current operation.
     */
    void cancel();
}
