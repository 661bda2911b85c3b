/*
 * Holds one download's identifiers and resolves the root path of its chosen storage type once, at
 * build time. The temp, content and licence paths are then derived from that root, the file id and
 * the fixed folder and extension constants. The Builder does the storage lookup, so an instance is
 * complete as soon as it exists and none of its fields change afterwards.
 */
package com.sonyericsson.video.vuplugin.coreservice;

import android.content.Context;

import com.sonyericsson.video.vuplugin.device.Storage;
import com.sonyericsson.video.vuplugin.device.StorageUtil;

import java.io.File;

/**
 * One content to download and where its file and licence go on the chosen storage.
 */
public class VUDownloadContentInfo {

    /**
     * Path pieces joined by getPath: the temp and content files share the video folder and differ
     * only by extension, while the licence goes under its own nested folder.
     */
    private static final String VIDEO_FOLDER = "VIDEO";
    private static final String LICENSE_FOLDER = "MLN_ROOT" + File.separator + "LICENSE";
    private static final String TEMP_EXTENSION = ".mnvtmp";
    private static final String CONTENT_EXTENSION = ".mnv";
    private static final String LICENSE_EXTENSION = ".MNL";

    /**
     * Builds a VUDownloadContentInfo.
     */
    public static class Builder {
        private final VUDownloadContentInfo mInfo;

        public Builder(Context context, String contentId, String title, String url,
                String fileId, Storage.StorageType storageType) {
            // The storage for storageType is looked up only here; when none is found the stored
            // root stays null, which getStoragePath then returns.
            Storage storage = new StorageUtil(context).getStorage(storageType);
            mInfo = new VUDownloadContentInfo(contentId, title, url, fileId, storageType,
                    storage == null ? null : storage.getStoragePath());
        }

        /**
         * Returns the instance made in the constructor, so every call hands out the same object.
         */
        public VUDownloadContentInfo build() {
            return mInfo;
        }
    }

    private final String mContentId;
    private final String mTitle;
    private final String mUrl;
    private final String mFileId;
    private final Storage.StorageType mStorageType;
    private final String mStoragePath;

    private VUDownloadContentInfo(String contentId, String title, String url, String fileId,
            Storage.StorageType storageType, String storagePath) {
        mContentId = contentId;
        mTitle = title;
        mUrl = url;
        mFileId = fileId;
        mStorageType = storageType;
        mStoragePath = storagePath;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getFileId() {
        return mFileId;
    }

    public Storage.StorageType getStorageType() {
        return mStorageType;
    }

    /**
     * @return the root of the chosen storage, or null when that storage is missing.
     */
    public String getStoragePath() {
        return mStoragePath;
    }

    /**
     * @return the file written while downloading.
     */
    public String getTempPath() {
        return getPath(VIDEO_FOLDER, TEMP_EXTENSION);
    }

    /**
     * @return the file once the download has completed.
     */
    public String getContentPath() {
        return getPath(VIDEO_FOLDER, CONTENT_EXTENSION);
    }

    public String getLicensePath() {
        return getPath(LICENSE_FOLDER, LICENSE_EXTENSION);
    }

    /**
     * Joins root, folder and file id with the platform separator, then appends the extension. For
     * example, root /storage/card and file id 42 give /storage/card/VIDEO/42.mnv for
     * getContentPath. A null root or file id is concatenated as the text null, so the result is
     * never null.
     */
    private String getPath(String folder, String extension) {
        return mStoragePath + File.separator + folder + File.separator + mFileId + extension;
    }
}
