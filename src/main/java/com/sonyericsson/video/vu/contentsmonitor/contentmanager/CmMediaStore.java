package com.sonyericsson.video.vu.contentsmonitor.contentmanager;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Utility class for access to the Android Media Store. It provides
 * URIs for commonly used database columns.
 */
public class CmMediaStore {
    private static final String SCHEME = "content";
    private static final String AUTHORITY = "media";
    private static final String EXTERNAL = "external";

    /**
     * Utility class defining columns in the Android Media file Storage.
     */
    public static class CmFile implements MediaStore.Files.FileColumns {
        public static final Uri EXTERNAL_CONTENT_URI = MediaStore.Files.getContentUri(EXTERNAL);
    }

    /**
     * Utility class defining columns in the Android Media video Storage.
     */
    public static class CmVideo {
        /**
         * Utility class defining columns in the Android Media video media Storage.
         */
        public static class Media implements MediaStore.Video.VideoColumns {
            private static final String CONTENT_DIRECTORY = "video/media";
            private static final String COUNT_DIRECTORY = CONTENT_DIRECTORY + "/count";

            public static final Uri EXTERNAL_CONTENT_URI =
                    Uri.parse(SCHEME + "://" + AUTHORITY + "/" + EXTERNAL + "/" + CONTENT_DIRECTORY);

            public static final Uri EXTERNAL_COUNT_URI =
                    Uri.parse(SCHEME + "://" + AUTHORITY + "/" + EXTERNAL + "/" + COUNT_DIRECTORY);
        }
    }
}
