package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.net.Uri;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.UriParameterizable;

import java.util.Map;

/**
 * Helper class for building Content Provider Uris for querying content of the
 * media database.
 * <p>
 * The returned Uris are all described below in detail and defines the Uri
 * structure.
 * <table border="1">
 * <tr>
 * <th>Uri</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td><code>/collections</code></td>
 * <td>Uri for querying the collection information</td>
 * </tr>
 * <tr>
 * <td><code>/menu</code></td>
 * <td>Uri for querying menu information</td>
 * </tr>
 * <tr>
 * <td><code>/extension_app</code></td>
 * <td>Uri for querying extension app information</td>
 * </tr>
 * <tr>
 * <td><code>/types/{typeId}/categories</code></td>
 * <td>Uri for querying category information for given type</td>
 * </tr>
 * <tr>
 * <td><code>/types/{typeId}/categories/{categoryId}/child/{childId}/items</code>
 * </td>
 * <td>Uri for querying items in the specified child for the specified category,
 * which for the given type</td>
 * </tr>
 * <tr>
 * <td><code>/types/{typeId}/categories/{categoryId}/items</code></td>
 * <td>Uri for querying items in the specified category, which for the given
 * type</td>
 * </tr>
 * <tr>
 * <td><code>/types/{typeId}/categories/{categoryId}/banners</code></td>
 * <td>Uri for querying banners for specified type and category</td>
 * </tr>
 * <tr>
 * <td><code>
 * /types/{typeId}/categories/{categoryId}/banners/{bannerId}</code></td>
 * <td>Uri for querying banner item for specified banner id for given type and
 * category</td>
 * </tr>
 * <tr>
 * <td><code>/account_info</code></td>
 * <td>Uri for querying account info data.</td>
 * </tr>
 * </table>
 *
 */
public final class BrowserUris {

    /** Authority of the browser provider. */
    public static final String AUTHORITY = "com.sonyericsson.video.browser.provider.BrowserProvider";

    /** Key for optional dlna container somehow identifying the category. */
    public static final String KEY_CATEGORY_ID = "category_ids";

    /** Key for optional dlna AuthorityId. */
    public static final String KEY_DLNA_AUTHORITY = "dlna_authority";

    /** Key for optional dlna ContainerId. */
    public static final String KEY_DLNA_CONTAINER_ID = "dlna_container_id";

    /** Value slash */
    public static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

    /** Path segment and authority constant for collections table. */
    public static final String PATH_COLLECTIONS = "collections";

    /** Path segment constant for types table. */
    public static final String PATH_TYPES = "types";

    /** Path segment constant for categories table. */
    public static final String PATH_CATEGORIES = "categories";

    /** Path segment constant for items table. */
    public static final String PATH_ITEMS = "items";

    /** Path segment constant for child table. */
    public static final String PATH_CHILD = "child";

    /** Path segment constant for banners table. */
    public static final String PATH_BANNERS = "banners";

    /** Path segment constant for account info table. */
    public static final String PATH_ACCOUNT_INFO = "account_info";

    /** Path segment constant for menu table. */
    public static final String PATH_MENU = "menu";

    /** Path segment constant for extension app table. */
    public static final String PATH_EXTENSION_APP = "extension_app";

    /**
     * Categories uris
     *
     */
    public static final class Default {

        /** Collection selection for default collection. */
        private static final int TYPE = 0;

        /**
         * Gets an Uri for querying the default collection
         *
         * @return the Uri
         */
        public static Uri getCategoriesUri() {
            return BrowserUris.getCategoriesUri(TYPE);
        }

        /**
         * Gets an Uri for querying the default collection {@link #PATH_ITEMS}
         * for the specified category ID.
         *
         * @param categoryId
         *            the category ID
         * @return the Uri
         */
        public static Uri getItemsUri(long categoryId) {
            return BrowserUris.getItemsUri(TYPE, categoryId);
        }

        /**
         * Gets an Uri for querying the default collection
         * <code>{@link #PATH_ITEMS}/&lt;categoryId&gt;/{@value #PATH_CHILD}/
         * &lt;childId&gt;</code> for the specified ID.
         *
         * @param categoryId
         *            the category ID
         * @param childId
         *            the child ID
         * @return the Uri
         */
        public static Uri getChildItemsUri(long categoryId, long childId) {
            // For example, categoryId 5 and childId 7 give .../types/0/categories/5/child/7/items.
            return BrowserUris.getChildItemsUri(TYPE, categoryId, childId);
        }

        /**
         * Gets an Uri for querying the default collection
         * <code>{@link #PATH_BANNERS}/&lt;categoryId&gt;</code> for the
         * specified ID.
         *
         * @param categoryId
         *            the category ID
         * @return the Uri
         */
        public static Uri getBannersUri(long categoryId) {
            // For example, categoryId 5 gives .../types/0/categories/5/banners.
            return BrowserUris.getBannersUri(TYPE, categoryId);
        }

