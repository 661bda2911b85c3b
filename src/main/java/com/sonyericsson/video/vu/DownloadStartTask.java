/*
 * Queued task that starts a download: the constructor captures content id, title, URL, file id and
 * storage, and run passes them unchanged to DownloadManager.start.
 */
package com.sonyericsson.video.vu;

/* package */final class DownloadStartTask extends VUBaseTask {

    private final String mContentId;

    private final String mTitle;

    private final String mContentUrl;

    private final String mFileId;

    private final int mStorage;

    /**
     * All four strings must be non-null, unlike the prepare task where URL and file id are
     * optional; storage is not checked.
     */
    DownloadStartTask(String contentId, String title, String contentUrl, String fileId,
            int storage) {
        if (contentId == null
                || title == null
                || contentUrl == null
                || fileId == null) {
            throw new IllegalArgumentException(
                    "Parameters should not be null.");
        }
        mContentId = contentId;
        mTitle = title;
        mContentUrl = contentUrl;
        mFileId = fileId;
        mStorage = storage;
    }

    @Override
    void run(VUServiceHolder serviceHolder, AccountManager acManager, DownloadManager dlManager) {
        // Without a manager the start request is dropped with no error.
        if (dlManager != null) {
            dlManager.start(mContentId, mTitle, mContentUrl, mFileId, mStorage);
        }
    }

}
