/*
 * Shows an OK/Cancel dialog asking whether to clear all playback history. On OK it deletes the
 * history on a background AsyncTask and then shows a short toast. Cancel only dismisses the
 * dialog.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.history.PlaybackHistoryUpdater;

/**
 * Asks before the whole playback history is cleared, then clears it.
 */
public class HistoryClearConfirmationDialog extends DialogFragment {
    private static final String TAG = "HistoryClearConfirmationDialog";

    public static void show(Activity activity) {
        new HistoryClearConfirmationDialog().show(activity.getFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The application context is used so the background delete and the toast do not hold on to
        // the activity, which may be gone before the task ends.
        final Context context = getActivity().getApplicationContext();
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.mv_dialog_history_clear_all_txt)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                // A null selection and null arguments pass no filter, which
                                // matches the clear-all message.
                                new PlaybackHistoryUpdater(context).delete(null, null);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                // Runs on the main thread after the delete returns, as Toast
                                // needs.
                                Toast.makeText(context, R.string.mv_toast_history_clear_txt,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }.execute();
                    }
                })
                .create();
    }
}
