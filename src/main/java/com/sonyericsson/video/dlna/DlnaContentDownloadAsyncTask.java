/*
 * Runs the pre-download check for one DLNA item on a background thread, then on the UI thread
 * decides whether to show a message, show a confirmation dialog or start the download. execute()
 * starts the work and shows a progress dialog, and dismissing that dialog cancels the task.
 * doInBackground either records that DTCP-IP content is streaming or looks up the stored download
 * state. onPostExecute turns that state, or a null state plus mErrorReason, into UI. The listener
 * hears of the end through onPostExecute after a normal finish or through onCancelled after a
 * cancel.
 */
package com.sonyericsson.video.dlna;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.dlna.DtcpIpDownloadStateRetriever.DownloadState;
import com.sonyericsson.video.dlna.OdekakeIdCreator.OdekakeId;

/**
 * Download task.<br>
 * This class goes through the logic for downloading process. <br>
 * This is used to start the DTCP-IP content download.
 *
 */
public class DlnaContentDownloadAsyncTask extends AsyncTask<Void, Void, DownloadState> {

    /**
     * Says why doInBackground returned null; Unknown also covers a null state from the retriever.
     */
    private enum ErrorReason {
        Unknown,
        Playing,
    }

    /**
     * Shown from execute() until onPostExecute or cancel(); dismissing it also cancels the task.
     */
    private final ProgressDialog mProgressDialog;

    /**
     * Set on the worker thread and read in onPostExecute, where AsyncTask makes it visible; it
     * matters only when the result is null.
     */
    private ErrorReason mErrorReason = ErrorReason.Unknown;
    private final String mItemId;
    private final DlnaContentExtraInfo mExtraInfo;
    private final Context mContext;
    private final String mAuthority;
    private final String mDeviceId;
    private final String mDeviceName;
    private final boolean mIsDtcpIp;
    private final IDownloadTaskCompletionListener mListener;

    /**
     * Called on the UI thread when the task ends, whether it finished or was cancelled.
     */
    public interface IDownloadTaskCompletionListener {
        public void onCompletion();
    }

