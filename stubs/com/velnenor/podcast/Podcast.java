// Stand-in for the contract of the outside podcast app's provider.
package com.velnenor.podcast;

import android.net.Uri;

public final class Podcast {

    public static final String AUTHORITY = "com.velnenor.podcast";

    private Podcast() {
    }

    public static final class Episodes {
        private Episodes() {
        }

        public static Uri getUri() {
            return Uri.parse("content://" + AUTHORITY + "/episodes");
        }
    }
}
