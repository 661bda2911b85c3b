/*
 * Creates the cursor loader for the picker's video query unless setCursorLoader has installed one.
 * An installed loader is returned for every call, whatever the arguments. Setting null restores
 * normal creation.
 */
package com.sonyericsson.video.picker;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;

public class CursorLoaderFactory {

    private static CursorLoader mCursorLoader = null;

    private CursorLoaderFactory() {};

    public static CursorLoader createNewCursorLoader(Context context,
            Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (mCursorLoader == null) {
            return new CursorLoader(context, uri, projection, selection,
                    selectionArgs, sortOrder);
        } else {
            // The installed loader ignores the uri, projection, selection and sort order passed
            // in.
            return mCursorLoader;
        }

    }

    public static void setCursorLoader(CursorLoader cursorLoader) {
        mCursorLoader = cursorLoader;
    }

}
