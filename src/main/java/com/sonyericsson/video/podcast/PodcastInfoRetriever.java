package com.sonyericsson.video.podcast;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.sonyericsson.video.common.Logger;
import com.velnenor.podcast.Podcast;

/**
 * PodcastInfoRetriever is a class to retrieve podcast content information.
 */
public class PodcastInfoRetriever {

    private static final String DATA_SELECTION = "_data=?";

    private static final String[] DATA_PROJECTION = {
        "_id",
        "_data"
    };

    /**
     * Ctor.
     */
    private PodcastInfoRetriever() {
    }

    /**
     * Return whether the content is registered as podcast content or not.
     *
     * @param context {@link Context}.
     * @param filepath file path of the content.
     * @return true if the content is podcast content otherwise false.
     */
    public static boolean isPodcastContent(final Context context, final String filepath) {
        boolean ret = false;
        // A null or empty path returns false without querying.
        if (!TextUtils.isEmpty(filepath)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        Podcast.Episodes.getUri(), DATA_PROJECTION, DATA_SELECTION, new String[] {
                            filepath
                        }, null);
                if (cursor != null) {
                    // True when at least one episode row has exactly this _data path. A null
                    // cursor or a caught exception leaves the result false.
                    ret = cursor.moveToFirst();
                }
            } catch (Exception e) {
                Logger.e("Exception occrued while podcast cursor operation.", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ret;
    }
}
