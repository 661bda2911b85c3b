/*
 * Runs a CursorLoader query but turns a failing query into a logged warning and a null cursor.
 */
package com.sonyericsson.video.common;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.OperationCanceledException;

/**
 * A CursorLoader whose query failure gives no cursor instead of an exception.
 */
public class SafeCursorLoader extends CursorLoader {

    public SafeCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        try {
            return super.loadInBackground();
        } catch (OperationCanceledException e) {
            throw e;
        } catch (RuntimeException e) {
            Logger.w("query failed: " + getUri(), e);
            // Callers must handle a null cursor here.
            return null;
        }
    }
}
