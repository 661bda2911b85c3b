package com.velnenor.video.aggregation;

import android.net.Uri;

/**
 * Contract for AggregationProvider: the authority, path names, URI builders and column names that
 * clients use to query the feed. It holds only constants and static builders.
 */
public class AggregationStore {

    public static final String CONTENT_SCHEME = "content://";

    public static final String PATH_FEED = "feed";

    public static final String PATH_CATEGORIES = "categories";

    public static final String PATH_BANNERS = "banners";

    public static final String PATH_ITEMS = "items";

    public static final String PATH_CHANNELS = "channels";

    public static final String PATH_AVAILABILITY = "availability";

    /**
     * The provider registers every path under this authority, so URIs built here reach it only
     * while both use this value.
     */
    public static final String AUTHORITY = "com.velnenor.video.aggregation.AggregationProvider";

    public static final int DEFAULT_LIMITED_AGE = 18;

    /**
     * The collection URIs never change, so they are parsed once and reused.
     */
    private static final Uri QUERY_CATEGORIES_URI = Uri.parse(CONTENT_SCHEME + AUTHORITY + "/"
            + PATH_FEED + "/" + PATH_CATEGORIES);

    private static final String CATEGORIES_URI_BASE = CONTENT_SCHEME + AUTHORITY + "/"
            + PATH_FEED + "/" + PATH_CATEGORIES;

    private static final String CHANNELS_URI_BASE = CONTENT_SCHEME + AUTHORITY + "/"
            + PATH_FEED + "/" + PATH_CHANNELS;

    private static final Uri QUERY_CHANNELS_URI = Uri.parse(CHANNELS_URI_BASE);

    private static final String AVAILABILITY_URI_BASE = CONTENT_SCHEME + AUTHORITY + "/"
            + PATH_FEED + "/" + PATH_AVAILABILITY;

    private static final Uri QUERY_AVAILABILITY_URI = Uri.parse(AVAILABILITY_URI_BASE);

    /**
     * Get all categories. Projection and selection allowed.
     * 
     * @return uri to the collection of categories
     */
    public static Uri getFeedCategoriesUri() {
        return QUERY_CATEGORIES_URI;
    }

    /**
     * Get category. Projection and selection allowed.
     * 
     * @param categoryId
     * @return uri to the category
     */
    public static Uri getFeedCategoryUri( String categoryId) {
        // The id is joined without encoding. The provider matches this segment with "#", so only
        // an all-digit id is routed: "12" gives .../feed/categories/12.
        return Uri.parse(CATEGORIES_URI_BASE + "/" + categoryId);
    }

    /**
     * Get category items. Projection, sort and selection allowed.
     * sort: last_updated DESC for newest items
     * 
     * @param categoryId
     * @return uri to the collection of items in the category
     */
    public static Uri getFeedCategoryItemsUri( String categoryId) {
        return Uri.parse(CATEGORIES_URI_BASE + "/" + categoryId + "/" + PATH_ITEMS);
    }

    /**
     * Get specified item that belongs to a category.
     * 
     * @param categoryId
     * @param itemId
     * @return uri to the specified item in the category
     */
    public static Uri getFeedCategoryItemUri( String categoryId,  String itemId) {
        // itemId is matched with "*", so any single segment works. A "/" inside it adds a segment,
        // and the URI then no longer matches.
        return Uri.parse(CATEGORIES_URI_BASE + "/" + categoryId + "/" + PATH_ITEMS
                + "/" + itemId);
    }

    /**
     * Get category banners (promoted items). Projection, sort and selection allowed.
     * sort: last_updated DESC for newest items
     * 
     * @param categoryId
     * @return uri to the collection of banners in the category
     */
    public static Uri getFeedCategoryBannersUri( String categoryId) {
        // Like items, the banner id can be any single segment, but the category id must still be
        // all digits.
        return Uri.parse(CATEGORIES_URI_BASE + "/" + categoryId + "/" + PATH_BANNERS);
    }

    /**
     * Get specified banner (promoted item).
     * 
     * @param categoryId
     * @param bannerId
     * @return uri to the specified banner
     */
    public static Uri getFeedCategoryBannerUri( String categoryId,  String bannerId) {
        return Uri.parse(CATEGORIES_URI_BASE + "/" + categoryId + "/" + PATH_BANNERS
                + "/" + bannerId);
    }

