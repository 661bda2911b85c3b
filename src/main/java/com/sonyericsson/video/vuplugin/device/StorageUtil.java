package com.sonyericsson.video.vuplugin.device;

import android.content.Context;

import com.sonyericsson.video.vuplugin.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to preload File system information.
 * <p>
 * Contains the Mass Storage related information.<br/>
 * </p>
 */
public class StorageUtil {

    /**
     * Loaded lazily and cached. It is reloaded only while empty, so paths and types are not
     * refreshed after a non-empty load.
     */
    private List<Storage> mStorageList = new ArrayList<Storage>();
    private final Context mContext;

    public StorageUtil(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("args cannot be null");
        }
        mContext = context;
    }

    /**
     * Get the list of Storage information mount on the device.
     *
     * @return the all of Storage information.
     */
    public synchronized List<Storage> getSupportedStorageList() {
        initializeIfNeeded(mContext);
        // Returns the cached list instance itself, not a copy.
        return mStorageList;
    }

    /**
     * Get Storage information based on the storage type.
     *
     * @param type type of the storage to get
     * @return the Storage information mounted to the device with the specified storage type,
     *         otherwise null
     */
    public synchronized Storage getStorage(Storage.StorageType type) {
        // Prepare for storage list
        initializeIfNeeded(mContext);

        Storage ret = null;
        // When several volumes share a type, the first one listed wins. Returns null if none
        // match.
        for (int i = 0; i < mStorageList.size(); i++) {
            if (type == mStorageList.get(i).getStorageType()) {
                ret = mStorageList.get(i);
                break;
            }
        }
        return ret;
    }

    /**
     * Get the storage type
     *
     * @param storagePath storage path
     * @return the storage type
     */
    public synchronized Storage.StorageType getStorageType(String storagePath) {
        if (storagePath == null) {
            throw new IllegalArgumentException("storagePath cannot be null");
        }
        // Prepare for storage list
        initializeIfNeeded(mContext);

        // Returns UNKNOWN when no storage path equals storagePath exactly.
        Storage.StorageType ret = Storage.StorageType.UNKNOWN;
        for (int i = 0; i < mStorageList.size(); i++) {
            if (storagePath.equals(mStorageList.get(i).getStoragePath())) {
                ret = mStorageList.get(i).getStorageType();
                break;
            }
        }
        return ret;
    }

    /**
     * Initialize storage information.
     *
     * @param context
     */
    private void initializeIfNeeded(Context context) {
        // An empty result means StorageManager is queried again on the next call.
        if (mStorageList.isEmpty()) {
            /*
             * Get the all data of Storage and Set to list of Storage.
             */
            StorageManagerWrapper storageManagerWrapper = new StorageManagerWrapper(context);
            mStorageList = storageManagerWrapper.getVolumeList();
        }
    }

    /**
     * Does not trigger loading, so only what is already cached is logged. The size getters read
     * the filesystem.
     */
    private void dumpAll(Context aContext) {
        synchronized (this) {
            for (Storage s : mStorageList) {
                Logger.d("----------------------------------------");
                Logger.d("StoragePath : " + s.getStoragePath());
                Logger.d("StorageDescription : " + s.getStorageDescription());
                Logger.d("StorageState : " + s.getStorageState());
                Logger.d("StorageType : " + s.getStorageType());
                Logger.d("isPrimary : " + s.isPrimary());
                Logger.d("isRemovable : " + s.isRemovable());
                Logger.d("TotalStorageSize : " + s.getTotalStorageSize());
                Logger.d("AvailableStorageSize : " + s.getAvailableStorageSize());
                Logger.d("----------------------------------------");
            }
        }
    }
}
