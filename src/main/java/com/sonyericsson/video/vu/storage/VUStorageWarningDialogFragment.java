/*
 * Shows a storage warning whose OK button reports an internal-storage choice to a store listener,
 * passing along the arguments that newInstance attached; Cancel only closes the dialog. The
 * listener is not stored on the fragment. It is created at click time from the current activity,
 * so no state needs clearing when the view goes away.
 */
package com.sonyericsson.video.vu.storage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sonyericsson.video.R;
import com.sonyericsson.video.storage.StorageDialogListener;
import com.sonyericsson.video.vu.VUStorageDialogListener;

/**
 * The dialog shown when the store cannot save to the SD card: OK downloads to internal storage.
 */
public final class VUStorageWarningDialogFragment extends DialogFragment {

    public static DialogFragment newInstance(Bundle arguments) {
        DialogFragment fragment = new VUStorageWarningDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.mv_dialog_title_storage_selection_txt)
                .setMessage(R.string.vu_storage_warning_txt)
                .setPositiveButton(R.string.gui_ok_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // create may return null, for example when no fitting listener exists for
                        // the activity. In that case OK only closes the dialog, as AlertDialog
                        // buttons do.
                        StorageDialogListener listener =
                                VUStorageDialogListener.create(getActivity());
                        if (listener != null) {
                            // The fragment's arguments are handed back unchanged, with
                            // STORAGE_INTERNAL and both boolean arguments false.
                            listener.onSelected(getArguments(),
                                    StorageDialogListener.STORAGE_INTERNAL, false, false);
                        }
                    }
                })
                .setNegativeButton(R.string.gui_cancel_txt, null)
                .create();
    }
}
