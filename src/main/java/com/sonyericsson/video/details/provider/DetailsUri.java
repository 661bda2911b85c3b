package com.sonyericsson.video.details.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.net.Uri.Builder;
import android.text.TextUtils;

import java.util.List;

/**
 * A class containing all URIs use with DetailsProvider. Additionally it has a
 * set of help methods to handle the URIs.
 */
public class DetailsUri {

    static final String ITEMS_PATH = "items";
    static final String CATEGORIES_PATH = "categories";
    static final String VIEW_TYPES_PATH = "view_types";

    /**
     * Indexes into getPathSegments() for that layout: category at 1, item id at 3, view type id at
     * 5. Reordering the appended segments needs these updated too.
     */
    static final int CATEGORY_ID_PATH_IDX = 1;
    static final int ITEM_ID_PATH_IDX = 3;
    static final int VIEW_TYPE_ID_PATH_IDX = 5;

    public static final String KEY_FILE_PATH = "FilePath";
    public static final String KEY_EXPIRY_DATE = "ExpiryDate";

    /**
     * The URIs built here resolve only if this matches the authority the provider is registered
     * under.
     */
    private static final String AUTHORITY_DETAILS =
            "com.sonyericsson.video.details.provider.DetailsProvider";

    /**
     * A set of presets strings indicates contents managed by the detail view.
     *
     */
    public static final class PresetCategoryId {
        public static final String TV_PROGRAMS = "tv_programs";
        public static final String ODEKAKE = "odekake";
        public static final String CONTRIBUTORS = "contributors";
        public static final String VU_PRODUCTS = "vu_products";
        public static final String VU_AVAILABLE = "vu_available";
        public static final String VU_DOWNLOADED = "vu_downloaded";
        public static final String MOVIES = "movies";
        public static final String MEDIA_STORE = "media_store";
    }

    /**
     * The key and parameter to append to a URI query string.
     */
    public static class QueryParameter {
        private final String mKey;
        private final String mParameter;

        /**
         * Creating a query parameter with a key/parameter pair.
         * @param key The key part of the query.
         * @param parameter The parameter part of the query.
         * @throws IllegalArgumentException if key or parameter is null or empty.
         */
        public QueryParameter(String key, String parameter) {
            // TextUtils.isEmpty rejects both null and "", so an empty key or value also throws
            // despite the message.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(parameter)) {
                throw new IllegalArgumentException("Null parameter is not allowed");
            }
            mKey = key;
            mParameter = parameter;
        }
    }

    /**
     * Creating a new content details URI with a valid authority, categories, items and itemId.
     * @param category A Category that should be part of the URI.
     * @param itemId An item id that should be part of the URI.
     * @return Uri with the selected items and view types.
     */
    public static final Uri getItemUri(String category, String itemId) {
        Builder uriBuilder = new Builder();

        // appendPath encodes each value, so a category or item id containing '/' stays a single
        // segment.
        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY_DETAILS)
            .appendPath(DetailsUri.CATEGORIES_PATH)
            .appendPath(category)
            .appendPath(DetailsUri.ITEMS_PATH)
            .appendPath(itemId);

        return uriBuilder.build();
    }

    /**
     * Creating a new content details URI with a valid authority, categories, items and itemId.
     * Parameters should be added in pair of two and the preferred presentation is Key/Value.
     *
     * @param category A Category that should be part of the URI.
     * @param itemId An item id that should be part of the URI.
     * @param queryParamList The parameters that should be added in pair of two.
     * @return Uri with the selected items and view types.
     */
    public static final Uri getItemUriWithParameters(
            String category, String itemId, List<QueryParameter> queryParamList) {

        Builder uriBuilder = new Builder();

        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY_DETAILS)
            .appendPath(DetailsUri.CATEGORIES_PATH)
            .appendPath(category)
            .appendPath(DetailsUri.ITEMS_PATH)
            .appendPath(itemId);

        // A null list throws NullPointerException and an empty list gives the same URI as
        // getItemUri. Entries are appended in list order, and duplicate keys are all kept.
        for (QueryParameter param : queryParamList) {
            uriBuilder.appendQueryParameter(param.mKey, param.mParameter);
        }
        return uriBuilder.build();
    }

    /**
     * Creating a new content details URI with a valid authority,
     * categories, items, itemId and a viewTypeId.
     * @param category A category that should be part of the URI.
     * @param itemId An item id that should be part of the URI.
     * @param viewTypeId A view type id that should be part of the URI.
     * @return Uri with the selected items and view types.
     */
    public static final Uri getViewTypesUri(String category, String itemId, long viewTypeId) {
        Builder uriBuilder = new Builder();

        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY_DETAILS)
            .appendPath(DetailsUri.CATEGORIES_PATH)
            .appendPath(category)
            .appendPath(DetailsUri.ITEMS_PATH)
            .appendPath(itemId)
            .appendPath(DetailsUri.VIEW_TYPES_PATH)
            .appendPath(String.valueOf(viewTypeId));

        return uriBuilder.build();
    }

    /**
     * Creating a new content details URI with a base and a viewTypeId.
     * Resolves the original URI from the base URI.
     * @param baseUri An base Uri.
     * @param viewTypeId A view type id that should be part of the URI.
     * @return Uri with the selected items and view types.
     */
    public static final Uri getViewTypesUri(Uri baseUri, long viewTypeId) {
        // baseUri must already end at categories/{category}/items/{itemId}, or the view type id
        // will not land at index 5. For example, .../categories/movies/items/42 with id 7 becomes
        // .../items/42/view_types/7.
        Builder uriBuilder = baseUri.buildUpon();
        uriBuilder.appendPath(DetailsUri.VIEW_TYPES_PATH)
            .appendPath(String.valueOf(viewTypeId));

        return uriBuilder.build();
    }

    /**
     * Returns the info in the category token.
     * @param pathSegments The path segments of the Uri.
     * @return a category or null if none found.
     */
    public static final String retrieveCategory(List<String> pathSegments) {
        String category = null;

        // The size check keeps get() in range, so short or null lists return null instead of
        // throwing. The same pattern is used below.
        if (pathSegments != null && pathSegments.size() >= CATEGORY_ID_PATH_IDX + 1) {
            category = pathSegments.get(CATEGORY_ID_PATH_IDX);
        }
        return category;
    }

    /**
     * Returns the info in the ViewTypeId token.
     * @param pathSegments The path segments of the Uri.
     * @return a ViewType id or null if none found.
     */
    static final String retrieveViewType(List<String> pathSegments) {
        String viewType = null;

        if (pathSegments != null && pathSegments.size() >= VIEW_TYPE_ID_PATH_IDX + 1) {
            viewType = pathSegments.get(VIEW_TYPE_ID_PATH_IDX);
        }
        return viewType;
    }

    /**
     * Returns the info in the ItemId token.
     * @param pathSegments The path segments of the Uri.
     * @return An item id or null if none found.
     */
    static final String retrieveItemId(List<String> pathSegments) {
        String itemId = null;

        if (pathSegments != null && pathSegments.size() >= ITEM_ID_PATH_IDX + 1) {
            itemId = pathSegments.get(ITEM_ID_PATH_IDX);
        }
        return itemId;
    }
}
