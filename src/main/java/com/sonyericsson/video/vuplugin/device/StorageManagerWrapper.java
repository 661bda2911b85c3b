/*
 * Turns the platform storage volume list into Storage objects. For each volume it copies the path,
 * description and removability into a Storage.Builder, asks StorageManagerExt for the volume type
 * and maps it onto Storage.StorageType. It then keeps only the storages that pass isValid. A null
 * context or a null volume array yields an empty list rather than null, so callers can iterate the
 * result directly.
 */
package com.sonyericsson.video.vuplugin.device;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.sonyericsson.video.vuplugin.Logger;
import com.velnenor.android.os.storage.StorageManagerExt;
import com.velnenor.android.os.storage.StorageManagerExt.StorageType;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * @hide
 */
class StorageManagerWrapper {

    private final Context mContext;

    public StorageManagerWrapper(Context context) {
        mContext = context;
    }

    public List<Storage> getVolumeList() {
        List<Storage> storageList;
        if (mContext == null) {
            storageList = new ArrayList<Storage>();
        } else {
            storageList = new ArrayList<Storage>();

            // Get StorageManager to get storage state
            StorageManager storageManager = (StorageManager)mContext.getSystemService(
                    Context.STORAGE_SERVICE);

            // Get volume list
            StorageVolume[] volumeList = storageManager.getVolumeList();

            if (volumeList != null) {
                for (int i = 0; i < volumeList.length; i++) {
                    StorageVolume volume = volumeList[i];

                    // Initialize storage list
                    Storage.Builder builder = new Storage.Builder();
                    // setStoragePath also marks the storage primary when the path equals the
                    // external storage directory's absolute path.
                    builder.setStoragePath(volume.getPath());
                    builder.setDescription(volume.getDescription(mContext));
                    builder.setRemovable(volume.isRemovable());

                    // Set the type of the volumes
                    try {
                        // If this lookup throws FileNotFoundException, the volume is still built,
                        // keeping the builder's default type UNKNOWN.
                        StorageType type = new StorageManagerExt(mContext)
                                .getVolumeType(volume.getPath());
                        builder.setStorageType(convertHiddenStorageTypeToOriginal(type));
                    } catch (FileNotFoundException e) {
                        Logger.w(this.getClass().getSimpleName()
                                + " Getting mount point failed." + e.getMessage());
                    }
                    Storage storage = builder.build();
                    // isValid rejects a null or empty path, so such volumes are logged and left
                    // out of the list.
                    if (storage.isValid()) {
                        storageList.add(storage);
                    } else {
                        Logger.w(this.getClass().getSimpleName()
                                + " Cannot get collect storage info");
                    }
                }
            }
        }
        return storageList;
    }

    /**
     * Maps the extension's type onto the local enum by identity. Any other value, including null,
     * becomes UNKNOWN.
     */
    private Storage.StorageType convertHiddenStorageTypeToOriginal(StorageType type) {
        Storage.StorageType originalType = Storage.StorageType.UNKNOWN;

        if (type == StorageType.INTERNAL) {
            originalType = Storage.StorageType.INTERNAL;
        } else if (type == StorageType.EXTERNAL_CARD) {
            originalType = Storage.StorageType.EXTERNAL_CARD;
        } else if (type == StorageType.EXTERNAL_USB) {
            originalType = Storage.StorageType.EXTERNAL_USB;
        }

        return originalType;
    }
}
