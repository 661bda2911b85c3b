/*
 * Queued task that passes a storage-selectable flag to DownloadManager.setIsStorageSelectable when
 * run; with a null manager the call is skipped.
 */
package com.sonyericsson.video.vu;

/* package */final class DownloadSetStorageSelectableTask extends VUBaseTask {

    private final boolean mIsSelectable;

    DownloadSetStorageSelectableTask(boolean isSelectable) {
        mIsSelectable = isSelectable;
    }

    @Override
    void run(VUServiceHolder serviceHolder, AccountManager acManager, DownloadManager dlManager) {
        if (dlManager != null) {
            dlManager.setIsStorageSelectable(mIsSelectable);
        }
    }

}
