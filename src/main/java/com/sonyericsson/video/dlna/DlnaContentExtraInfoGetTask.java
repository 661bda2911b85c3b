/*
 * Loads a DlnaContentExtraInfo for one item off the UI thread while a progress dialog is shown,
 * then hands the result to a listener. execute() starts the query and shows the dialog. Dismissing
 * the dialog or calling cancel() cancels the task, and the listener then gets
 * onCanceledGetExtraInfo instead of a result.
 */
package com.sonyericsson.video.dlna;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.AsyncTask;

import com.sonyericsson.video.R;

class DlnaContentExtraInfoGetTask extends AsyncTask<Void, Void, DlnaContentExtraInfo> {

    private final Context mContext;
    private final DlnaItemQueryInfo mQueryInfo;
    private final DlnaContentExtraInfoGetListener mListener;
    private final ProgressDialog mProgressDialog;

    /**
     * AsyncTask calls one of these per run, on the UI thread.
     */
    interface DlnaContentExtraInfoGetListener {
        /**
         * extraInfo is null when the query finds no row.
         */
        void onGetDlnaContentExtraInfo(DlnaContentExtraInfo extraInfo);

        void onCanceledGetExtraInfo();
    }

    DlnaContentExtraInfoGetTask(Context context, DlnaItemQueryInfo queryInfo,
            DlnaContentExtraInfoGetListener listener) {
        if (context == null || queryInfo == null || listener == null) {
            throw new IllegalArgumentException("parameters must not be null");
        }
        mContext = context;
        mQueryInfo = queryInfo;
        mListener = listener;
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(
                R.string.mv_loading_info_txt));
        // Dismissing the progress dialog cancels the task.
        mProgressDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                DlnaContentExtraInfoGetTask.this.cancel(true);
            }
        });
    }

    @Override
    protected DlnaContentExtraInfo doInBackground(Void... params) {
        // Cancellation is checked once, before the query starts.
        return isCancelled() ? null : DlnaContentExtraInfoFactory.queryDlnaContentExtraInfo(
                mContext, mQueryInfo);
    }

    @Override
    protected void onPostExecute(DlnaContentExtraInfo result) {
        // The listener gets the result while the progress dialog is still showing; the dialog is
        // dismissed afterwards.
        mListener.onGetDlnaContentExtraInfo(result);
        dismissProgressDialog();
    }

    /**
     * AsyncTask allows one execute per instance; the dialog is shown after the work is queued.
     */
    void execute() {
        super.execute();
        showProgressDialog();
    }

    /**
     * Dismissing the dialog calls cancel(true) again through its listener, which changes nothing.
     */
    void cancel() {
        cancel(true);
        dismissProgressDialog();
    }

    private void showProgressDialog() {
        mProgressDialog.show();
    }

    /**
     * The isShowing guard lets both onPostExecute and cancel() call this.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Runs instead of onPostExecute after a cancel.
     */
    @Override
    protected void onCancelled() {
        mListener.onCanceledGetExtraInfo();
    }
}