    /**
     * Constructor.
     *
     * @param extraInfo  detail info of the download contents
     * @param context  for a context
     * @param authority  authority for media access
     * @param deviceId  DLNA device id
     * @param deviceName  server device name
     * @param itemId  item id of the content to download
     * @param isDtcpIp  whether the content is DTCP-IP content
     * @param listener listener called when the task is completed or cancelled
     */
    public DlnaContentDownloadAsyncTask(DlnaContentExtraInfo extraInfo, Context context,
            String authority, String deviceId, String deviceName, String itemId, boolean isDtcpIp,
            IDownloadTaskCompletionListener listener) {
        // Empty strings are rejected as well as nulls; isDtcpIp is not checked.
        if (null == extraInfo || null == context || TextUtils.isEmpty(authority)
                || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceName)
                || TextUtils.isEmpty(itemId) || listener == null) {
            throw new IllegalArgumentException("Parameters are not allowed to be null");
        }
        mItemId = itemId;
        mExtraInfo = extraInfo;
        mContext = context;
        mAuthority = authority;
        mDeviceId = deviceId;
        mDeviceName = deviceName;
        mIsDtcpIp = isDtcpIp;
        mListener = listener;
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(
                R.string.mv_loading_info_txt));
        // Dismissing the progress dialog cancels the task.
        mProgressDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Once the cancel takes effect, onCancelled runs instead of onPostExecute.
                DlnaContentDownloadAsyncTask.this.cancel(true);
            }
        });
    }

    @Override
    protected DownloadState doInBackground(Void... params) {
        // Starts as Unknown; only the playing check below changes it.
        mErrorReason = ErrorReason.Unknown;
        // Content that is not DTCP-IP skips the streaming check and goes straight to the state
        // query.
        if (!mIsDtcpIp) {
            return queryDownloadState();
        }
        DtcpIpStreamingContentPlayingChecker checker = new DtcpIpStreamingContentPlayingChecker(
                mContext);
        // If DTCP-IP content is streaming, no query is made: null with Playing is returned, so
        // onPostExecute shows the streaming error.
        if (!checker.checkDtcpIpContentPlaying()) {
            return queryDownloadState();
        }
        mErrorReason = ErrorReason.Playing;
        return null;
    }

    @Override
    protected void onPostExecute(DownloadState result) {
        // The result dialog or toast is created first, then the progress dialog goes away, then
        // the listener is told.
        checkDownloadStatus(result);
        dismissProgressDialog();
        mListener.onCompletion();
    }

    /**
     * Builds the lookup id from the extra info and device id; a null state from here ends in the
     * Unknown toast.
     */
    private DownloadState queryDownloadState() {
        OdekakeId odekakeId = OdekakeIdCreator
                .createFromDlnaContentExtraInfo(mExtraInfo, mDeviceId);
        DtcpIpDownloadStateRetriever retriever = new DtcpIpDownloadStateRetriever(mContext);
        return retriever.getDownloadState(odekakeId);
    }

    /**
     * A count of exactly 1 first shows a dialog naming the server and starts only from its click.
     * For example, count 1 shows the dialog, while 0 or 3 starts the download at once.
     */
    private void handleDownload() {
        int downloadableCount = mExtraInfo.getDownloadableCount();
        if (downloadableCount == 1) {
            String body = String.format(
                    mContext.getString(R.string.mv_dialog_body_remaining_download_info_txt),
                    mDeviceName);
            DlnaContentAlertDialogFactory.createTwoButtonDownloadDialog(
                    mContext, body, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs when the two-button dialog passes a click to this listener.
                            DlnaIntentHelper.startDtcpIpContentDownload(mAuthority, mDeviceId,
                                    mItemId, mContext);
                        }
                    }).show();
        } else {
            DlnaIntentHelper.startDtcpIpContentDownload(mAuthority, mDeviceId, mItemId, mContext);
        }
    }

    private void checkDownloadStatus(DownloadState state) {
        if (null != state) {
            // DOWNLOADING shows a one-button message and starts nothing. DOWNLOADED asks first,
            // and a click leads to handleDownload, which can show a second dialog when the count
            // is 1. Any other state goes to handleDownload at once.
            switch (state) {
                case DOWNLOADING:
                    String waitingMsg = mContext.getString(R.string.mv_dialog_already_waiting_error_txt);
                    DlnaContentAlertDialogFactory.createOneButtonDialog(mContext, waitingMsg).show();
                    break;
                case DOWNLOADED:
                    // The count comes as text, or as the default string when it is 0 or less.
                    String alreadyMsg = createAlreadyMessage(mExtraInfo
                            .getDownloadableCountForView());
                    DlnaContentAlertDialogFactory.createTwoButtonDownloadDialog(mContext, alreadyMsg,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handleDownload();
                                }
                            }).show();
                    break;
                default:
                    handleDownload();
                    break;
            }
        } else {
            // A null state means doInBackground gave up: Playing shows a dialog, anything else
            // shows a short toast.
            switch (mErrorReason) {
                case Playing:
                    String message = mContext.getResources().getString(
                            R.string.mv_dialog_body_download_error_during_streaming_txt);
                    DlnaContentAlertDialogFactory.createOneButtonDialog(mContext, message).show();
                    break;
                case Unknown:
                default:
                    Toast toast = Toast.makeText(mContext,
                            R.string.mv_error_cannot_download_dialog_title_txt,
                            Toast.LENGTH_SHORT);
                    toast.show();
                    break;
            }
        }
    }

    /**
     * Joins two strings with the platform line separator; the second is formatted with the count
     * text, for example "2".
     */
    private String createAlreadyMessage(String downloadableCount) {
        StringBuilder sb = new StringBuilder();
        sb.append(mContext.getString(R.string.mv_dialog_body_already_downloaded_txt));
        sb.append(System.getProperty("line.separator"));
        sb.append(mContext.getString(R.string.mv_context_list_information_dl_available_time_txt,
                downloadableCount));
        return sb.toString();
    }

    /**
     * Hides AsyncTask's varargs execute; AsyncTask allows one execute per instance, and a second
     * call throws IllegalStateException before the dialog is shown.
     */
    void execute() {
        super.execute();
        showProgressDialog();
    }

    /**
     * Dismissing the dialog fires its listener, which calls cancel(true) again; a repeat cancel
     * changes nothing.
     */
    void cancel() {
        cancel(true);
        dismissProgressDialog();
    }

    private void showProgressDialog() {
        mProgressDialog.show();
    }

    /**
     * The isShowing guard lets both onPostExecute and cancel() call this without dismissing twice.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Runs in place of onPostExecute after a cancel, so no dialog or toast appears but the
     * listener still hears of the end.
     */
    @Override
    protected void onCancelled() {
        mListener.onCompletion();
    }
}
