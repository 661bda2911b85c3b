package com.sonyericsson.video.podcast;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.velnenor.podcast.Podcast;

/**
 * PodcastFirstPlayedCheckTask is AsyncTask implementation for refreshing user status in Podcast
 * DB. It tracks an event when the podcast content is played for the first time, then marks the
 * content as played.
 */
public class PodcastFirstPlayedCheckTask extends AsyncTask<String, Void, Object> {

    private static final int NOT_PLAYED = 0;

    private static final int IS_PLAYED = 1;

    private static final String SELECTION = "_data=?";

    private static final String[] PROJECTION = {
        "_id",
        "is_played"
    };

    private final Context mContext;

    /**
     * Ctor.
     *
     * @param context {@link Context}.
     */
    public PodcastFirstPlayedCheckTask(final Context context) {
        if (context == null)
            throw new IllegalArgumentException("resolver is not allowed to be null");
        mContext = context;
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Object doInBackground(final String... params) {
        // Only the first path is used; calling execute() with no arguments throws here.
        final String filepath = params[0];
        if (!TextUtils.isEmpty(filepath)) {
            // The check has to run before the update below. Once the row is marked played,
            // isFirstPlayed() can no longer see the first play and the event would never be sent.
            if (isFirstPlayed(filepath)) {
                EasyTrackerWrapper.getInstance().trackEvent(mContext.getString(R.string.category_podcast),
                        mContext.getString(R.string.action_podcast_update), "", 0L);
            }

            final ContentValues values = new ContentValues();
            values.put("is_played", IS_PLAYED);
            // This runs on every play, not only the first. A path with no matching row updates
            // nothing.
            mContext.getContentResolver()
                    .update(Podcast.Episodes.getUri(), values, SELECTION, new String[] {filepath});
        }
        return null;
    }

    /**
     * Return whether podcast content is first playing or not.
     *
     * @param filepath file path of podcast content.
     * @return true if not played otherwise false.
     */
    private boolean isFirstPlayed(final String filepath) {
        // Any failure, a null cursor or no matching row leaves this false, so no event is tracked.
        boolean ret = false;
        if (!TextUtils.isEmpty(filepath)) {
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(
                        Podcast.Episodes.getUri(), PROJECTION, SELECTION, new String[] {
                            filepath
                        }, null);

                if (cursor != null && cursor.moveToFirst()) {
                    // A missing column reads as -1. Only an explicit 0 counts as not yet played.
                    int status = CursorHelper.getInt(cursor, "is_played", -1);
                    ret = (status == NOT_PLAYED ? true : false);
                }
            } catch (Exception e) {
                // do nothing.
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ret;
    }
}
