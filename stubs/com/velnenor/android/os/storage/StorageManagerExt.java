// Stand-in for the vendor extension of the platform StorageManager (volume type and path by
// type), answered from the platform's public storage volumes: the primary volume is INTERNAL,
// another removable one EXTERNAL_CARD (USB volumes can't be told apart through public API).
package com.velnenor.android.os.storage;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageManagerExt {

    public enum StorageType {
        INTERNAL,
        EXTERNAL_CARD,
        EXTERNAL_USB
    }

    private final StorageManager mStorageManager;

    public StorageManagerExt(Context context) {
        mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }

    public StorageType getVolumeType(String path) throws FileNotFoundException {
        for (StorageVolume volume : mStorageManager.getStorageVolumes()) {
            File dir = volume.getDirectory();
            if (dir != null && dir.getPath().equals(path)) {
                return typeOf(volume);
            }
        }
        throw new FileNotFoundException("no volume at " + path);
    }

    public String getVolumePath(StorageType type) throws FileNotFoundException {
        for (StorageVolume volume : mStorageManager.getStorageVolumes()) {
            File dir = volume.getDirectory();
            if (dir != null && typeOf(volume) == type) {
                return dir.getPath();
            }
        }
        throw new FileNotFoundException("no volume of type " + type);
    }

    private static StorageType typeOf(StorageVolume volume) {
        return volume.isPrimary() && !volume.isRemovable() ? StorageType.INTERNAL
                : StorageType.EXTERNAL_CARD;
    }
}
