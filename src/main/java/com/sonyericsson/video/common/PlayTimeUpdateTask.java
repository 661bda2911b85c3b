/*
 * Records that a video was just played, off the main thread. doInBackground takes the first Uri
 * and, for a MediaStore Uri, gets the file path by querying the DATA column. It then looks up the
 * video id for that path and writes the timestamp through MetadataUtils and into the VU database's
 * played_timestamp column.
 */
package com.sonyericsson.video.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.Video;

import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.sonyericsson.video.metadata.provider.vu.VUMediaStore;

/**
 * Updates the play time for the specified Video content.
 */
public class PlayTimeUpdateTask extends AsyncTask<Uri, Void, Object> {

    private final Context mContext;
    /**
     * Captured at construction, so the stored time is when the task was created, not when it runs.
     */
    private final long mTimestamp;

    /**
     * Creates a new PlayTimeUpdateTask.
     *
     * @param context The context, must not be null.
     */
    public PlayTimeUpdateTask(Context context) {
        mContext = context;
        mTimestamp = System.currentTimeMillis();
    }

    @Override
    protected Object doInBackground(Uri... params) {
        // Only the first Uri is used, so execute must be given at least one.
        Uri uri = params[0];
        String path = uri.getPath();
        if (VideoTypeChecker.isValidMediaProviderUri(uri)) {
            path = getPathFromMediaStore(uri);
        }
        if (path != null) {
            int id = MetadataUtils.getVideoId(mContext, path);
            // A result of -1 from getVideoId means no row matched, so neither store is updated.
            if (id != -1) {
                MetadataUtils.setPlayTimeStampAndDateLastAccessed(mContext.getContentResolver(),
                        id, mTimestamp);
                setPlayTimeStampForVUDatabase(new Uri.Builder().path(path).build());
            }
        }
        return null;
    }

    /**
     * Update the play stamp in the VU database.
     *
     * @param uri The content's path.
     */
    private void setPlayTimeStampForVUDatabase(Uri uri) {
        ContentValues newValues = new ContentValues();
        newValues.put("played_timestamp", mTimestamp);
        // sqlEscapeString quotes the path, so /v/it's.mp4 becomes '/v/it''s.mp4' and a quote in a
        // file name cannot break the selection.
        mContext.getContentResolver().update(VUMediaStore.Video.CONTENT_URI, newValues,
                "_data="
                        + DatabaseUtils.sqlEscapeString(uri.getPath()), null);
    }

    private String getPathFromMediaStore(Uri uri) {
        Cursor cursor = null;
        try {
            String columnList[] = {
                    Video.VideoColumns.DATA
            };
            cursor = mContext.getContentResolver().query(uri, columnList, null, null, null);
            // Any row count other than exactly one yields null, which skips the update.
            if ((cursor != null) && (cursor.getCount() == 1) && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(Video.VideoColumns.DATA);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
