/*
 * Shows a dialog saying the SD card can't be used for the download. Confirming reports internal
 * storage to the listener set through setListener and passes back the fragment's arguments.
 * Cancelling only dismisses the dialog, so the listener hears nothing.
 */
package com.sonyericsson.video.storage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sonyericsson.video.R;

public class SDUnavailableDialogFragment extends DialogFragment {

    private StorageDialogListener mListener;

    public void setListener(final StorageDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.mv_error_cannot_download_dialog_title_txt)
                .setMessage(R.string.mv_dialog_body_sdcard_unavailable_to_download_txt)
                .setPositiveButton(R.string.gui_ok_txt,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Without a listener the OK button still closes the dialog; the
                                // choice is just not reported.
                                if (mListener != null) {
                                    // isUserSelected is false because the storage is picked for
                                    // the user, not by them, and neverShowAgain is false because
                                    // this dialog has no checkbox.
                                    mListener.onSelected(getArguments(),
                                            StorageDialogListener.STORAGE_INTERNAL, false, false);
                                }
                                dismiss();
                            }
                        }
                ).setNegativeButton(R.string.gui_cancel_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
        return builder.create();
    }
}
