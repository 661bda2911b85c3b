/*
 * Asks the user to confirm cancelling a DTCP-IP download and, on Yes, starts a
 * DtcpIpCancelDownloadTask for the given BDR URI. newInstance stores the URI and a finish flag in
 * the fragment arguments, and onCreateDialog reads them back when the dialog is built, so the
 * fragment must be created through newInstance.
 */
package com.sonyericsson.video.dlna;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sonyericsson.video.R;

/**
 * DLNA download cancel dialog class.<br>
 * Confirm dialog before cancel the download.<br>
 */
public class DtcpIpDownloadCancelDialog extends DialogFragment {
    /** Fragment tag */
    public static final String FRAGMENT_TAG = "DtcpIpDownloadCancelDialog";

    /**
     * Argument keys shared by newInstance and onCreateDialog; both must use the same strings, or
     * the values read back are null and false.
     */
    private static final String ARGUMENT_KEY_BDR_URI = "bdr_uri";
    private static final String ARGUMENT_KEY_FINISH_FRAGMENT = "finish_fragment";

    /**
     * Creates new cancel dialog.<br>
     * @param bdrContentUri BDR uri of the download
     * @param finishFragment Flag for finish the fragment.
     * @return the new cancel dialog instance
     */
    public static DtcpIpDownloadCancelDialog newInstance(String bdrContentUri, boolean finishFragment) {
        DtcpIpDownloadCancelDialog fragment = new DtcpIpDownloadCancelDialog();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_KEY_BDR_URI, bdrContentUri);
        args.putBoolean(ARGUMENT_KEY_FINISH_FRAGMENT, finishFragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        final String bdrUri = arguments.getString(ARGUMENT_KEY_BDR_URI);
        final boolean finishFragment = arguments.getBoolean(ARGUMENT_KEY_FINISH_FRAGMENT);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog is not cancelable and, below, not dismissed by a touch outside, so only the
        // Yes or No buttons close it.
        builder.setCancelable(false)
                .setMessage(getActivity().getString(R.string.mv_dialog_body_download_cancel_txt))
                .setPositiveButton(R.string.gui_yes_txt, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dtcpIpCancelDownload(bdrUri, finishFragment);
                    }
                }).setNegativeButton(R.string.gui_no_txt,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // No only closes the dialog; nothing is cancelled.
                                dialog.cancel();
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Hands the hosting activity, the URI and the finish flag unchanged to a new
     * DtcpIpCancelDownloadTask and executes it, so getActivity() must still be attached when Yes
     * is clicked.
     */
    private void dtcpIpCancelDownload(String bdrUri, boolean finishFragment) {
        DtcpIpCancelDownloadTask task = new DtcpIpCancelDownloadTask(getActivity(), bdrUri,
                finishFragment);
        task.execute();
    }
}
