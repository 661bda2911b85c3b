/*
 * Shows a non-cancelable confirmation before deleting one content, with its parameters carried in
 * the fragment arguments. On confirm, the content is refused with a toast if a
 * CurrentContentChecker reports it as playing with sound. Otherwise permissions are checked: if
 * they are already granted the item is deleted asynchronously through DeleteUtils; if not, they
 * are requested first and the delete runs only if they are then granted. The checker is created
 * and started in onCreateDialog, used by the confirm button, and stopped and destroyed in
 * onDismiss.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeleteUtils;
import com.sonyericsson.video.player.PlayerServiceHandleable;
import com.sonyericsson.video.player.service.VideoPlayerServiceConnectionHandler;
import com.sonyericsson.video.security.IPermissionListener;
import com.sonyericsson.video.security.PermissionManager;
import com.sonyericsson.video.security.PermissionManagerAccessable;

/**
 * DeleteDialog asks the user to confirm deleting a content.
 */
public class DeleteDialog extends DialogFragment {

    /** Same as DeleteDialog class simple name */
    public static final String TAG_DELETE_DIALOG = DeleteDialog.class.getSimpleName();

    /**
     * Argument key for the content Uri, stored as a string. It is absent when newInstance got a
     * null Uri.
     */
    private static final String CONTENT_URI = "content_uri";

    private static final String WORK_ID = "work_id";

    /**
     * Argument key for the Uri passed to DeleteUtils, stored as a Parcelable and possibly null.
     */
    private static final String DELETE_URI = "delete_uri";

    private static final String SELECTION = "selection";

    private CurrentContentChecker mCurrentContentChecker;

    /**
     * The content Uri is only used to build the path and to ask whether it is playing. The work
     * id, delete Uri and selection go unchanged to DeleteUtils.
     */
    public static DeleteDialog newInstance(final Uri contentUri, final int workId,
            final Uri deleteUri, final String selection) {
        DeleteDialog dialog = new DeleteDialog();

        Bundle args = new Bundle();
        if (contentUri != null) {
            args.putString(CONTENT_URI, contentUri.toString());
        }
        args.putInt(WORK_ID, workId);
        args.putParcelable(DELETE_URI, deleteUri);
        args.putString(SELECTION, selection);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Bundle args = getArguments();

        String uriPath = args.getString(CONTENT_URI);
        final Uri uri;
        // An absent or empty string gives a null Uri. The path is then null too, and
        // isCurrentContent returns false, so the delete is not blocked.
        if (!TextUtils.isEmpty(uriPath)) {
            uri = Uri.parse(uriPath);
        } else {
            uri = null;
        }

        String path = null;
        if (uri != null) {
            path = uri.getPath();
        }

        final Context context = getActivity();
        final int workId = args.getInt(WORK_ID);
        final Uri deleteUri = args.getParcelable(DELETE_URI);
        final String selection = args.getString(SELECTION);
        // Copied into a final local so the anonymous click listeners can capture it.
        final String contentPath = path;

        VideoPlayerServiceConnectionHandler handler =
                PlayerServiceHandleable.Accessor.get(getActivity());
        // One checker per dialog creation; onDismiss releases it.
        final CurrentContentChecker checker = new CurrentContentChecker(handler);
        checker.init();
        // If the service is not connected yet, start() defers the attach. A quick tap on Delete
        // can then see no controller and proceed.
        checker.start();

        mCurrentContentChecker = checker;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Back and outside touches do not dismiss, so the dialog closes only through its two
        // buttons.
        builder.setCancelable(false)
                .setMessage(getActivity().getString(R.string.option_delete_selected))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (checker.isCurrentContent(uri)) {
                            Toast.makeText(context, R.string.delete_failed_one, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Activity activity = getActivity();
                            // The fragment may be detached by the time of the click. Then the
                            // click does nothing.
                            if (activity != null) {
                                final PermissionManager manager =
                                        PermissionManagerAccessable.Accessor.get(activity);
                                // The same argument, 1, is used for checkPermissions,
                                // requestPermissions and showDenyRequiredDialog.
                                PermissionManager.ResultList resultList =
                                        manager.checkPermissions(1);
                                if (!resultList.isAllGranted()) {
                                    IPermissionListener listener = new IPermissionListener() {
                                        @Override
                                        public void onPermissionResult(
                                                final PermissionManager.ResultList results) {
                                            // The delete runs only if every requested permission
                                            // is granted in the result; otherwise the deny dialog
                                            // is shown instead.
                                            if (results.isAllGranted()) {
                                                DeleteUtils.deleteItemAsync(context, workId,
                                                        contentPath, selection, deleteUri);
                                            } else {
                                                manager.showDenyRequiredDialog(1, false);
                                            }
                                        }
                                    };
                                    manager.requestPermissions(1, listener);
                                } else {
                                    DeleteUtils.deleteItemAsync(context, workId, contentPath,
                                            selection, deleteUri);
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.gui_cancel_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Cancelling dismisses the dialog, which reaches onDismiss and releases
                        // the checker.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();

        return alert;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        // Detach from the service before removing the connection listener, mirroring init then
        // start.
        mCurrentContentChecker.stop();
        mCurrentContentChecker.destroy();
    }
}
