package com.sonyericsson.video.dlna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sonyericsson.video.R;

/**
 * Alert dialogs of the DLNA content actions.
 */
public final class DlnaContentAlertDialogFactory {

    private DlnaContentAlertDialogFactory() {
    }

    /** A message with an OK button. */
    public static AlertDialog createOneButtonDialog(Context context, String message) {
        return new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
    }

    /** A message with a download button, which runs the listener, and a cancel button. */
    public static AlertDialog createTwoButtonDownloadDialog(Context context, String message,
            DialogInterface.OnClickListener downloadListener) {
        return new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(R.string.mv_download_txt, downloadListener)
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
