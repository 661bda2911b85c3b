package com.sonyericsson.video.dlna;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

/**
 * AsyncTask to cancel DTCP-IP download.
 */
class DtcpIpCancelDownloadTask extends AsyncTask<Void,Void,Void> {

    private final Activity mActivity;
    private final String mBdrUri;
    private final boolean mFinishFragment;

    /**
     * Creates a new instance of this cancel download task.
     *
     * @param activity The activity that represents the UI.
     * @param bdrUri The bdr URI related to this DTCP-IP download.
     * @param finishFragment True if the fragment should be finished.
     */
    DtcpIpCancelDownloadTask(final Activity activity, final String bdrUri,
                             final boolean finishFragment) {
        mActivity = activity;
        mBdrUri = bdrUri;
        mFinishFragment = finishFragment;
    }

    @Override
    protected Void doInBackground(final Void... args) {
        // A null or empty URI skips the call, so the task finishes without doing anything.
        if (!TextUtils.isEmpty(mBdrUri)) {
            // Runs on the background thread; the finishFragment flag is passed through unchanged.
            DtcpIpServiceClient.cancelDownload(mActivity, mBdrUri, mFinishFragment);
        }
        return null;
    }
}
