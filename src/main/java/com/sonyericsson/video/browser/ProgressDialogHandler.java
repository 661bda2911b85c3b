/*
 * Shows and dismisses a spinner dialog over an activity by posting messages to itself. show and
 * dismiss only queue a message, and the dialog work runs in handleMessage on the looper this
 * handler was created with. Each show first removes any dialog already showing, and cancelling the
 * dialog also finishes the activity.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Logger;

class ProgressDialogHandler extends Handler {
    private final Activity mActivity;

    private static final int SHOW_DIALOG = 0;

    private static final int DISMISS_DIALOG = 1;

    /**
     * Set by showProgressDialog, and cleared only when a showing dialog is dismissed.
     */
    private ProgressDialog mProgressDialog;

    ProgressDialogHandler(Activity activity) {
        this.mActivity = activity;
    }

    void show() {
        sendEmptyMessage(SHOW_DIALOG);
    }

    void dismiss() {
        sendEmptyMessage(DISMISS_DIALOG);
    }

    private void showProgressDialog() {
        try {
            // Dismisses any previous dialog first, so repeated show calls do not stack dialogs.
            hideProgressDialog();
            final String loadingMsg = mActivity.getResources().getString(
                    R.string.mv_loading_info_txt);
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(loadingMsg);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCanceledOnTouchOutside(false);

            // Outside touches are ignored, so a cancel, such as from the back key, dismisses the
            // dialog and finishes the activity.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    hideProgressDialog();
                    mActivity.finish();
                }
            });
            mProgressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Logger.e("BadTokenException occur : " + e.getMessage());
        }
    }

    private void hideProgressDialog() {
        // A dialog that is not showing is left alone, and its reference is kept.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        int whatMessage = msg.what;

        switch (whatMessage) {
            case SHOW_DIALOG:
                showProgressDialog();
                break;
            case DISMISS_DIALOG:
                hideProgressDialog();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
