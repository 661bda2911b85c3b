/*
 * Exposes a read-only content provider for a video feed. Query URIs under the feed authority are
 * matched to categories, channels, their items and banners, or an availability row, and each is
 * answered by a cursor built by AggregationCursorFactory from the shared FeedClient. Before a
 * category or channel cursor is built, the current ServiceConfiguration is asked whether that kind
 * of feed is supported; if it is not, an empty cursor with no columns comes back. onCreate must
 * run first so the client, service configuration and configuration snapshot exist, and
 * onConfigurationChanged rebuilds the service configuration when carrier codes or locale change.
 */
package com.velnenor.video.aggregation;

import static com.velnenor.video.aggregation.AggregationStore.PATH_BANNERS;
import static com.velnenor.video.aggregation.AggregationStore.PATH_ITEMS;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;

import com.velnenor.video.aggregation.AggregationStore.AvailabilityColumns;
import com.velnenor.video.aggregation.AggregationStore.BannerColumns;
import com.velnenor.video.aggregation.AggregationStore.CategoryColumns;
import com.velnenor.video.aggregation.AggregationStore.ChannelColumns;
import com.velnenor.video.aggregation.AggregationStore.ItemColumns;
import com.velnenor.video.aggregation.config.ServiceConfiguration;
import com.velnenor.video.aggregation.feedclient.FeedClient;

import java.util.List;

public class AggregationProvider extends ContentProvider {

    /**
     * Match codes returned by sUriMatcher and switched on in query; each must be distinct and
     * differ from UriMatcher.NO_MATCH.
     */
    private static final int MATCH_FEED_CATEGORIES = 1;

    private static final int MATCH_FEED_CATEGORY = 2;

    private static final int MATCH_FEED_CATEGORY_ITEMS = 3;

    private static final int MATCH_FEED_CATEGORY_ITEM = 4;

    private static final int MATCH_FEED_CATEGORY_BANNERS = 5;

    private static final int MATCH_FEED_CATEGORY_BANNER = 6;

    private static final int MATCH_FEED_CHANNELS = 7;

    private static final int MATCH_FEED_CHANNEL = 8;

    private static final int MATCH_FEED_CHANNEL_ITEMS = 9;

    private static final int MATCH_FEED_CHANNEL_ITEM = 10;

    private static final int MATCH_FEED_AVAILABILITY = 11;

    /**
     * Path prefixes below the authority, extended with id and item segments in the static block;
     * they must agree with the feed/categories, feed/channels and feed/availability paths
     * AggregationStore builds, or its URIs will not match.
     */
    private static final String PATH_CATEGORIES_BASE = "feed/categories";

    private static final String PATH_CHANNELS_BASE = "feed/channels";

    private static final String PATH_AVAILABILITY_BASE = "feed/availability";

    /**
     * Zero columns, used for the cursor returned when a feed kind is unsupported, so callers get a
     * non-null cursor with no rows and no columns.
     */
    private static final String[] EMPTY_DEFAULT_PROJECTION = new String[] {
    };

    /**
     * Columns returned when a category query passes a null projection.
     */
    private static String[] CATEGORIES_DEFAULT_PROJECTION = new String[] {
            CategoryColumns._ID, CategoryColumns.NAME, CategoryColumns.LOGOS,
            CategoryColumns.SMALL_LOGOS, CategoryColumns.ACTIONS
    };

    /**
     * Refers to the same array object as the list default, so single-category and category-list
     * queries return identical columns; the same aliasing applies to the item, banner and channel
     * singles below.
     */
    private static String[] CATEGORY_DEFAULT_PROJECTION = CATEGORIES_DEFAULT_PROJECTION;

    private static String[] ITEMS_DEFAULT_PROJECTION = new String[] {
            ItemColumns._ID, ItemColumns.IMAGES, ItemColumns.VIDEOS, ItemColumns.ACTIONS,
            ItemColumns.TITLE, ItemColumns.LAST_UPDATED
    };

    /**
     * Used for single items from both categories and channels.
     */
    private static String[] ITEM_DEFAULT_PROJECTION = ITEMS_DEFAULT_PROJECTION;

    private static String[] BANNERS_DEFAULT_PROJECTION = new String[] {
            BannerColumns._ID, BannerColumns.IMAGES, BannerColumns.ACTIONS,
            BannerColumns.LAST_UPDATED
    };

