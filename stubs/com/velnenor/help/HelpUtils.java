// Stand-in for the outside help app's client library: its base URI and the caller's version.
package com.velnenor.help;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class HelpUtils {

    public static final Uri BASE_URI = Uri.parse("content://com.velnenor.help/help");

    private HelpUtils() {
    }

    /** Appends the caller's version code as the "version" parameter. */
    public static Uri.Builder uriWithAddedVersionParameter(Context context, Uri.Builder builder) {
        try {
            builder.appendQueryParameter("version", String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).getLongVersionCode()));
        } catch (PackageManager.NameNotFoundException e) {
            // no version to add
        }
        return builder;
    }
}
