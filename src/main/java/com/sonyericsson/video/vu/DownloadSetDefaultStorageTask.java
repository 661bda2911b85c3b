/*
 * Queued task that passes a storage value to DownloadManager.setDefaultStorage when run, and does
 * nothing if no manager is given.
 */
package com.sonyericsson.video.vu;

/* package */final class DownloadSetDefaultStorageTask extends VUBaseTask {

    private final int mStorage;

    DownloadSetDefaultStorageTask(int storage) {
        mStorage = storage;
    }

    @Override
    void run(VUServiceHolder serviceHolder, AccountManager acManager, DownloadManager dlManager) {
        if (dlManager != null) {
            dlManager.setDefaultStorage(mStorage);
        }
    }

}
