package com.sonyericsson.video.vuplugin.coreservice;

/**
 * Cancel and pause state of one running task, set from other threads.
 */
public class TaskStatus {

    private volatile boolean mCancelled;
    private volatile boolean mPaused;

    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void cancel() {
        mCancelled = true;
    }

    public void pause() {
        mPaused = true;
    }
}
