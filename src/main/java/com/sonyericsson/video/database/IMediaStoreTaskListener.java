package com.sonyericsson.video.database;

/**
 * Main interface for notifying MediaStoreTasks results.
 */
public interface IMediaStoreTaskListener {

    /**
     * Called when a task has finished
     * @param taskResult Result of the done task
     */
    void onTaskDone(MediaStoreData taskResult);

    /**
     * Called when a task has finished
     * @param isSuccessful true if result is OK, false otherwise
     */
    void onTaskDone(boolean isSuccessful);
}
