/*
 * Builds the cursors for the my stream section. It takes the first feed channel from the
 * AggregationStore provider and queries that channel's items with an age-limit selection. The
 * items are wrapped as CustomizedCategoryItemCursor rows with 16:9 thumbnails. The top variant
 * caps the item count and, when the cap is reached, appends a see-more row built from the category
 * table. It returns null when there is no channel, the query fails or the category row is missing.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;

import com.sonyericsson.video.R;
import com.velnenor.video.aggregation.AggregationStore;

/**
 * MyStream cursor factory class.
 */
class MyStreamCursorFactory {

    /**
     * Passed to every item row as the thumbnail shape.
     */
    private static final float THUMBNAIL_ASPECT_RATIO = 16f / 9f;

    private static final String[] CHANNELS_DEFAULT_PROJECTION = new String[] {
        "_id",
        "id",
        "name"
    };

    private static final String[] ITEMS_DEFAULT_PROJECTION = new String[] {
        "_id",
        "images",
        "videos",
        "actions",
        "title",
        "last_updated",
        "copyright_holder",
        "category",
        "genres"
    };

    private final Context mContext;

    private final CustomizedCategoryCursorFactory mCustomizedCategoryCursorFactory;

    /**
     * Constructor.
     * @param context The Context.
     * @param customizedCategoryCursorFactory The CustomizedCategoryCursorFactory.
     */
    MyStreamCursorFactory(Context context,
            CustomizedCategoryCursorFactory customizedCategoryCursorFactory) {
        if (context == null || customizedCategoryCursorFactory == null) {
            throw new IllegalArgumentException("Arguments are should not be null");
        }

        mContext = context;
        mCustomizedCategoryCursorFactory = customizedCategoryCursorFactory;
    }

    /**
     * Creates top my stream video cursor.
     * @param cancellationSignal The CancellationSignal device.
     * @param databaseHelper The BrowserDatabaseHelper.
     * @return The top my stream video cursor of library id. null if not exists.
     */
    Cursor createTopMyStreamVideoCursor(CancellationSignal cancellationSignal,
            BrowserDatabaseHelper databaseHelper) {
        // Example: with a maximum of 6, the query asks for LIMIT 5. If 5 rows come back, a
        // see-more row makes 6 in total; if 4 come back, there is no see-more row. The limit text
        // is passed as the sort order argument.
        int showItemMaxNum = mContext.getResources().getInteger(R.integer.browser_show_item_max_num);
        String sortOrder = " LIMIT " + (showItemMaxNum - 1);
        byte[] trackEvent = BrowserBundleHelper
                .createByteArrayFromBundle(createTopMyStreamTrackEvent(mContext));

        Cursor ret = createMyStreamVideoCursor(sortOrder, cancellationSignal, trackEvent);
        if (ret == null) {
            ret = null;
        } else {
            int count = ret.getCount();
            // Fewer rows than the limit means every item is already listed, so no see-more row is
            // needed.
            if (count < showItemMaxNum - 1) {
                // No update.
            } else {
                Cursor categoryCursor = CategoryCursorRetriever.getSeeMoreCursorFromId(
                        databaseHelper, PresetIdHolder.getInstance(mContext).getTopMyStream(),
                        cancellationSignal);

                // A missing or empty category row discards the items too, closing them before
                // returning null.
                if (categoryCursor == null) {
                    ret.close();
                    ret = null;
                } else if (!categoryCursor.moveToFirst()) {
                    ret.close();
                    categoryCursor.close();
                    ret = null;
                } else {
                    String title = categoryCursor.getString(categoryCursor
                            .getColumnIndex("title"));
                    Cursor seeMore = SeeMoreItemCursor.createCategorySeeMoreItemWithSubtext(
                            mContext, title, categoryCursor);
                    // SeeMoreItemCursor has already copied the intent blob and track event, so the
                    // category cursor can be closed here.
                    categoryCursor.close();

                    // Items come first and the see-more row last; closing the merged cursor closes
                    // both.
                    ret = new MergeCursor(new Cursor[] { ret, seeMore });
                }
            }
        }

        return ret;
    }

    /**
     * Create my video stream cursor.
     * @param sortOrder The sort order.
     * @param cancellationSignal The CancellationSignal device.
     * @return The cursor of my stream video list.
     */
    Cursor createMyStreamVideoCursor(String sortOrder, CancellationSignal cancellationSignal) {
        return createMyStreamVideoCursor(sortOrder, cancellationSignal, null);
    }

    /**
     * Only the first channel row is used. The channels cursor is closed on every branch, and null
     * is returned if there is no channel or the item query gives null.
     */
    private Cursor createMyStreamVideoCursor(String sortOrder,
            CancellationSignal cancellationSignal, byte[] trackEvent) {
        Cursor ret = null;

        Cursor channels = queryChannels(cancellationSignal);
        if (channels != null && channels.moveToNext()) {
            String channelId = channels.getString(channels.getColumnIndex("_id"));
            channels.close();

            Cursor rawCursor = queryChannelItems(channelId, sortOrder, cancellationSignal);
            if (rawCursor != null) {
                ret = CustomizedCategoryItemCursor.create(mContext, rawCursor, channelId,
                            THUMBNAIL_ASPECT_RATIO, trackEvent);
            }
        } else if (channels != null) {
            channels.close();
        }

        return ret;
    }

    /**
     * Always returns null.
     */
    Cursor createMyStreamBannerCursor(CancellationSignal cancellationSignal) {
        return null;
    }

    private Cursor queryChannels(CancellationSignal cancellationSignal) {
        Uri channelsUri = AggregationStore.getFeedChannelsUri();
        return mContext.getContentResolver().query(channelsUri, CHANNELS_DEFAULT_PROJECTION,
                null, null, null, cancellationSignal);
    }

    private Cursor queryChannelItems(String channelId, String sortOrder,
            CancellationSignal cancellationSignal) {
        Uri uri = AggregationStore.getFeedChannelItemsUri(channelId);
        // Filters out items above the allowed age.
        String selection = mCustomizedCategoryCursorFactory.createLimitedAgeSelection();
        return mContext.getContentResolver().query(uri, ITEMS_DEFAULT_PROJECTION, selection,
                null, sortOrder, cancellationSignal);
    }

    /**
     * Track event for tapping a top my stream item.
     */
    private Bundle createTopMyStreamTrackEvent(Context context) {
        return createTrackEventBundle(
                context.getResources().getString(R.string.category_browser_home),
                context.getResources().getString(R.string.select_my_stream_item));
    }

    /**
     * Value is fixed at 0, and unlike the see-more bundle this one has no label key.
     */
    private Bundle createTrackEventBundle(String eventType, String eventAction) {
        Bundle ret = new Bundle();
        ret.putString("bundle_key_track_event_type", eventType);
        ret.putString("bundle_key_track_event_action", eventAction);
        ret.putLong("bundle_key_track_event_value", 0);
        return ret;
    }
}
