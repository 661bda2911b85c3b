/*
 * Resolves a device unique id once per process and caches it in a singleton. It first queries the
 * "data" column of an account content provider, but only when that provider is installed. If the
 * result is null or empty, it falls back to the duid that DrmInfoRetriever read from MediaDrm,
 * which may itself be null. The Context is used only by the first getInstance call.
 */
package com.sonyericsson.video.vuplugin.drm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class DuidGetter {

    private static final String AUTHORITY = "com.draratro.snei.np.android.account.provider";

    private static final String COLUMN_DATA = "data";

    private static final String DUID = "duid";

    private static DuidGetter sDuidGetterInstance;

    private static final Uri DUID_URI =
            Uri.parse("content://" + AUTHORITY + "/" + DUID);

    private static final String[] DUID_PROJECTION = new String[] {
            COLUMN_DATA
    };

    private String mDuid;

    private DuidGetter(final Context context) {
        mDuid = retrieveDuid(context);
    }

    /**
     * Any Context passed after the first call is ignored. A null Context on the first call throws
     * IllegalArgumentException, and no instance is kept.
     */
    public static synchronized DuidGetter getInstance(final Context context) {
        if (sDuidGetterInstance == null) {
            sDuidGetterInstance = new DuidGetter(context);
        }
        return sDuidGetterInstance;
    }

    public String getDuid() {
        return mDuid;
    }

    private String retrieveDuid(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is not allowed to be null");
        }

        String duid;

        // The provider is checked for first, so the query never runs against an authority that is
        // not installed.
        if (isDuidProviderExists(context)) {
            duid = getDuidFromDuidProvier(context);
            // An empty string counts the same as null, which triggers the MediaDrm fallback.
            if (!TextUtils.isEmpty(duid)) {
                return duid;
            }
        }

        // Try to get from MediaDrm API
        duid = DrmInfoRetriever.getInstanceForMarlin().getDuid();
        return duid;
    }

    /**
     * resolveContentProvider returns null when no provider has this authority, and a missing
     * PackageManager is treated the same way.
     */
    private static boolean isDuidProviderExists(final Context context) {
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo provider = null;
        if (packageManager != null) {
            provider = packageManager.resolveContentProvider(AUTHORITY, 0);
        }
        return provider != null;
    }

    /**
     * Reads the data column of the first row only. It returns null if the query yields no cursor
     * or no rows.
     */
    private static String getDuidFromDuidProvier(final Context context) {
        String duid = null;
        Cursor cursor =
                context.getContentResolver().query(DUID_URI, DUID_PROJECTION,
                        null,
                        null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    duid = cursor.getString(cursor.getColumnIndex(COLUMN_DATA));
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading the column throws.
                cursor.close();
            }
        }
        return duid;
    }

}
