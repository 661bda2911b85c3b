package com.sonyericsson.video.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.util.Log;

import java.util.concurrent.Callable;

/**
 * Handling Database updates.
 */
public class LocalDataSetCallable implements Callable<Boolean> {

    private final ContentResolver mResolver;

    private final MediaStoreData mData;

    /**
     * Constructor.
     * @param data The data for update
     * @param context The application context
     */
    public LocalDataSetCallable(MediaStoreData data, Context context) {
        mResolver = context.getContentResolver();
        mData = data;
    }

    /**
     * Sets the data on a separate thread.
     * @return True if success
     */
    public Boolean call() {
        boolean ret = true;

        // Only the bookmark column is written. Title and mime type are never updated.
        ContentValues cv = new ContentValues(1);
        cv.put(MediaStore.Video.Media.BOOKMARK, mData.getBookmark());

        try {
            // Zero rows updated counts as failure, as does a provider that rejects updates. Any
            // other exception escapes to the calling task.
            int count = mResolver.update(mData.getUri(), cv, null, null);
            if (count <= 0) {
                ret = false;
            }
        } catch (UnsupportedOperationException e) {
            Log.w("SemcVideoPlayer", "Exception occured while setting bookmark", e);
            ret = false;
        }
        return ret;
    }
}
