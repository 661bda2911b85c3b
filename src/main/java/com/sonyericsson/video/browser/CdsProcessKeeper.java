/*
 * Runs a query on the devices URI of the home_media plugin in a background task and holds the
 * resulting cursor until close() closes it in another background task. open() does nothing when a
 * cursor is already held or the authority is empty.
 */
package com.sonyericsson.video.browser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sonyericsson.video.common.Logger;
import com.velnenor.mediacontent.ContentPlugin;

/**
 * Keeps a cursor on the CDS devices open between open() and close().
 */
public class CdsProcessKeeper {

    private Cursor mCdsCursor;

    private final Context mContext;

    CdsProcessKeeper(Context context) {
        mContext = context;
    }

    void open() {
        // Created on the calling thread and then used inside the background task.
        final PluginManager pm = PluginManager.newInstance(mContext);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (mCdsCursor == null) {
                    String authority = pm.getPluginAuthority("home_media");
                    if (!TextUtils.isEmpty(authority)) {
                        Uri uri = ContentPlugin.Devices.getUri(authority);
                        try {
                            // A failed query is logged, and the field stays null.
                            mCdsCursor = mContext.getContentResolver().query(uri, null, null, null, null);
                        } catch ( Exception e) {
                            Logger.e("Exception occrued: ", e);
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    void close() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // If no cursor is held, close does nothing.
                if (mCdsCursor != null) {
                    mCdsCursor.close();
                    mCdsCursor = null;
                }
                return null;
            }
        }.execute();
    }
}
