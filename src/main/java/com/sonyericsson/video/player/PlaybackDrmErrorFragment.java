/*
 * Shows a dialog saying a rental has expired, offering to delete the video or cancel. The video
 * URI travels in the fragment arguments. On delete, a background task resolves the URI to a file
 * path, removes the DRM rights for that path, deletes the media entry with that path and reports
 * the result with a toast. Finishing the delete, the cancel button and a dialog cancel all end by
 * calling the listener's onFinish if a listener is set.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeleteUtils;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.drm.DeleteLicenseManager;
import com.sonyericsson.video.history.OnDeletedListenerFactory;
import com.sonyericsson.video.metadata.common.MetadataUtils;

/**
 * Error managing fragment of drm playback
 */
public class PlaybackDrmErrorFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "PlaybackDrmErrorFragment";

    private static final String KEY_URI = "args_uri";

    /**
     * Kept in a field rather than in the arguments, so a fragment recreated by the system has no
     * listener. Every callback site checks for null.
     */
    private Listener mListener;

    /**
     * Creates an instance of {@link PlaybackDrmErrorFragment}.
     *
     * @param uri - path to the video file
     * @param listener - the listener for this fragment
     * @return the fragment
     */
    public static DialogFragment newInstance(final Uri uri, final Listener listener) {
        PlaybackDrmErrorFragment fragment = new PlaybackDrmErrorFragment();
        fragment.setListener(listener);
        Bundle args = new Bundle();
        args.putParcelable(KEY_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A missing or "file" scheme uses the URI's path directly, and a media provider URI is looked
     * up in MediaStore. Any other scheme yields null, which makes the delete report failure.
     */
    private String getPathFromUri(final Context context, Uri uri) {
        String path = null;
        String scheme = uri.getScheme();

        if ((scheme == null) || ("file".equals(scheme))) {
            path = uri.getPath();
        } else if (VideoTypeChecker.isValidMediaProviderUri(uri)) {
            path = MetadataUtils.getPathFromMediaStore(context, uri);
        }
        return path;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Activity activity = getActivity();
        final Uri uri = (Uri)getArguments().getParcelable(KEY_URI);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false)
        .setTitle(R.string.rental_expire_title_txt)
        .setMessage(activity.getString(R.string.rental_expire_txt))
        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // Runs on the thread pool executor, so the delete does not wait behind other
                // AsyncTasks on the default serial executor.
                new AsyncTask<Uri, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(final Uri... values) {
                        String path = getPathFromUri(activity, values[0]);
                        // Stays false when no path could be resolved, which produces the failure
                        // toast.
                        Boolean success = false;
                        if (path != null) {
                            DeleteLicenseManager dlm = null;
                            try {
                                dlm = new DeleteLicenseManager(activity.getApplicationContext());

                                // Rights are removed before the content is deleted. They are
                                // looked up by the resolved path wrapped as a Uri, not by the
                                // original URI.
                                dlm.removeRights(Uri.parse(path));

                                //Delete the content (identify it based on path)
                                int videoId = MetadataUtils.getVideoId(activity, path);
                                // The media row is matched on its DATA column. sqlEscapeString
                                // quotes the path and escapes any single quotes so it can be
                                // embedded in the selection.
                                String where = MediaStore.MediaColumns.DATA + "=" +
                                        DatabaseUtils.sqlEscapeString(path);
                                DeleteUtils.OnDeletedListener callback =
                                        OnDeletedListenerFactory.create();
                                success = DeleteUtils.deleteItem(
                                        activity,
                                        callback,
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        where,
                                        path,
                                        videoId);
                            } finally {
                                // Release runs even when removing rights or deleting throws.
                                if (dlm != null) {
                                    dlm.release();
                                }
                            }
                        }
                        return success;
                    }

                    @Override
                    protected void onPostExecute(final Boolean success) {
                        Toast toast;
                        // doInBackground always returns a non-null Boolean, so this branch only
                        // guards against a broken contract.
                        if (success == null) {
                            throw new IllegalArgumentException("success = null");
                        } else if (!success) {
                            //Deletion failed
                            toast = Toast.makeText(activity,
                                    R.string.delete_failed_one, Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            //Deletion succeeded
                            toast = Toast.makeText(activity,
                                    R.string.mv_remove_completed_toast_txt, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        // Called after the toast whatever the outcome, so the caller can proceed
                        // in both cases.
                        if (mListener != null) {
                            mListener.onFinish();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
            }
        })
        .setNegativeButton(R.string.gui_cancel_txt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Dismissed before notifying, so the dialog is already closing when the
                    // listener reacts.
                    dialog.dismiss();
                    if (mListener != null) {
                        mListener.onFinish();
                    }
                }
            });
        AlertDialog alert = builder.create();
        return alert;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Covers a cancel that did not come from either button.
        if (mListener != null) {
            mListener.onFinish();
        }
    }
    /**
     * Setter for the listener
     *
     * @param listener is the listener set to listen for events triggered by fragment.
     */
    void setListener(final Listener listener) {
        // Also used by newInstance; the listener is never placed in the arguments.
        mListener = listener;
    }

    /**
     * Listener for error handling events.
     */
    public interface Listener {
        /**
         * Called when the dialog is dismissed or deletion has been completed.
         */
        public void onFinish();
    }

}
