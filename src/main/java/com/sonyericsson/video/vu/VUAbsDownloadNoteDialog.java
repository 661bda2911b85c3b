/*
 * Shows a confirmation dialog before a download. On OK it starts preparing the download through
 * the host activity's VUServiceClient and records an analytics event; on cancel it sends a local
 * broadcast. The download details are kept in the fragment arguments built by newInstance, so they
 * survive the fragment being recreated. Which prepareDownload overload is used depends on whether
 * URL, file id and size were all supplied. The host activity must implement
 * VUServiceClientAccessible, because onCreateDialog casts it to get the client.
 */
package com.sonyericsson.video.vu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.sonyericsson.video.R;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

public class VUAbsDownloadNoteDialog extends DialogFragment {

    public static final String FRAGMENT_TAG = "VUAbsDownloadNoteDialog";

    /**
     * Argument keys. Content id and title are always stored; the other three only when supplied.
     */
    private static final String KEY_CONTENT_ID = "key_content_id";

    private static final String KEY_TITLE = "key_title";

    private static final String KEY_CONTENT_URL = "key_content_url";

    private static final String KEY_FILE_ID = "key_file_id";

    private static final String KEY_SIZE = "key_size";

    private VUServiceClient mVUServiceClient;

    public static VUAbsDownloadNoteDialog newInstance(final String contentId, final String title,
            final String contentUrl, final String fileId, final long size) {
        // Only content id and title are required. URL, file id and size are optional, and if any
        // is missing the shorter prepareDownload call is used.
        if (contentId == null || title == null) {
            throw new IllegalArgumentException("no parameters can be null");
        }

        return createInstanceImpl(contentId, title, contentUrl, fileId, size);
    }

    private static VUAbsDownloadNoteDialog createInstanceImpl(final String contentId, final String title,
            final String contentUrl, final String fileId, final long size) {
        final VUAbsDownloadNoteDialog f = new VUAbsDownloadNoteDialog();
        final Bundle args = new Bundle();
        args.putString(KEY_CONTENT_ID, contentId);
        args.putString(KEY_TITLE, title);
        // Optional values are left out of the bundle when null or, for size, not positive, so
        // startDownload reads them back as null or 0.
        if (contentUrl != null) {
            args.putString(KEY_CONTENT_URL, contentUrl);
        }
        if (fileId != null) {
            args.putString(KEY_FILE_ID, fileId);
        }
        if (size > 0) {
            args.putLong(KEY_SIZE, size);
        }
        f.setArguments(args);

        return f;
    }

    private void startDownload() {
        final Bundle args = getArguments();

        // Without arguments there is nothing to download, and the dialog just closes.
        if (args == null) {

            return;
        }

        final String contentId = args.getString(KEY_CONTENT_ID);
        final String title = args.getString(KEY_TITLE);
        final String contentUrl = args.getString(KEY_CONTENT_URL);
        final String fileId = args.getString(KEY_FILE_ID);
        // The default of 0 matches the omission rule in createInstanceImpl. For example, a size of
        // -5 was never stored and reads back as 0, which selects the short path.
        final long size = args.getLong(KEY_SIZE, 0);

        if (contentId == null || title == null) {

            return;
        }

        // When all three are present, the full details go straight to prepareDownload and the
        // event is tracked as a store download. Otherwise only id and title are passed and it is
        // tracked as a collection download. The listener receives the same client and fragment
        // manager to act on once preparation finishes.
        if (contentUrl != null && fileId != null && size != 0) {
            mVUServiceClient
                    .prepareDownload(
                            contentId,
                            title,
                            contentUrl,
                            fileId,
                            size,
                            new DownloadOnPreparedListener(getActivity(), mVUServiceClient,
                                    getFragmentManager()));
            EasyTrackerWrapper.getInstance().trackEvent(getString(R.string.category_download),
                    getString(R.string.download_from_store), "", 0L);
        } else {
            mVUServiceClient.prepareDownload(contentId, title,
                    new DownloadOnPreparedListener(getActivity(), mVUServiceClient,
                            getFragmentManager()));
            EasyTrackerWrapper.getInstance().trackEvent(getString(R.string.category_download),
                    getString(R.string.download_from_collection), "", 0L);
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // Uses the application context for the broadcast manager. The broadcast is sent only when
        // the dialog is cancelled (Cancel button or back), not after OK.
        final LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(
                getActivity().getApplicationContext());
        localBroadcastMgr
                .sendBroadcast(new Intent("com.sonyericsson.video.action.DOWNLOAD_DIALOG_CANCELED"));
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The client is fetched lazily from the host, so startDownload relies on onCreateDialog
        // having run first. A host that does not implement VUServiceClientAccessible throws
        // ClassCastException here.
        if (mVUServiceClient == null) {
            final VUServiceClientAccessible accessor = (VUServiceClientAccessible)getActivity();
            mVUServiceClient = accessor.getVUServiceClient();
        }
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.mv_dialog_title_abs_download_note_txt)
                .setMessage(R.string.mv_dialog_body_abs_download_note_txt)
                .setPositiveButton(R.string.gui_ok_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        startDownload();
                        // OK dismisses rather than cancels, so onCancel and its broadcast do not
                        // run.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.gui_cancel_txt,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                // cancel() rather than dismiss() goes through onCancel, which
                                // sends the cancel broadcast.
                                dialog.cancel();
                            }
                        }).create();
        return dialog;
    }

}
