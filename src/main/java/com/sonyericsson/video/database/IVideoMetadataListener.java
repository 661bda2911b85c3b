package com.sonyericsson.video.database;

import com.sonyericsson.video.metadata.common.VideoMetadata;

/**
 * Interface for communications with VideoMetadata
 */
public interface IVideoMetadataListener {

    /**
     * Called once VideoMetadata is created
     *
     * @param data {@link VideoMetadata}
     */
    void onVideoMetadataCreated(VideoMetadata data);

    /**
     * Called once VideoMetadata is set
     *
     * @param isSuccessful true if successful, otherwise false
     */
    void onVideoMetadataSet(boolean isSuccessful);
}
