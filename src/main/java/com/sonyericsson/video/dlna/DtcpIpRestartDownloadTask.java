/*
 * Restarts a DTCP-IP download unless DTCP-IP content is being streamed, in which case it shows an
 * error dialog instead. doInBackground first asks DtcpIpStreamingContentPlayingChecker, and only
 * then reads the store row for the BDR URI and hands it to DtcpIpServiceClient.restartDownload.
 * Its result tells onPostExecute, on the main thread, whether to show ErrorDialogFragment.
 */
package com.sonyericsson.video.dlna;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.R;

/**
 * Restart a download via service in a worker thread.
 */
class DtcpIpRestartDownloadTask extends AsyncTask<Void, Void, Boolean> {

    private final Activity mActivity;

    private final String mBdrUri;

    /**
     * Creates a new restart download task.
     * @param activity The current activity
     * @param bdrUri Bdr uri for restart download
     * @throws IllegalArgumentException when activity is null or bdrUri is empty.
     */
    DtcpIpRestartDownloadTask(Activity activity, String bdrUri){
        // Rejects a null activity and a null or empty URI up front, so restartDownload can pass
        // mBdrUri to DtcpIpDownloadContentInfo, which throws on null.
        if (activity == null || TextUtils.isEmpty(bdrUri)) {
            throw new IllegalArgumentException("Parameters are not allowed invalid");
        }
        mActivity = activity;
        mBdrUri = bdrUri;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        DtcpIpStreamingContentPlayingChecker checker = new
                DtcpIpStreamingContentPlayingChecker(mActivity);
        boolean isPlaying = checker.checkDtcpIpContentPlaying();
        // Stays false while content is playing; true means the restart was attempted, even if no
        // store row was found.
        Boolean success = false;
        if (!isPlaying) {
            restartDownload();
            success = true;
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // A cancelled task shows nothing.
        if (!isCancelled()) {
            if (!success) {
                showDownloadErrorDuringStreamingDialog();
            }
        }
    }

    private void restartDownload() {
        Cursor cursor = null;
        try {
            cursor = DtcpIpStoreLoader.loadDtcpIpStoreCursorByBdrUri(mActivity, mBdrUri, null);
            // Only the first matching row is used; with no row or a null cursor, nothing is
            // restarted.
            if (cursor != null && cursor.moveToFirst()) {
                DtcpIpDownloadContentInfo downloadContentInfo = new DtcpIpDownloadContentInfo(cursor,
                        mBdrUri);
                DtcpIpServiceClient.restartDownload(mActivity, downloadContentInfo);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void showDownloadErrorDuringStreamingDialog() {
        FragmentManager fm = mActivity.getFragmentManager();
        DialogFragment dialog = new ErrorDialogFragment();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        String tag = DtcpIpDownloadCancelDialog.FRAGMENT_TAG;
        fragmentTransaction.add(dialog, tag);
        // commitAllowingStateLoss lets the dialog be added even if the activity has already saved
        // its state by the time the background work ends.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Error dialog fragment for DtcpIpRestartDownloadTask.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String text = getActivity().getString(
                            R.string.mv_dialog_body_download_error_during_streaming_txt);
            return DlnaContentAlertDialogFactory.createOneButtonDialog(getActivity(), text);
        }
    }
}