    /**
     * 
     * Get all channels. Projection and selection allowed.
     * 
     * @return uri to the collection of channels
     */
    public static Uri getFeedChannelsUri() {
        return QUERY_CHANNELS_URI;
    }

    /**
     * 
     * Get the specified channel. Projection and selection allowed.
     * 
     * @param channelId
     * @return uri to the channel
     */
    public static Uri getFeedChannelUri( String channelId) {
        // As with categories, a channel id must be all digits to be routed by the provider.
        return Uri.parse(CHANNELS_URI_BASE + "/" + channelId);
    }

    /**
     * Get items from a channel. Projection, sort and selection allowed.
     * sort: last_updated DESC for newest items
     * 
     * @param channelId
     * @return uri to the collection of items in the channel
     */
    public static Uri getFeedChannelItemsUri( String channelId) {
        return Uri.parse(CHANNELS_URI_BASE + "/" + channelId + "/" + PATH_ITEMS);
    }

    /**
     * Get specified item that belongs to a channel.
     * 
     * @param channelId
     * @param itemId
     * @return uri to the specified item in the channel
     */
    public static Uri getFeedChannelItemUri( String channelId,  String itemId) {
        return Uri.parse(CHANNELS_URI_BASE + "/" + channelId + "/" + PATH_ITEMS + "/"
                + itemId);
    }

    /**
     * Get if feed categories and channels are available.
     * 
     * @return uri to the availability
     */
    public static Uri getFeedAvailabilityUri() {
        return QUERY_AVAILABILITY_URI;
    }

    /**
     * Default columns for a category.
     */
    public static class CategoryColumns extends BaseColumns {

        public static final String NAME = "name";

        public static final String LOGOS = "logos";

        public static final String SMALL_LOGOS = "small_logos";

        public static final String ID = "id";

        public static final String ACTIONS = "actions";

        public static final String DESCRIPTION = "description";

        public static final String LANG = "lang";
    }

    /**
     * Default columns for one item.
     */
    public static class ItemColumns extends CategoryColumns {

        /**
         * reference to category.
         */
        public static final String CATEGORY = "category";

        /**
         * These names hide the CategoryColumns fields with identical strings. NAME and SMALL_LOGOS
         * are still inherited from the parent.
         */
        public static final String ID = "id";

        public static final String TITLE = "title";

        public static final String DESCRIPTION = "description";

        public static final String IMAGES = "images";

        public static final String VIDEOS = "videos";

        public static final String ACTIONS = "actions";

        public static final String LAST_UPDATED = "last_updated";

        public static final String COPYRIGHT_HOLDER = "copyright_holder";

        public static final String LANG = "lang";

        public static final String LOGOS = "logos";

        /**
         * localized ISO Rating String.
         */
        public static final String RATING = "rating_string";

        public static final String GENRES = "genres";

        public static final String AGE_LIMIT = "age_limit";

    }

    /**
     * Default columns for one banner.
     */
    public static class BannerColumns extends BaseColumns {

        /**
         * reference to category.
         */
        public static final String CATEGORY = "category";

        public static final String ID = "id";

        public static final String IMAGES = "images";

        public static final String ACTIONS = "actions";

        public static final String LAST_UPDATED = "last_updated";

        public static final String LANG = "lang";

        /**
         * localized ISO Rating String.
         */
        public static final String RATING = "rating_string";

        public static final String AGE_LIMIT = "age_limit";

    }

    /**
     * The provider's default channel projection uses only _ID and NAME.
     */
    public static class ChannelColumns extends BaseColumns {
        public static final String ID = "id";

        public static final String NAME = "name";

        public static final String DESCRIPTION = "description";

        public static final String LANG = "lang";
    }

    public static class AvailabilityColumns extends BaseColumns {
        /**
         * If feed categories are supported or not
         */
        public static final String IS_CATEGORY_AVAILABLE = "is_category_available";

        /**
         * If feed channels are supported or not.
         */
        public static final String IS_CHANNEL_AVAILABLE = "is_channel_available";
    }

    public static class BaseColumns {
        /**
         * "_id" follows the Android cursor convention, which CursorAdapter needs for row ids.
         */
        public static final String _ID = "_id";
    }

    private AggregationStore() {
    }
}