    private static String[] BANNER_DEFAULT_PROJECTION = BANNERS_DEFAULT_PROJECTION;

    private static String[] CHANNELS_DEFAULT_PROJECTION = new String[] {
            ChannelColumns._ID, ChannelColumns.NAME
    };

    private static String[] CHANNEL_DEFAULT_PROJECTION = CHANNELS_DEFAULT_PROJECTION;

    /**
     * Default columns of the availability row, filled from mServiceConfiguration rather than from
     * the feed client.
     */
    private static String[] AVAILABILITY_DEFAULT_PROJECTION = new String[] {
            AvailabilityColumns._ID, AvailabilityColumns.IS_CATEGORY_AVAILABLE,
            AvailabilityColumns.IS_CHANNEL_AVAILABLE
    };

    /**
     * Created in onCreate and handed to every category and channel cursor factory call.
     */
    private FeedClient mClient;

    /**
     * Shared by all instances and filled once in the static block; a URI it does not know yields
     * NO_MATCH, which falls to the default branch in query.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Answers whether categories and channels are supported; it is replaced on some configuration
     * changes, so each query reads it afresh.
     */
    private ServiceConfiguration mServiceConfiguration;

    /**
     * Last configuration seen, the base for each diff; null until onCreate runs.
     */
    private Configuration mConfiguration;

    static {
        // '#' matches only a numeric segment, so category and channel ids must be digits, while
        // '*' matches any text, so item and banner ids may be any string;
        // feed/categories/12/items/abc matches MATCH_FEED_CATEGORY_ITEM, but feed/categories/news
        // matches nothing.
        sUriMatcher.addURI(AggregationStore.AUTHORITY, PATH_CATEGORIES_BASE,
                MATCH_FEED_CATEGORIES);
        sUriMatcher.addURI(AggregationStore.AUTHORITY, PATH_CATEGORIES_BASE + "/#",
                MATCH_FEED_CATEGORY);
        sUriMatcher.addURI(AggregationStore.AUTHORITY, PATH_CATEGORIES_BASE + "/#/"
                + PATH_ITEMS, MATCH_FEED_CATEGORY_ITEMS);
        sUriMatcher.addURI(AggregationStore.AUTHORITY, PATH_CATEGORIES_BASE + "/#/"
                + PATH_ITEMS + "/*", MATCH_FEED_CATEGORY_ITEM);
        sUriMatcher.addURI(AggregationStore.AUTHORITY, PATH_CATEGORIES_BASE + "/#/"
                + PATH_BANNERS, MATCH_FEED_CATEGORY_BANNERS);
        sUriMatcher.addURI(AggregationStore.AUTHORITY, PATH_CATEGORIES_BASE + "/#/"
                + PATH_BANNERS + "/*", MATCH_FEED_CATEGORY_BANNER);

        sUriMatcher
                .addURI(AggregationStore.AUTHORITY, PATH_CHANNELS_BASE, MATCH_FEED_CHANNELS);
        sUriMatcher.addURI(AggregationStore.AUTHORITY, PATH_CHANNELS_BASE + "/#",
                MATCH_FEED_CHANNEL);
        sUriMatcher.addURI(AggregationStore.AUTHORITY, PATH_CHANNELS_BASE + "/#/"
                + PATH_ITEMS, MATCH_FEED_CHANNEL_ITEMS);
        sUriMatcher.addURI(AggregationStore.AUTHORITY, PATH_CHANNELS_BASE + "/#/"
                + PATH_ITEMS + "/*", MATCH_FEED_CHANNEL_ITEM);

        sUriMatcher.addURI(AggregationStore.AUTHORITY, PATH_AVAILABILITY_BASE,
                MATCH_FEED_AVAILABILITY);
    }

