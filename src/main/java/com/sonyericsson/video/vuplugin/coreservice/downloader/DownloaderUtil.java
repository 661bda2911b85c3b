package com.sonyericsson.video.vuplugin.coreservice.downloader;

import com.sonyericsson.video.vuplugin.device.Storage;
import com.sonyericsson.video.vuplugin.device.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloaderUtil {

    /**
     * This function obtains a video folder(directory) path under specified
     * storage path.
     *
     * @param storagePath Storage path
     * @return VIDEO folder path
     */
    public static String getVideoDirectoryPath(String storagePath) {
        // Returns the first child named VIDEO in any letter case, file or directory. Returns null
        // when there is none or the storage path cannot be listed.
        File dir = new File(storagePath);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().equalsIgnoreCase("VIDEO")) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * Obtains a license folder(directory) path under specified storage path.
     *
     * @param storagePath Storage path
     * @return LICENSE folder path
     */
    public static String getLicenseDirectoryPath(String storagePath) {
        File dir = new File(storagePath);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // An existing LICENSE entry is returned with its own casing. Otherwise the path it
                // would have under MLN_ROOT is returned even though it does not exist. Null means
                // there is no MLN_ROOT entry.
                if (file.getName().equalsIgnoreCase("MLN_ROOT")) {
                    File[] licFiles = file.listFiles();
                    if (licFiles != null) {
                        for (File licFile : licFiles) {
                            if (licFile.getName().equalsIgnoreCase("LICENSE")) {
                                return licFile.getAbsolutePath();
                            }
                        }
                        return file.getAbsolutePath() + File.separator + "LICENSE";
                    } else {
                        return file.getAbsolutePath() + File.separator + "LICENSE";
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns list of availble storage
     *
     * @return List of storage. Will get blank list if storages are not avairble
     */
    public static List<Storage> getAvailableStorage(StorageUtil util) {
        // Internal storage is listed whenever it is present. The card is left out only when
        // unmounted or read-only, so any other state is listed.
        List<Storage> list = new ArrayList<Storage>();
        Storage storage = util.getStorage(Storage.StorageType.INTERNAL);
        if(null != storage) {
            list.add(storage);
        }
        storage = util.getStorage(Storage.StorageType.EXTERNAL_CARD);
        if (null != storage
                && storage.getStorageState() != Storage.StorageState.UNMOUNTED
                && storage.getStorageState() != Storage.StorageState.MOUNTED_READ_ONLY) {
            list.add(storage);
        }
        return list;
    }
}
