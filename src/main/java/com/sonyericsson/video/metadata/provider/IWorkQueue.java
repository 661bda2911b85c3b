package com.sonyericsson.video.metadata.provider;

import com.sonyericsson.video.metadata.common.WorkMetadata;

/**
 * Interface for processing work.
 */
public interface IWorkQueue {
    /**
     * Adds a work into the download queue.
     *
     * @param work The video to be handled.
     * @param prioritize Determines whether this resource should be processed immediately or not.
     */
    void putWorkInDownloadQueue(WorkMetadata work, boolean prioritize);
}
