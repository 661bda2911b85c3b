package com.sonyericsson.video.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.history.OnDeletedListenerFactory;
import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.sonyericsson.video.metadata.provider.vu.VUMediaStore;

import java.io.File;

/**
 * Methods for deleting items with respect to MetadataProvider.
 */
public class DeleteUtils {

    public interface OnDeletedListener {
        /**
         * Called after an item is deleted.
         *
         * @param context The application's context.
         * @param path Removed item's path.
         */
        void onDeleted(Context context, String path);
    }

    /**
     * deleteItem succeeds only when exactly one row is deleted. Zero rows, several rows, or -1
     * from a failed call all count as failure.
     */
    private static final int SUCCESS = 1;

    /**
     * No instantiation.
     */
    private DeleteUtils() {
    }

    /**
     * Delete the item for the given URI.
     *
     * @param context The application's context.
     * @param callback called if not null when item was successfully deleted.
     * @param contentUri Content URI.
     * @param selection Selection string for getting uri list.
     * @param path Path for the items.
     * @param videoId The media id in the video database.
     * @return true if successful.
     */
    public static boolean deleteItem(Context context, OnDeletedListener callback,
            Uri contentUri, String selection, String path, int videoId) {
        final boolean deleteResult = deleteItemInternal(context.getContentResolver(),
                contentUri, selection);
        if (deleteResult) {
            // Cache clearing and the callback need a path; a successful delete with an empty path
            // skips both.
            if (!TextUtils.isEmpty(path)) {
                BitmapManager.getInstance().clearCache(path);
                if (callback != null) {
                    callback.onDeleted(context, path);
                }
            }
            // -1 means no video row is known, so nothing is marked.
            if (videoId > -1) {
                markDeleteItemToVideoDB(context.getContentResolver(), videoId);
            }
        }
        return deleteResult;
    }

    /**
     * Delete the selected item.
     *
     * @param context The application's context.
     * @param callback called if not null when item was successfully deleted.
     * @param contentUri content URI.
     * @param selection Selection string for getting uri list.
     * @param path path for the items.
     * @param videoId The media id in the video database.
     * @return true if successful.
     */
    public static boolean deleteVUItem(Context context, OnDeletedListener callback,
            Uri contentUri, String selection, String path, int videoId) {
        final boolean deleteResult = deleteItem(context, callback, contentUri, selection, path,
                videoId);
        // The VU store row is removed only after the first delete succeeded. Its own result is not
        // checked, so the return value reflects only the first delete.
        if (deleteResult) {
            deleteItemFromVUMediaStore(context.getContentResolver(), videoId);
        }
        return deleteResult;
    }

    /**
     * Returns true if exactly one row was deleted.
     */
    private static boolean deleteItemInternal(ContentResolver contentResolver, Uri contentUri,
            String selection) {
        return (delete(contentResolver, contentUri, selection,
                null) == SUCCESS);
    }

    /*
     * The video is not really deleted, the available timestamp is set
     * to the delete time instead.
     */
    private static void markDeleteItemToVideoDB(ContentResolver contentResolver, int videoId) {
        if (videoId >= 0) {
            MetadataUtils.updateAvailableTimestamp(contentResolver, videoId,
                    System.currentTimeMillis());
        }
    }

    private static void deleteItemFromVUMediaStore(ContentResolver contentResolver, int videoId) {
        if (videoId >= 0) {
            // videoId is an int, so concatenating it needs no escaping.
            String selection = "local_video_id=" + videoId;
            delete(contentResolver, VUMediaStore.Video.CONTENT_URI, selection, null);
        }
    }

    /**
     * Delete the given file.
     *
     * @param file File to be deleted.
     */
    public static void deleteFile(File file) {
        // A missing file is a no-op. A failed delete or a SecurityException is logged, never
        // thrown.
        try {
            if (file.exists()) {
                final boolean deleted = file.delete();
                if (!deleted) {
                    Logger.w("Failed to delete file: " + file.getPath());
                }
            }
        } catch (SecurityException se) {
            Logger.w("deleteFromFile caught an exception: " + se.toString());
        }
    }

    /**
     * Delete the cc item for the given path
     *
     * @param contentResolver The content resolver.
     * @param path The video path.
     */
    public static void deleteCcFile(ContentResolver contentResolver, String path) {
        if (contentResolver == null || path == null) {
            throw new IllegalArgumentException("no parameter is allowed to be null!");
        }

        // Remove from content resolver first.
        Uri uri = MediaStore.Files.getContentUri("external");
        // Escaping quotes the path, so characters such as a single quote cannot end the literal.
        String selection = MediaStore.MediaColumns.DATA
                + "=" + DatabaseUtils.sqlEscapeString(path);
        // The file below is deleted even if no row matched or this delete failed.
        delete(contentResolver, uri, selection, null);

        // Then remove from file system.
        File ccFile = new File(path);
        deleteFile(ccFile);
    }

    /**
     * Creates selection for finding local file from the _data column.
     *
     * @param uri Uri of file stored in local file system.
     * @return Selection Selection string for finding local file from
     *         the _data column.
     */
    public static String createLocalFileDeleteSelection(Uri uri) {
        String path = null;
        if (uri != null) {
            path = uri.getPath();
        }
        // With a null uri the selection reads "_data=null". It matches no row, since a comparison
        // with NULL is never true in SQL.
        if (!TextUtils.isEmpty(path)) {
            path = DatabaseUtils.sqlEscapeString(path);
        }
        return MediaStore.Video.VideoColumns.DATA + "=" + path;
    }

    /**
     * Delete from content resolver.
     */
    private static int delete(ContentResolver contentResolver, Uri url, String where,
            String[] selectionArgs) {
        // -1 marks a failed call: any exception from the provider is logged and turned into this
        // value.
        int deleteStatus = -1;
        try {
            deleteStatus = contentResolver.delete(url, where, selectionArgs);
        } catch (Exception e) {
            Logger.w("delete caught an exception: " + e.toString());
        }
        return deleteStatus;
    }

    /**
     * Delete the item in background.
     *
     * @param videoId video id
     * @param path the file path
     * @param selection Selection string
     * @param uriToDeleteFrom database to be deleted from
     */
    public static void deleteItemAsync(final Context context, final int videoId,
            final String path, final String selection, final Uri uriToDeleteFrom) {

        AsyncTask<Object, Void, Boolean> deleteTask = new AsyncTask<Object, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                // -1 means the id is unknown, so it is looked up by path.
                final int id = (videoId == -1) ? MetadataUtils.getVideoId(
                        context, path) : videoId;
                OnDeletedListener callback = OnDeletedListenerFactory.create();
                boolean success = DeleteUtils.deleteItem(context,
                        callback, uriToDeleteFrom, selection, path, id);

                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success == null) {
                    throw new IllegalArgumentException("success = null");
                } else if (success) {
                    Toast.makeText(context, R.string.mv_remove_completed_toast_txt,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.delete_failed_one,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        deleteTask.execute(context.getContentResolver());
    }
}
