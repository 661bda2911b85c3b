package com.sonyericsson.video.player;

import android.os.Bundle;

/**
 * An interface for a preprocess task.
 */
public interface IPreProcessTask {

    /**
     * The task is given the callback it uses to report back to PreProcessTaskManager.
     */
    public void preProcess(PreProcessTaskManager.PreProcessTaskCallback callback);

    public void cancel();

    public void saveState(Bundle outState);
}
