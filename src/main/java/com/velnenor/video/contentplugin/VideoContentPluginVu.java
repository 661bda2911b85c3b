package com.velnenor.video.contentplugin;

import android.net.Uri;

/**
 * The store plugin's own additions to {@link VideoContentPlugin}.
 */
public final class VideoContentPluginVu {

    private VideoContentPluginVu() {
    }

    /** Download information of the items of a collection. */
    public static final class DownloadItems {
        public static final String PATH = "download_items";

        /**
         * @param type the list type, e.g. "collection".
         * @param id the id in that list.
         */
        public static Uri getUri(String authority, String type, String id) {
            return VideoContentPlugin.build(authority, PATH, type, id);
        }
    }
}
