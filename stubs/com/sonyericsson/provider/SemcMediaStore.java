// Stand-in for the vendor media store extension. Its extended video table is the platform video
// table plus a file-type column ("somctype"); here the platform table stands for it.
package com.sonyericsson.provider;

import android.net.Uri;
import android.provider.MediaStore;

public final class SemcMediaStore {

    private SemcMediaStore() {
    }

    public static final class ExtendedVideo {
        private ExtendedVideo() {
        }

        public static final class Media {
            public static final Uri EXTERNAL_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            private Media() {
            }
        }
    }
}
