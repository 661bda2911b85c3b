package com.sonyericsson.video.vu.contentsmonitor.contentmanager;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.draratro.snei.vu.vuplugin.drm.DlsController;
import com.sonyericsson.video.vu.contentsmonitor.utilities.ContentsMonitorCommonUtil;

import java.io.File;

/**
 * Content manager delivers a bunch of APIs of Community Video contents.
 */
public class ContentManager {
    /**
     * The sidecar name keeps this exact upper-case suffix. A video at /sdcard/a.mnv is paired with
     * /sdcard/a.M4T.
     */
    private static final String CLOSEDCAPTION_EXTENSION = ".M4T";

    private static final String END_OF_FILENAME = ".";

    /**
     * Contents monitor extensions list.
     */
    private static final String[] EXTENSIONS = {
        CLOSEDCAPTION_EXTENSION
    };

    private static final long WAITTIME_FOR_DELETE_LICENSEFILE = (1000L * 30);

    private Context mContext;

    /**
     * Constructor.
     * @param context Application context.
     */
    public ContentManager(Context context) {
        // The context is kept for the manager's lifetime and serves the content resolver and the
        // DLS controller.
        mContext = context;
    }

    /**
     * Query video files.
     * @param uri content provider Uri
     * @param param Query parameter
     * @return Cursor
     */
    public Cursor query(Uri uri, CmQueryParameter param) {
        // Returns null when uri or param is null, or when the resolver throws one of the two
        // caught exceptions. A non-null cursor must be closed by the caller.
        Cursor c = null;

        if (uri != null && param != null) {
            Uri uriWithOption = getUriWithAppendedOption(uri, param);

            try {
                c = mContext.getContentResolver().query(uriWithOption, param.projection,
                        param.where, param.selectionArgs, param.sortOrder);
            } catch (final IllegalStateException e) {
                ContentsMonitorCommonUtil.logError(getClass().getSimpleName()
                        + " : IllegalStateException occurred : " + e.getMessage());
            } catch (final SQLiteException e) {
                ContentsMonitorCommonUtil.logError(getClass().getSimpleName()
                        + " : SQLiteException occurred : " + e.getMessage());
            }
        }

        return c;
    }

    /**
     * Get URI with appended option.
     * It doesn't check whether the limit value and offset value range is valid.
     * @param uri content provider Uri
     * @param param Query parameter
     * @return URI with appended option
     */
    protected Uri getUriWithAppendedOption(Uri uri, CmQueryParameter param) {
        Uri option = uri;

        if (param.limit != 0 && param.offset != 0) {
            option = Uri.withAppendedPath(option, "limit/params");
            option = option.buildUpon().appendQueryParameter("limit", String.valueOf(param.limit))
                    .build();
            option = option.buildUpon()
                    .appendQueryParameter("offset", String.valueOf(param.offset)).build();
        } else if (param.limit != 0) {
            option = Uri.withAppendedPath(option, "limit/params");
            option = option.buildUpon().appendQueryParameter("limit", String.valueOf(param.limit))
                    .build();
        } else if (param.offset != 0) {
            option = Uri.withAppendedPath(option, "limit/params");
            option = option.buildUpon()
                    .appendQueryParameter("offset", String.valueOf(param.offset)).build();
        }

        return option;
    }

    /**
     * Delete specified content files.
     * @param path Content path
     * @return number of deleted contents
     */
    public int delete(String path) {
        int num = 0;

        // A null or empty path touches nothing and returns 0.
        if (path == null || path.isEmpty()) {
            // Nop.
        } else {
            // Rights are removed before the MediaDB row is deleted, even if no row turns out to
            // match the path.
            deleteLicenseFile(path, mContext);
            // The escaped path is single-quoted, so a quote inside the path stays part of the
            // literal. Example: _data = '/sdcard/a.mnv'.
            String deleteVideoSql = CmMediaStore.CmVideo.Media.DATA + " = "
                    + DatabaseUtils.sqlEscapeString(path);

            ContentsMonitorCommonUtil.logDebug(
                    getClass().getSimpleName() + ":deleteContent: " + deleteVideoSql);

            // Delete video file from MediaDB.
            num = mContext.getContentResolver().delete(
                    CmMediaStore.CmVideo.Media.EXTERNAL_CONTENT_URI, deleteVideoSql, null);

            // Sidecar files are only removed when at least one video row was deleted. With no
            // matching row they stay on storage.
            if (num > 0) {
                // Delete related files in SDCard.
                deleteRelatedFiles(path);
            }
        }

        return num;
    }

    /**
     * Delete related files in MediaDB and SDCard.
     * @param path Content path
     */
    private void deleteRelatedFiles(String path) {
        // Everything after the last dot of the file name is replaced by each extension, so
        // /sdcard/a.mnv gives /sdcard/a.M4T.
        int index = path.lastIndexOf(END_OF_FILENAME);
        // A path without an extension is used as it is.
        String str = index > path.lastIndexOf(File.separator) ? path.substring(0, index) : path;

        // Delete related files in MediaDB and SDCard.
        for (int i = 0; i < EXTENSIONS.length; i++) {
            File filePath = new File(str + EXTENSIONS[i]);

            if (filePath.exists()) {
                // The sidecar's MediaDB row is deleted only after the file itself was deleted. If
                // the file delete fails, the row is kept.
                if (filePath.delete()) {
                    String deleteSubtitleSql = CmMediaStore.CmFile.DATA + "=" +
                            DatabaseUtils.sqlEscapeString(str + EXTENSIONS[i]);
                    int ret = mContext.getContentResolver()
                            .delete(CmMediaStore.CmFile.EXTERNAL_CONTENT_URI, deleteSubtitleSql, null);

                    // A failed row delete is only logged and does not change the count returned by
                    // delete().
                    if (ret <= 0) {
                        ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName()
                                + ": Fail to delete data from MediaDB : "
                                + filePath.getPath());
                    }
                } else {
                    ContentsMonitorCommonUtil.logError(getClass().getSimpleName()
                            + " : Fail to delete file : " + filePath.getPath());
                }
            }
        }
    }

    /**
     * A fresh controller is created, initialised and destroyed for each removal.
     */
    private void deleteLicenseFile(String contentPath, Context context) {
        DlsController dls = new DlsController(context);
        dls.init();
        dls.removeRights(DlsController.ContentMode.OFFLINE, contentPath);
        dls.destroy();
    }
}