    /**
     * Writes change nothing here: delete and update report 0 rows and insert returns null.
     */
    @Override
    public int delete( Uri uri,  String selection,  String[] selectionArgs) {

        return 0;
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType( Uri uri) {
        return null;
    }

    @Override
    public Uri insert( Uri uri,  ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // All three fields must be set before query or onConfigurationChanged touch them;
        // returning true tells the system the provider loaded.
        mClient = new FeedClient(getContext());
        mServiceConfiguration = new ServiceConfiguration(getContext());
        // Copied, so later diffs compare against the last configuration seen.
        mConfiguration = new Configuration(getContext().getResources().getConfiguration());
        return true;
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Skips the diff if a change arrives before onCreate has stored a snapshot.
        if (mConfiguration != null) {
            // diff sets one bit per differing field; a locale change alone sets only
            // CONFIG_LOCALE.
            int diff = mConfiguration.diff(newConfig);

            // Recreate ServiceConfiguration if mcc, mnc or locale has changed
            if ((diff & ActivityInfo.CONFIG_MCC) != 0 || (diff & ActivityInfo.CONFIG_MNC) != 0
                    || (diff & ActivityInfo.CONFIG_LOCALE) != 0) {
                // The old instance is destroyed before it is dropped so it can release what it
                // holds; later queries read the rebuilt support flags.
                mServiceConfiguration.destroy();
                mServiceConfiguration = new ServiceConfiguration(getContext());
            }
            // Advanced on every change, including ones that keep the service configuration, so a
            // later locale change is detected against the latest state, not the startup one.
            mConfiguration = new Configuration(newConfig);
        }
    }

    @Override
    public Cursor query( Uri uri,  String[] projection,
             String selection,  String[] selectionArgs,
             String sortOrder) {
        // Passes a null cancellation signal so both query entry points share one dispatch.
        return query(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    @Override
    public Cursor query( Uri uri,  String[] projection,
             String selection,  String[] selectionArgs,
             String sortOrder,  CancellationSignal cancellationSignal) {

        Cursor ret = null;
        // A URI the matcher does not recognise reaches the empty default branch, and null is
        // returned.
        switch (sUriMatcher.match(uri)) {

            case MATCH_FEED_CATEGORIES:
                ret = queryCategories(projection, selection, selectionArgs, sortOrder,
                        cancellationSignal);
                break;
            case MATCH_FEED_CATEGORY:
                ret = queryCategory(getFirstIdFromUri(uri), projection, selection, selectionArgs,
                        sortOrder, cancellationSignal);
                break;
            case MATCH_FEED_CATEGORY_ITEMS:
                ret = queryCategoryItems(getFirstIdFromUri(uri), projection, selection,
                        selectionArgs, sortOrder, cancellationSignal);
                break;
            case MATCH_FEED_CATEGORY_ITEM:
                // Both ids come from fixed path positions: for feed/categories/12/items/abc the
                // category id is "12" and the item id is "abc".
                ret = queryCategoryItem(getFirstIdFromUri(uri), getSecondIdFromUri(uri),
                        projection, selection, selectionArgs, sortOrder, cancellationSignal);
                break;
            case MATCH_FEED_CATEGORY_BANNERS:
                /*
                 * Category banners (promoted items)
                 */
                ret = queryCategoryBanners(getFirstIdFromUri(uri), projection, selection,
                        selectionArgs, sortOrder, cancellationSignal);
                break;

            case MATCH_FEED_CATEGORY_BANNER:
                /*
                 * This is a promoted item that belongs to a category.
                 */
                ret = queryCategoryBanner(getFirstIdFromUri(uri), getSecondIdFromUri(uri),
                        projection, selection, selectionArgs, sortOrder, cancellationSignal);
                break;
            case MATCH_FEED_CHANNELS:
                /*
                 * All channels
                 */
                ret = queryChannels(projection, selection, selectionArgs, sortOrder,
                        cancellationSignal);
                break;

            case MATCH_FEED_CHANNEL:
                /*
                 * This is a channel.
                 */
                ret = queryChannel(getFirstIdFromUri(uri), projection, selection, selectionArgs,
                        sortOrder, cancellationSignal);
                break;
            case MATCH_FEED_CHANNEL_ITEMS:
                /*
                 * All Items that belongs to a channel
                 */
                ret = queryChannelItems(getFirstIdFromUri(uri), projection, selection,
                        selectionArgs, sortOrder, cancellationSignal);
                break;

            case MATCH_FEED_CHANNEL_ITEM:
                /*
                 * This is a video Item that belongs to a channel.
                 */
                ret = queryChannelItem(getFirstIdFromUri(uri), getSecondIdFromUri(uri),
                        projection, selection, selectionArgs, sortOrder, cancellationSignal);
                break;

            // Answered even when categories or channels are unsupported, because this row reports
            // that support.
            case MATCH_FEED_AVAILABILITY:
                /*
                 * Find out if feed is available
                 */
                ret = queryAvailability(projection, selection, selectionArgs, sortOrder,
                        cancellationSignal);
                break;

            default:
        }

        return ret;
    }

    private Cursor queryCategories( String[] projection,
             String selection,  String[] selectionArgs,
             String sortOrder,  CancellationSignal cancellationSignal) {
        Cursor cursor;
        // An unsupported feed kind yields an empty, column-less cursor, not null, so callers can
        // still move through it safely; the check runs per query because onConfigurationChanged
        // may have swapped the service configuration.
        if (!mServiceConfiguration.isCategorySupported()) {
            cursor = new MatrixCursor(EMPTY_DEFAULT_PROJECTION);
        } else {
            // A null projection selects all default columns; a caller's projection is forwarded as
            // given.
            String[] tmp = projection == null ? CATEGORIES_DEFAULT_PROJECTION : projection;
            // Only the selection text reaches the factory; sortOrder is forwarded just for item
            // and banner queries.
            cursor = AggregationCursorFactory.createCategoriesCursor(mClient, tmp,
                    selection, cancellationSignal);
        }
        return cursor;
    }

    private Cursor queryCategory( String categoryId,  String[] projection,
             String selection,  String[] selectionArgs,
             String sortOrder,  CancellationSignal cancellationSignal) {
        Cursor cursor;
        if (!mServiceConfiguration.isCategorySupported()) {
            cursor = new MatrixCursor(EMPTY_DEFAULT_PROJECTION);
        } else {
            String[] tmp = projection == null ? CATEGORY_DEFAULT_PROJECTION : projection;
            cursor = AggregationCursorFactory.createCategoryCursor(mClient, categoryId,
                    tmp, selection, cancellationSignal);
        }
        return cursor;
    }

    private Cursor queryCategoryItems( String categoryId,  String[] projection,
             String selection,  String[] selectionArgs,
             String sortOrder,  CancellationSignal cancellationSignal) {
        Cursor cursor;
        if (!mServiceConfiguration.isCategorySupported()) {
            cursor = new MatrixCursor(EMPTY_DEFAULT_PROJECTION);
        } else {
            String[] tmp = projection == null ? ITEMS_DEFAULT_PROJECTION : projection;
            // Item lists forward sortOrder, such as last_updated DESC for newest first.
            cursor = AggregationCursorFactory.createItemsCursor(mClient, categoryId, tmp,
                    selection, sortOrder, cancellationSignal);
        }
        return cursor;
    }

    private Cursor queryCategoryItem( String categoryId,  String itemId,
             String[] projection,  String selection,
             String[] selectionArgs,  String sortOrder,
             CancellationSignal cancellationSignal) {
        Cursor cursor;
        if (!mServiceConfiguration.isCategorySupported()) {
            cursor = new MatrixCursor(EMPTY_DEFAULT_PROJECTION);
        } else {
            // Single items use the same default columns as item lists.
            String[] tmp = projection == null ? ITEM_DEFAULT_PROJECTION : projection;
            cursor = AggregationCursorFactory.createItemCursor(mClient, categoryId, itemId,
                    tmp, selection, sortOrder, cancellationSignal);
        }
        return cursor;
    }

    private Cursor queryCategoryBanners( String categoryId, String[] projection,
             String selection,  String[] selectionArgs,
             String sortOrder,  CancellationSignal cancellationSignal) {
        Cursor cursor;
        if (!mServiceConfiguration.isCategorySupported()) {
            cursor = new MatrixCursor(EMPTY_DEFAULT_PROJECTION);
        } else {
            String[] tmp = projection == null ? BANNERS_DEFAULT_PROJECTION : projection;
            cursor = AggregationCursorFactory.createBannersCursor(mClient, categoryId, tmp,
                    selection, sortOrder, cancellationSignal);
        }
        return cursor;
    }

    private Cursor queryCategoryBanner( String categoryId,  String bannerId,
             String[] projection,  String selection,
             String[] selectionArgs,  String sortOrder,
             CancellationSignal cancellationSignal) {
        Cursor cursor;
        if (!mServiceConfiguration.isCategorySupported()) {
            cursor = new MatrixCursor(EMPTY_DEFAULT_PROJECTION);
        } else {
            String[] tmp = projection == null ? BANNER_DEFAULT_PROJECTION : projection;
            // The banner id is the segment after 'banners', taken by getSecondIdFromUri.
            cursor = AggregationCursorFactory.createBannerCursor(mClient, categoryId, bannerId,
                    tmp, selection, sortOrder, cancellationSignal);
        }
        return cursor;
    }

    private Cursor queryChannels( String[] projection,
             String selection,  String[] selectionArgs,
             String sortOrder,  CancellationSignal cancellationSignal) {
        Cursor cursor;
        // Channel support is checked separately from category support, so one kind can be empty
        // while the other returns rows.
        if (!mServiceConfiguration.isChannelSupported()) {
            cursor = new MatrixCursor(EMPTY_DEFAULT_PROJECTION);
        } else {
            String[] tmp = projection == null ? CHANNELS_DEFAULT_PROJECTION : projection;
            cursor = AggregationCursorFactory.createChannelsCursor(mClient, tmp, selection,
                    cancellationSignal);
        }
        return cursor;

    }

    private Cursor queryChannel( String channelId,  String[] projection,
             String selection,  String[] selectionArgs,
             String sortOrder,  CancellationSignal cancellationSignal) {
        Cursor cursor;
        if (!mServiceConfiguration.isChannelSupported()) {
            cursor = new MatrixCursor(EMPTY_DEFAULT_PROJECTION);
        } else {
            String[] tmp = projection == null ? CHANNEL_DEFAULT_PROJECTION : projection;
            cursor = AggregationCursorFactory.createChannelCursor(mClient, channelId, tmp,
                    selection, cancellationSignal);
        }
        return cursor;
    }

    private Cursor queryChannelItems( String channelId,  String[] projection,
             String selection,  String[] selectionArgs,
             String sortOrder,  CancellationSignal cancellationSignal) {
        Cursor cursor;
        if (!mServiceConfiguration.isChannelSupported()) {
            cursor = new MatrixCursor(EMPTY_DEFAULT_PROJECTION);
        } else {
            String[] tmp = projection == null ? ITEMS_DEFAULT_PROJECTION : projection;
            // Channel items reuse the column set used for category items.
            cursor = AggregationCursorFactory.createChannelItemsCursor(mClient, channelId, tmp,
                    selection, sortOrder, cancellationSignal);
        }
        return cursor;
    }

    private Cursor queryChannelItem( String channelId,  String itemId,
             String[] projection,  String selection,
             String[] selectionArgs,  String sortOrder,
             CancellationSignal cancellationSignal) {
        Cursor cursor;
        if (!mServiceConfiguration.isChannelSupported()) {
            cursor = new MatrixCursor(EMPTY_DEFAULT_PROJECTION);
        } else {
            String[] tmp = projection == null ? ITEM_DEFAULT_PROJECTION : projection;
            cursor = AggregationCursorFactory.createChannelItemCursor(mClient, channelId,
                    itemId, tmp, selection, sortOrder, cancellationSignal);
        }
        return cursor;
    }

    private Cursor queryAvailability( String[] projection,  String selection,
             String[] selectionArgs,  String sortOrder,
             CancellationSignal cancellationSignal) {
        // No support check here: the factory reads the support flags from mServiceConfiguration
        // and reports them in the row.
        String[] tmp = projection == null ? AVAILABILITY_DEFAULT_PROJECTION : projection;
        return AggregationCursorFactory.createAvailabilityCursor(mServiceConfiguration,
                tmp);
    }

    /**
     * Path segments exclude the authority, so feed/channels/7/items/abc gives [feed, channels, 7,
     * items, abc] and index 2 is the first id "7"; the patterns that call this all have at least
     * three segments.
     */
    private String getFirstIdFromUri( Uri uri) {
        List<String> segments = uri.getPathSegments();
        int size = segments.size();
        return size < 2 ? null : segments.get(2);
    }

    /**
     * Index 4 is the id after 'items' or 'banners', "abc" in the example above; only the
     * five-segment item and banner patterns call this.
     */
    private String getSecondIdFromUri( Uri uri) {
        List<String> segments = uri.getPathSegments();
        int size = segments.size();
        return size < 4 ? null : segments.get(4);
    }

    /**
     * Update changes nothing and reports 0 rows.
     */
    @Override
    public int update( Uri uri,  ContentValues values,  String selection,
             String[] selectionArgs) {
        return 0;
    }

}
