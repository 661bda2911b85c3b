/*
 * Queued task that reads all download info from the DownloadManager and hands the map to a
 * callback on the given handler's thread.
 */
package com.sonyericsson.video.vu;

import android.os.Handler;

import java.util.Map;

/* package */final class GetAllDownloadInfoTask extends VUBaseTask {

    private final Handler mCallbackHandler;

    private final VUServiceClient.OnGetAllDownloadInfoCallback mCallback;

    /**
     * Stays null when no manager is given, and the callback then receives null.
     */
    private Map<String, DownloadInfo> mMap;

    GetAllDownloadInfoTask(Handler callbackHandler,
            VUServiceClient.OnGetAllDownloadInfoCallback callback) {
        if (callbackHandler == null || callback == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        mCallbackHandler = callbackHandler;
        mCallback = callback;
    }

    @Override
    void run(VUServiceHolder serviceHolder, AccountManager acManager, DownloadManager dlManager) {
        if (dlManager != null) {
            mMap = dlManager.getAllDownloadInfo();
        }

        // Posted even without a manager, so the caller gets exactly one answer per run.
        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                mCallback.onGetAllDownloadInfo(mMap);
            }
        });
    }

}
