package com.velnenor.video.contentplugin;

import android.net.Uri;

/**
 * The contract between the app and a video content plugin provider: the URI shapes the plugin's
 * provider answers (content://authority/items/...).
 */
public final class VideoContentPlugin {

    private VideoContentPlugin() {
    }

    /**
     * Builds content://authority/path.../last.
     */
    static Uri build(String authority, String... segments) {
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority);
        for (String segment : segments) {
            builder.appendPath(segment);
        }
        return builder.build();
    }

    /** The plugin's items. */
    public static final class Items {
        public static final String PATH = "items";

        private Items() {
        }

        /**
         * @param type a list type such as "recommend", "collection" or "banner".
         */
        public static Uri getUri(String authority, String type) {
            return build(authority, PATH, type);
        }

        /** Category list, or the items of one category. */
        public static final class Categories {
            public static final String PATH = "categories";

            public static Uri getUri(String authority) {
                return build(authority, Items.PATH, PATH);
            }

            public static Uri getUri(String authority, String categoryId) {
                return build(authority, Items.PATH, PATH, categoryId);
            }
        }

        /** Details of one product. */
        public static final class Detail {
            public static final String PATH = "detail";

            public static Uri getUri(String authority, String productId) {
                return build(authority, Items.PATH, PATH, productId);
            }
        }

        /** The product that holds a file (content) id. */
        public static final class ProductId {
            public static final String PATH = "product_id";

            public static Uri getUri(String authority, String fileId) {
                return build(authority, Items.PATH, PATH, fileId);
            }
        }

        /** The SKUs of one product. */
        public static final class Sku {
            public static final String PATH = "sku";

            public static Uri getUri(String authority, String productId) {
                return build(authority, Items.PATH, PATH, productId);
            }
        }

        /** Search in a range ("all", a category...) for a word, given as query parameter. */
        public static final class Search {
            public static final String PATH = "search";
            public static final String PARAM_WORD = "word";

            public static Uri getUri(String authority, String range, String word) {
                return build(authority, Items.PATH, PATH, range).buildUpon()
                        .appendQueryParameter(PARAM_WORD, word).build();
            }
        }

        /** Products related to one product. */
        public static final class Related {
            public static final String PATH = "related";

            public static Uri getUri(String authority, String productId) {
                return build(authority, Items.PATH, PATH, productId);
            }
        }

        /** The rating score of one product. */
        public static final class Rating {
            public static final String PATH = "rating";

            public static Uri getUri(String authority, String productId) {
                return build(authority, Items.PATH, PATH, productId);
            }
        }
    }
}
