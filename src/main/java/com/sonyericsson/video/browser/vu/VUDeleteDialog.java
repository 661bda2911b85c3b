/*
 * Shows a non-cancelable dialog that asks before deleting one local video, then does the deletion
 * off the UI thread. newInstance stores the item's path and id in the fragment arguments. On
 * confirmation, onCreateDialog reads them and starts an AsyncTask that removes DRM rights, deletes
 * a companion .M4T file, and passes a media-store selection to DeleteUtils.deleteVUItem. The
 * result returns to the UI thread, which shows a toast, asks MetadataService to resync on success,
 * and releases the DeleteLicenseManager created with this dialog.
 */
package com.sonyericsson.video.browser.vu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeleteUtils;
import com.sonyericsson.video.common.PathUtils;
import com.sonyericsson.video.drm.DeleteLicenseManager;
import com.sonyericsson.video.history.OnDeletedListenerFactory;
import com.sonyericsson.video.metadata.MetadataService;
import com.sonyericsson.video.metadata.common.MetadataUtils;

import java.io.File;

/**
 * This class is used to show dialog of confirmation with of
 * deleting VU files.
 */
public class VUDeleteDialog extends DialogFragment {

    /**
     * Factory method to get new instance of delete dialog.
     *
     * @param contentUri the content uri of history item
     * @param id the id of item
     * @return The instance of delete dialog.
     */
    public static VUDeleteDialog newInstance(Uri contentUri, int id) {
        VUDeleteDialog deleteDialog = new VUDeleteDialog();

        Bundle args = new Bundle();
        // Only the path part of the URI is stored, so later code treats this value as a file path.
        // It is parsed back into a Uri and also wrapped in a File.
        args.putString("content_uri", contentUri.getPath());
        args.putInt("work_id", id);
        deleteDialog.setArguments(args);
        return deleteDialog;
    }

    /**
     * The arguments, activity and DeleteLicenseManager are captured as finals here so the
     * background task can read them after the dialog has closed.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final Activity activity = getActivity();
        final int videoId = args.getInt("work_id");
        final Context context = getActivity().getApplicationContext();
        final DeleteLicenseManager dlm = new DeleteLicenseManager(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false)
                .setMessage(getActivity().getString(
                        R.string.mv_context_list_remove_local_videos_txt))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The task runs on the thread pool executor and receives the activity's
                        // ContentResolver as its single parameter.
                        new AsyncTask<ContentResolver, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(ContentResolver... contentResolver) {
                                ContentResolver contentResolverOut = contentResolver[0];
                                // A null resolver yields false, so onPostExecute still runs: it
                                // shows the failure toast and releases the license manager.
                                if (contentResolverOut == null) {
                                    return false;
                                }
                                String contentUri = args.getString("content_uri");
                                // Rights are removed before any file or row is deleted, and this
                                // happens whatever the later steps return.
                                dlm.removeRights(Uri.parse(contentUri));

                                int id = videoId;
                                //If it is not present
                                if (id == -1) {
                                    // An id of -1 means the caller had no id, so one is looked up
                                    // from the stored path.
                                    id = MetadataUtils.getVideoId(context, Uri.parse(contentUri)
                                            .getPath());

                                }

                                Uri fileContentUri = Uri.fromFile(new File(contentUri));
                                deleteM4TFile(contentResolverOut, fileContentUri);
                                // sqlEscapeString quotes the path and doubles any single quote
                                // inside it, so a path such as a'b becomes the literal 'a''b' in
                                // the DATA = clause.
                                String where = MediaStore.Video.VideoColumns.DATA
                                        + "=" + DatabaseUtils.sqlEscapeString(contentUri);
                                DeleteUtils.OnDeletedListener listener =
                                        OnDeletedListenerFactory.create();
                                // The task's result is whatever deleteVUItem returns; the M4T
                                // removal above does not affect it.
                                return DeleteUtils.deleteVUItem(activity,
                                        listener,
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where,
                                        contentUri,
                                        id);
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                // A null result counts as failure. In both branches the toast is
                                // shown and the license manager is released afterwards, so it is
                                // used only for this one deletion.
                                boolean checkResult = result == null ? false : result;
                                if (checkResult) {
                                    VUDeleteDialog.this.dismiss();
                                    Toast toast = Toast
                                            .makeText(activity,
                                                    R.string.mv_remove_completed_toast_txt,
                                                    Toast.LENGTH_SHORT);
                                    toast.show();
                                    Intent metadataServiceIntent
                                            = new Intent(activity, MetadataService.class);
                                    // This action string asks MetadataService to resynchronise its
                                    // content list once the item has gone.
                                    metadataServiceIntent.setAction(
                                            "com.sonyericsson.video.metadata.SYNC_VU_CONTENTS");
                                    activity.startService(metadataServiceIntent);
                                } else {
                                    Toast toast = Toast.makeText(activity,
                                            R.string.delete_failed_one,
                                            Toast.LENGTH_SHORT);
                                         toast.show();
                            }
                        // Release the resources of DeleteLicenseManager
                        dlm.release();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.getContentResolver());
            }
        }).setNegativeButton(R.string.gui_cancel_txt,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Deletes the .M4T file that sits beside the media file, found by swapping the extension.
     * Nothing happens if no such file is reported, the swapped Uri is null, or its path is empty.
     */
    private void deleteM4TFile(ContentResolver contentResolver, Uri uriOfMedia) {
        if (PathUtils.hasExtraFile(uriOfMedia, ".M4T")) {
            Uri cc = PathUtils.changeUriExtension(uriOfMedia, ".M4T");
            if (cc != null) {
                String path = cc.getPath();
                if (!TextUtils.isEmpty(path)) {
                    DeleteUtils.deleteCcFile(contentResolver, cc.getPath());
                }
            }
        }
    }

}