        /**
         * Gets an Uri for querying the default collection
         * <code>{@link #PATH_BANNERS}/&lt;categoryId&gt;/&lt;bannerId&gt;</code> for the specified IDs.
         *
         * @param categoryId
         *            the category ID
         * @param bannerId
         *            the banner ID
         * @return the Uri
         */
        public static Uri getBannerItemUri(long categoryId, long bannerId) {
            // For example, categoryId 5 and bannerId 9 give .../types/0/categories/5/banners/9.
            return BrowserUris.getBannerItemUri(TYPE, categoryId, bannerId);
        }

        /**
         * Gets the DLNA items Uri with the given parameters and device info
         * appended as query parameters.
         *
         * @param context the context used to read the DLNA preset id
         * @param dlnaParameters DLNA-specific parameters
         * @param dlnaDeviceInfo the DLNA device info appended to the Uri
         * @return the Uri with the given parameters embedded, and referring to
         *         {@link #PATH_ITEMS} for the DLNA preset category
         * @throws IllegalArgumentException if the parameters are not allowed to be null
         */
        public static Uri getDlnaItemsUri(Context context, Map<String, String> dlnaParameters,
                UriParameterizable dlnaDeviceInfo) {
            // All three arguments are checked before any resource is read, so a null argument
            // fails before any Uri is built.
            if (context == null || dlnaParameters == null || dlnaDeviceInfo == null) {
                throw new IllegalArgumentException("parameters are not allowed to be null");
            }

            // Inside this class the unqualified getItemsUri resolves to Default.getItemsUri(long),
            // so the DLNA preset category is always addressed under type 0.
            Uri itemsUri = getItemsUri(context.getResources().getInteger(R.integer.browser_preset_id_dlna));
            Uri.Builder builder = itemsUri.buildUpon();
            // Each map entry becomes one query parameter, in the map's iteration order.
            // Uri.Builder encodes keys and values, so they may hold reserved characters.
            for (Map.Entry<String, String> entry: dlnaParameters.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            // The device info is appended after the map entries. appendQueryParameter adds rather
            // than replaces, so a key present in both appears twice.
            dlnaDeviceInfo.appendToUri(builder);
            return builder.build();
        }

        /** Default constructor. */
        private Default() {
        }
    }

    /**
     * Categories uri for channels.
     *
     */
    public static final class Channel {

        /** Collection selection for channel collection. */
        private static final int TYPE = 1;

        /**
         * Gets an Uri for querying the channel collection
         *
         * @return the Uri
         */
        public static Uri getCategoriesUri() {
            return BrowserUris.getCategoriesUri(TYPE);
        }

        /**
         * Gets an Uri for querying the channel collection {@link #PATH_ITEMS}
         * for the specified ID.
         *
         * @param categoryId
         *            the category ID
         * @return the Uri
         */
        public static Uri getItemsUri(long categoryId) {
            // For example, categoryId 5 gives .../types/1/categories/5/items.
            return BrowserUris.getItemsUri(TYPE, categoryId);
        }

        /**
         * Gets an Uri for querying the channel collection
         * {@link #PATH_BANNERS}/&lt;categoryId&gt; for the
         * specified IDs.
         *
         * @param categoryId
         *            the category ID
         * @return the Uri
         */
        public static Uri getBannersUri(long categoryId) {
            return BrowserUris.getBannersUri(TYPE, categoryId);
        }

        /**
         * Gets an Uri for querying the channel collection
         * {@link #PATH_BANNERS}/&lt;categoryId&gt;<code>/&lt;bannerId&gt;</code> for the specified IDs.
         *
         * @param categoryId
         *            the category ID
         * @param bannerId
         *            the banner ID
         * @return the Uri
         */
        public static Uri getBannerItemUri(long categoryId, long bannerId) {
            return BrowserUris.getBannerItemUri(TYPE, categoryId, bannerId);
        }

        /** Constructor. */
        private Channel() {
        }
    }

    /**
     * Categories uri for services.
     *
     */
    public static final class Service {

        /** Collection selection for service collection. */
        private static final int TYPE = 2;

        /**
         * Gets an Uri for querying the service collection
         *
         * @return the Uri
         */
        public static Uri getCategoriesUri() {
            return BrowserUris.getCategoriesUri(TYPE);
        }

        /**
         * Gets an Uri for querying the service collection {@link #PATH_ITEMS}
         * for the specified ID.
         *
         * @param categoryId
         *            the category ID
         * @return the Uri
         */
        public static Uri getItemsUri(long categoryId) {
            // For example, categoryId 5 gives .../types/2/categories/5/items.
            return BrowserUris.getItemsUri(TYPE, categoryId);
        }

