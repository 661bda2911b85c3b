package com.sonyericsson.video.database;

/**
 * Interface for managing MediaStoreData.
 */
public interface IMediaStoreDataManager {

    /**
     * Asyncronously gets MediaStoreData for the current uri.
     * Will notify the listener on MediaStoreDataPrepared events when data is prepared.
     */
    void prepareMediaStoreDataAsync();

    /**
     * Set the MediaStoreData for the current Uri.
     */
    void setMediaStoreDataAsync();

    /**
     * Set the current listener
     * @param listener The listener for MediaStore events. Use null to remove.
     */
    void setDataManagerListener(IMediaStoreDataManagerListener listener);
}
