/*
 * Creates a directory along with any missing parents and reports the outcome as a VUError.
 */
package com.sonyericsson.video.vuplugin.coreservice.downloader;

import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.device.Storage;

import java.io.File;

class FolderMaker {

    private FolderMaker() {
    }

    /**
     * Succeeds when the path already is a directory or mkdirs works. An existing plain file gives
     * ERROR_OVERWRITE, a failed mkdirs gives ERROR_UNKNOWN_WHILE_DOWNLOAD, and a SecurityException
     * gives ERROR_UNKNOWN.
     */
    static VUError make(String path, Storage.StorageType storageType) {
        VUError result = VUError.SUCCESS;
        try {
            File file = new File(path);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Logger.w("Cannot make directory");
                    result = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
                }
            } else if (!file.isDirectory()) {
                //path is filename
                Logger.w(path + " is not directory");
                result = VUError.ERROR_OVERWRITE;
            }
        } catch (SecurityException e) {
            Logger.e("SecurityException occurred: ", e);
            result = VUError.ERROR_UNKNOWN;
        }
        return result;
    }
}
