// Stand-in for the contract of the outside update-center app's provider.
package com.sonyericsson.updatecenter;

import android.net.Uri;

public final class UpdateContract {

    public static final String AUTHORITY = "com.sonyericsson.updatecenter";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/updates");

    private UpdateContract() {
    }

    public static final class ApplicationUpdate {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(UpdateContract.CONTENT_URI,
                "application");

        private ApplicationUpdate() {
        }
    }
}
