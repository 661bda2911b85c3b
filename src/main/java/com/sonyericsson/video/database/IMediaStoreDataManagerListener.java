package com.sonyericsson.video.database;

/**
 * Listens for events from the MediaStoreDataManager.
 */
public interface IMediaStoreDataManagerListener {

    /**
     * Notifies when MediaStoreData is prepared
     * @param data The data that were prepared
     */
    void onMediaStoreDataPrepared(MediaStoreData data);

    /**
     * Notifies when data has been set to MediaStore
     * @param isSuccessful true if everything went fine, false otherwise
     */
    void onMediaStoreDataSet(boolean isSuccessful);
}
