/*
 * Asks the user to confirm cancelling a content download. On OK it cancels the download through
 * the host activity's VUServiceClient and, if a temporary file path was given, removes that file
 * from history on a background thread. The content id and path are kept in the fragment arguments,
 * so they survive the fragment being recreated. The host activity must implement
 * VUServiceClientAccessible.
 */
package com.sonyericsson.video.vu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.history.OnDeletedListenerFactory;

/**
 * Content download cancel dialog.
 */
public class VUCancelDialog extends DialogFragment {

    public static final String FRAGMENT_TAG = "VUCancelDialogFragment";

    private VUServiceClient mVUServiceClient;

    public static VUCancelDialog newInstance(String contentId, String temporaryFilePath) {
        // Empty ids are rejected as well as null. The temporary path may be null or empty, which
        // skips the history removal.
        if (TextUtils.isEmpty(contentId)) {
            throw new IllegalArgumentException("contentId must not be null.");
        }
        final VUCancelDialog cancelDialog = new VUCancelDialog();
        final Bundle args = new Bundle();
        // These string-literal keys are read back in onCreateDialog; both sides must use the same
        // text.
        args.putString("work_id", contentId);
        args.putString("key_temporary_file_path", temporaryFilePath);
        cancelDialog.setArguments(args);
        return cancelDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fetched from the host once per fragment instance. A host that does not implement
        // VUServiceClientAccessible throws ClassCastException.
        if (mVUServiceClient == null) {
            final VUServiceClientAccessible accessor = (VUServiceClientAccessible)getActivity();
            mVUServiceClient = accessor.getVUServiceClient();
        }

        final Bundle args = getArguments();
        final String contentId = args.getString("work_id");
        final String tempFilePath = args.getString("key_temporary_file_path");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false)
                .setMessage(getActivity().getString(R.string.mv_cancel_dl_txt))
                .setPositiveButton(R.string.gui_ok_txt, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // If no client was obtained, OK just closes the dialog. History is touched
                        // only after a cancel request has been sent.
                        if (mVUServiceClient != null) {
                            mVUServiceClient.cancelDownload(contentId);
                            if (!TextUtils.isEmpty(tempFilePath)) {
                                removeFromHistory(tempFilePath);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.gui_cancel_txt, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        return builder.create();
    }

    private void removeFromHistory(final String tempFilePath) {
        // Removal runs on the shared AsyncTask pool off the UI thread; getActivity() is read when
        // the task is queued, not when it runs.
        final Activity activity = getActivity();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                OnDeletedListenerFactory.create().onDeleted(activity, tempFilePath);
            }
        });
    }
}