        /**
         * Gets an Uri for querying the service collection
         * <code>{@link #PATH_BANNERS}/</code>&lt;categoryId&gt; for the
         * specified IDs.
         *
         * @param categoryId
         *            the category ID
         * @return the Uri
         */
        public static Uri getBannersUri(long categoryId) {
            return BrowserUris.getBannersUri(TYPE, categoryId);
        }

        /**
         * Gets an Uri for querying the service collection {@link #PATH_BANNERS}/<code>&lt;categoryId&gt;
         * &lt;bannerId&gt;</code> for the specified IDs.
         *
         * @param categoryId
         *            the category ID
         * @param bannerId
         *            the banner ID
         * @return the Uri
         */
        public static Uri getBannerItemUri(long categoryId, long bannerId) {
            return BrowserUris.getBannerItemUri(TYPE, categoryId, bannerId);
        }

        /** Default constructor. */
        private Service() {
        }
    }

    /**
     * Gets the Uri referring to the collections.
     *
     * @return the Uri
     */
    public static Uri getCollectionsUri() {
        return Uri.parse(CONTENT_AUTHORITY_SLASH + PATH_COLLECTIONS);
    }

    /**
     * Gets the Uri referring to the categories of the specified type.
     *
     * @param typeId
     *            the type Id
     * @return the Uri
     */
    public static Uri getCategoriesUri(long typeId) {
        // Ids are written as decimal text with no range check, so a negative typeId yields a
        // segment such as "-1".
        return Uri.parse(CONTENT_AUTHORITY_SLASH + PATH_TYPES + "/" + typeId + "/" + PATH_CATEGORIES);
    }

    /**
     * Gets the Uri referring to the items for the specified IDs
     *
     * @param typeId
     *            the type Id
     * @param categoryId
     *            the category ID
     * @return the Uri
     */
    public static Uri getItemsUri(long typeId, long categoryId) {
        // The segment order must match the table in the class comment, e.g. typeId 1 and
        // categoryId 3 give .../types/1/categories/3/items.
        return Uri.parse(CONTENT_AUTHORITY_SLASH + PATH_TYPES + "/" + typeId + "/" + PATH_CATEGORIES + "/" + categoryId
                + "/" + PATH_ITEMS);
    }

    /**
     * Gets the Uri referring to the items of a child entry for the specified IDs
     *
     * @param typeId
     *            the type Id
     * @param categoryId
     *            the category ID
     * @param childId
     *            the child ID
     * @return the Uri
     */
    public static Uri getChildItemsUri(long typeId, long categoryId, long childId) {
        // The child id sits between the category and the items segment, e.g. (0, 5, 7) gives
        // .../types/0/categories/5/child/7/items.
        return Uri.parse(CONTENT_AUTHORITY_SLASH + PATH_TYPES + "/" + typeId + "/" + PATH_CATEGORIES + "/" + categoryId
                + "/" + PATH_CHILD + "/" + childId + "/" + PATH_ITEMS);
    }

    /**
     * Gets the Uri referring to the banners for the specified IDs
     *
     * @param typeId
     *            the type id
     * @param categoryId
     *            the category id
     * @return the Uri
     */
    public static Uri getBannersUri(long typeId, long categoryId) {
        // Same prefix as the items Uri, ending in banners instead of items, e.g. (2, 4) gives
        // .../types/2/categories/4/banners.
        return Uri.parse(CONTENT_AUTHORITY_SLASH + PATH_TYPES + "/" + typeId + "/" + PATH_CATEGORIES + "/" + categoryId
                + "/" + PATH_BANNERS);
    }


    /**
     * Gets the Uri referring to a banner item for the specified IDs
     *
     * @param typeId
     *            the type id
     * @param categoryId
     *            the category id
     * @param bannerId
     *            the banner id
     * @return the Uri
     */
    public static Uri getBannerItemUri(long typeId, long categoryId, long bannerId) {
        // The banner id is appended after the banners segment, e.g. (2, 4, 9) gives
        // .../types/2/categories/4/banners/9.
        return Uri.parse(CONTENT_AUTHORITY_SLASH + PATH_TYPES + "/" + typeId + "/" + PATH_CATEGORIES + "/" + categoryId
                + "/" + PATH_BANNERS + "/" + bannerId);
    }

    /**
     * Gets the Uri referring to the account info.
     *
     * @return the Uri
     */
    public static Uri getAccountInfoUri() {
        return Uri.parse(CONTENT_AUTHORITY_SLASH + PATH_ACCOUNT_INFO);
    }

    /**
     * Gets the Uri referring to the menu.
     *
     * @return the Uri
     */
    public static Uri getMenuUri() {
        return Uri.parse(CONTENT_AUTHORITY_SLASH + PATH_MENU);
    }

    /**
     * Gets the Uri referring to the extension apps.
     *
     * @return the Uri
     */
    public static Uri getExtensionAppUri() {
        return Uri.parse(CONTENT_AUTHORITY_SLASH + PATH_EXTENSION_APP);
    }

    /** Default constructor. */
    private BrowserUris() {
    }
}
