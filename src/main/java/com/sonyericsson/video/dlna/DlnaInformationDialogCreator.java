/*
 * Fetches extra details for one DLNA item and then shows them in an information dialog.
 * showInformation reads DlnaInformationParams from the intent extras and starts a
 * DlnaContentExtraInfoGetTask. The task's listener is the only place the dialog is built and
 * shown. Whether the task finishes or is cancelled, the OnCompletionListener is notified, so a
 * caller waiting on this Cancellable is released either way. cancel() stops a query that is still
 * pending.
 */
package com.sonyericsson.video.dlna;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.AribFontManager;
import com.sonyericsson.video.common.Cancellable;
import com.sonyericsson.video.common.OnCompletionListener;

/**
 * This class is responsible for DLNA content information operations.
 */
public class DlnaInformationDialogCreator implements Cancellable {

    // Activity used for context etc
    private final Activity mActivity;

    // Extra information task
    private DlnaContentExtraInfoGetTask mQueryExtraInfoTask;

    // Listener to be notified when creation of the info dialog is completed or cancelled
    private OnCompletionListener mOnCompletionListener;

    /**
     * Constructor.
     *
     * @param activity the requesting activity.
     * @throws IllegalArgumentException if we get a null parameter.
     */
    public DlnaInformationDialogCreator(Activity activity) {
        // The activity is the context for the task, the dialog builder and the inflated view, so
        // it is required up front.
        if (activity == null) {
            throw new IllegalArgumentException("parameter must not be null");
        }
        mActivity = activity;
    }

    /**
     * Sets {@link OnCompletionListener}.
     *
     * @param listener the {@link OnCompletionListener}.
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        // A null listener is allowed; notifyOnCompletion then does nothing.
        mOnCompletionListener = listener;
    }

    /**
     * Display DLNA information dialog.
     *
     * @param intent containing {@link Intent#getExtras()}.
     */
    public void showInformation(Intent intent) {
        // If the intent, its extras or the parcelable under this key is missing, no task starts
        // and the listener is never called.
        DlnaInformationParams dlnaInformationParams = null;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                dlnaInformationParams = bundle
                        .getParcelable("key_dlna_start_information");
            }
        }

        if (dlnaInformationParams != null) {
            // The reference is kept only so cancel() can reach the running task.
            mQueryExtraInfoTask = queryExtraInfo(dlnaInformationParams);
        }
    }

    private DlnaContentExtraInfoGetTask queryExtraInfo(final DlnaInformationParams dlnaInformationParams) {
        // The query key is built from the params' authority, device id, item id and DTCP-IP flag,
        // so the task looks up the same item the params describe.
        DlnaItemQueryInfo queryInfo = new DlnaItemQueryInfo(
                dlnaInformationParams.getAuthority(),
                dlnaInformationParams.getDeviceId(),
                dlnaInformationParams.getItemId(),
                dlnaInformationParams.isDtcpIp());
        DlnaContentExtraInfoGetTask queryExtraInfoTask = new DlnaContentExtraInfoGetTask(
                mActivity, queryInfo, new DlnaContentExtraInfoGetTask.DlnaContentExtraInfoGetListener() {

                    // The listener is notified before the dialog is created and shown, so it
                    // learns of completion while the dialog is still about to appear.
                    @Override
                    public void onGetDlnaContentExtraInfo(final DlnaContentExtraInfo extraInfo) {
                        notifyOnCompletion();
                        // Start dialog after the task finished.

                        createInformationDialog(dlnaInformationParams, extraInfo).show();
                    }

                    // Cancellation still notifies the listener, so the caller is released even
                    // though no dialog is shown.
                    @Override
                    public void onCanceledGetExtraInfo() {
                        notifyOnCompletion();
                    }
                });
        // The task is started before it is returned, and its result arrives later through the
        // anonymous listener above.
        queryExtraInfoTask.execute();
        return queryExtraInfoTask;
    }

    private AlertDialog createInformationDialog(DlnaInformationParams dlnaInformationParams,
            DlnaContentExtraInfo extraInfo) {
        View messageView = createInformationBody(dlnaInformationParams, extraInfo);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The only button is a negative OK button, and it just dismisses the dialog.
        builder.setTitle(R.string.mv_context_list_information_txt)
                .setView(messageView)
                .setNegativeButton(R.string.gui_ok_txt, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    private View createInformationBody(DlnaInformationParams dlnaInformationParams, DlnaContentExtraInfo extraInfo) {
        // Inflating through a ContextThemeWrapper applies the Movies_White style to the body
        // whatever the activity's theme is. The cast needs the detail_dialog layout's root to be a
        // ScrollView, which lets long text scroll.
        ScrollView messageLayout = (ScrollView)View.inflate(
                new ContextThemeWrapper(mActivity, R.style.Movies_White), R.layout.detail_dialog, null);
        TextView title = (TextView)messageLayout.findViewById(R.id.detail_dialog_title_txt);
        // Titles of DTCP-IP items are set through AribFontManager, and all other titles are set
        // directly.
        if (dlnaInformationParams.isDtcpIp()) {
            AribFontManager.setText(title, dlnaInformationParams.getTitle());
        } else {
            title.setText(dlnaInformationParams.getTitle());
        }

        TextView information = (TextView)messageLayout.findViewById(R.id.detail_dialog_information_txt);
        // The body text is composed from both the parcelled params and the freshly fetched extra
        // info.
        information.setText(
                DlnaContentInformationStringBuilder.build(mActivity, dlnaInformationParams, extraInfo));
        return messageLayout;
    }

    @Override
    public void cancel() {
        // Clearing the field after cancelling makes a second cancel() a no-op.
        if (mQueryExtraInfoTask != null) {
            mQueryExtraInfoTask.cancel();
            mQueryExtraInfoTask = null;
        }
    }

    private void notifyOnCompletion() {
        if (mOnCompletionListener != null) {
            // Passing this lets a listener that tracks several Cancellables tell which one
            // finished.
            mOnCompletionListener.onCompletion(this);
        }
    }
}
