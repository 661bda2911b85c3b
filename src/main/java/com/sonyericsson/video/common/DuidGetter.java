/*
 * Supplies one cached DUID string for the process. The first getInstance call resolves it: if a
 * content provider is registered for AUTHORITY, the value comes from the first row of DUID_URI,
 * otherwise from the vuplugin DrmInfoRetriever's getDuid. Later calls return that value without
 * querying again, even if the provider appears afterwards.
 */
package com.sonyericsson.video.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

/**
 * DuidGetter class.<br/>
 * To wrap the logic to retrieve DUID in VU or normal solution.
 */
public class DuidGetter {
    private static DuidGetter sDuidGetterInstance;

    private static final String AUTHORITY =
            "com.draratro.snei.np.android.account.provider";

    private static final Uri DUID_URI = Uri
            .parse("content://com.draratro.snei.np.android.account.provider/duid");

    private static final String COLUMN_DATA = "data";

    private static final String DUID = "duid";

    private static final String[] DUID_PROJECTION = {COLUMN_DATA};

    private String mDuid;

    private DuidGetter(Context context) {
        mDuid = retrieveDuid(context);
    }

    /**
     * Create new instance.
     * @return DuidGetter instance.
     */
    public synchronized static DuidGetter getInstance(Context context) {
        // A null context makes the constructor throw before the field is set, so a later call with
        // a valid context retries.
        if (sDuidGetterInstance == null) {
            sDuidGetterInstance = new DuidGetter(context);
        }
        return sDuidGetterInstance;
    }

    /**
     * Get Duid of Marlin DRM.
     * @return Duid Marlin DRM.
     */
    public String getDuid() {
        return mDuid;
    }

    private String retrieveDuid(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is not allowed to be null");
        }

        final String duid = isDuidProviderExists(context) ? getDuidFromDuidProvier(context)
                : com.sonyericsson.video.vuplugin.drm.DrmInfoRetriever.getInstanceForMarlin()
                        .getDuid();
        return duid;
    }

    /**
     * Check if the Duid Provider exists
     * @param context context object.
     * @return The Duid Provider exists or not.
     */
    public static boolean isDuidProviderExists(Context context) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = null;
        if (pm != null) {
            info = pm.resolveContentProvider(AUTHORITY, 0);
        }
        // A null PackageManager or an unresolved authority both report the provider as absent.
        return info != null ? true : false;
    }

    private static String getDuidFromDuidProvier(Context context) {
        String ret = null;
        final Cursor cursor = context.getContentResolver().query(DUID_URI, DUID_PROJECTION,
                null, null, null);
        // Returns null when the query gives no cursor or no rows; only the first row's data column
        // is read, and the finally block closes the cursor even if reading throws.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    ret = (cursor.getString(cursor.getColumnIndex(COLUMN_DATA)));
                }
            } finally {
                cursor.close();
            }

        }
        return ret;
    }
}
