/*
 * Queued task that looks up the DownloadInfo for one content id and delivers it to a callback
 * through the given handler.
 */
package com.sonyericsson.video.vu;

import android.os.Handler;

/* package */final class GetDownloadInfoTask extends VUBaseTask {

    private final Handler mCallbackHandler;

    private final String mContentId;

    private final VUServiceClient.OnGetDownloadInfoCallback mCallback;

    GetDownloadInfoTask(Handler callbackHandler, String contentId,
            VUServiceClient.OnGetDownloadInfoCallback callback) {
        if (callbackHandler == null
                || contentId == null
                || callback == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        mCallbackHandler = callbackHandler;
        mContentId = contentId;
        mCallback = callback;
    }

    @Override
    void run(VUServiceHolder serviceHolder, AccountManager acManager, DownloadManager dlManager) {
        // Declared final so the posted runnable can capture it. It is null with no manager;
        // otherwise it holds whatever getDownloadInfo returns, including for an unknown id.
        final DownloadInfo info;
        if (dlManager != null) {
            info = dlManager.getDownloadInfo(mContentId);
        } else {
            info = null;
        }

        // Posted in every case, so the callback runs once per run, on the handler's thread.
        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                mCallback.onGetDownloadInfo(info);
            }
        });
    }

}
