package com.sonyericsson.video.metadata.provider;

import com.sonyericsson.video.metadata.common.Metadata;

/**
 * Interface dealing with the metadata download queue.
 */
public interface IMetadataDownloadQueue {

    /**
     * Puts an metadata into the download queue.
     *
     * @param metadata The metadata containing data about the file.
     * @param addFirst If true, adds to the front of the queue.
     */
    void putMetadataInDownloadQueue(final Metadata metadata, boolean addFirst);

    /**
     * Puts an metadata into the versioning update download queue.
     *
     * @param metadata The metadata containing data about the file.
     */
    void putVUMetadataInDownloadQueue(Metadata metadata);
}
