/*
 * Wraps a prepare request so it can be queued and run later against a DownloadManager. The
 * constructor fixes the arguments, and run forwards them to either the full or the short prepare
 * overload.
 */
package com.sonyericsson.video.vu;

import android.text.TextUtils;

/* package */final class DownloadPrepareTask extends VUBaseTask {

    private final String mContentId;

    private final String mTitle;

    private final String mContentUrl;

    private final String mFileId;

    private final long mSize;

    private final DownloadManager.OnPreparedListener mPrepareListener;

    /**
     * Rejects a null content id, title or listener when the task is built, so the failure shows up
     * at construction rather than at run time; content URL and file id may be null.
     */
    DownloadPrepareTask(String contentId, String title, String contentUrl, String fileId,
            long size, DownloadManager.OnPreparedListener listener) {
        if (contentId == null
                || title == null
                || listener == null) {
            throw new IllegalArgumentException(
                    "Parameters should not be null.");
        }
        mContentId = contentId;
        mTitle = title;
        mContentUrl = contentUrl;
        mFileId = fileId;
        mSize = size;
        mPrepareListener = listener;
    }

    @Override
    void run(VUServiceHolder serviceHolder, AccountManager acManager, DownloadManager dlManager) {
        // With no manager the task does nothing, and the listener is never called.
        if (dlManager != null) {
            // The six-argument overload needs both URL and file id non-empty; if either is null or
            // empty (say, a URL with an empty file id), the three-argument prepare is used and the
            // size is dropped.
            if(!TextUtils.isEmpty(mContentUrl) && !TextUtils.isEmpty(mFileId)){
                dlManager.prepare(mContentId, mTitle, mContentUrl, mFileId, mSize, mPrepareListener);
            } else {
                dlManager.prepare(mContentId, mTitle, mPrepareListener);
            }
        }
    }

}
