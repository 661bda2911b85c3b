package com.sonyericsson.video.common;

/**
 * Interface for listening to the completion of all input items.
 */
public interface OnCompletionListener {

    /**
     * Called when completed.
     *
     * @param task {@link Cancellable} task.
     */
    void onCompletion(Cancellable task);
}
