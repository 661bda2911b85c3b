/*
 * A one-row cursor that shows a "see all" entry. The backing MatrixCursor holds a single all-null
 * row, so it only provides the count and column names. The ...Impl overrides serve the real
 * values: id 0, a centered-title thumbnail view type, the title, an optional subtitle, default
 * thumbnail bytes, an intent blob and a serialized track event. One factory reads the intent from
 * a category row's shortcut_button_intent column; the other reads it from a customized category's
 * intent column.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageResource;

/**
 * See more item cursor.
 */
class SeeMoreItemCursor extends BrowserItemsCursorWrapper {

    /**
     * Also the value returned for the _id column.
     */
    private static final int ID = 0;

    private static final String[] SEE_MORE_ITEM_PROJECTION = new String[] {
        "_id",
        "view_type",
        "title1",
        "title2",
        "thumbnail",
        "intent",
        "track_event_info",
    };

    private final String mTitle;
    private final String mTitle2;
    private final byte[] mThumbnail;
    private final byte[] mIntent;
    private final byte[] mTrackEvent;

    private SeeMoreItemCursor(Cursor cursor, String title, String title2, byte[] intent,
            byte[] trackEvent) {
        // The backing cursor supplies the single row and the column layout.
        super(cursor, null);
        mTitle = title;
        mTitle2 = title2;
        // Default video thumbnail, built again for each instance.
        mThumbnail = getThumbnail();
        mIntent = intent;
        mTrackEvent = trackEvent;
    }

    static Cursor createCategorySeeMoreItem(Context context, Cursor categoryCursor) {
        return createCategorySeeMoreItemWithSubtext(context, null, categoryCursor);
    }

    static Cursor createCategorySeeMoreItemWithSubtext(Context context, String title,
            Cursor categoryCursor) {
        String seeMoreText = null;
        // Subtitle only when a title is given; otherwise TITLE2 reads null.
        if (!TextUtils.isEmpty(title)) {
            seeMoreText = context.getResources().getString(R.string.mv_home_see_all_sub_txt, title);
        }
        // Reads the category cursor's current row, so the caller must have positioned it first, as
        // MyStreamCursorFactory does with moveToFirst.
        byte[] intent = CursorHelper.getBlob(categoryCursor,
                "shortcut_button_intent");
        byte[] trackEvent = BrowserBundleHelper.createByteArrayFromBundle(
                createTrackEvent(context, categoryCursor));
        return new SeeMoreItemCursor(createSeeMoreCursor(context),
                context.getString(R.string.mv_home_see_all_txt),
                seeMoreText,
                intent,
                trackEvent);
    }

    static Cursor createCustomizationSeeMoreItem(Context context,
            Cursor customizedCategoryCursor, String categoryId) {
        // The intent comes from the customized category's intent column, and the track label is
        // categoryId.
        byte[] intent = CursorHelper.getBlob(customizedCategoryCursor,
                "intent");
        byte[] trackEvent = BrowserBundleHelper
                .createByteArrayFromBundle(createCustomizationTrackEvent(context, categoryId));
        return new SeeMoreItemCursor(createSeeMoreCursor(context),
                context.getString(R.string.mv_home_see_all_txt),
                null, intent, trackEvent);
    }

    private static Cursor createSeeMoreCursor(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }

        MatrixCursor c = new MatrixCursor(SEE_MORE_ITEM_PROJECTION);
        // Exactly one row, one null per column; no stored value is read, since the overrides
        // answer instead.
        c.addRow(new Object[SEE_MORE_ITEM_PROJECTION.length]);
        return c;
    }

    private byte[] getThumbnail() {
        ImageResource ir = new ImageResource.Builder()
        .setImageResId(R.drawable.video_default_thumbnail).build();
        return ir.getByteArray();
    }

    @Override
    int getIntImpl(ColumnName columnName) {
        // Any int column other than id and view type reads -1.
        int ret = -1;
        switch (columnName) {
            case ID:
                ret = ID;
                break;
            case VIEW_TYPE:
                // See more view type.
                ret = BrowserColumns.Item.ViewType.CENTER_TITLE_THUMBNAIL;
                break;
            default:
                // Do nothing.
                break;
        }
        return ret;
    }

    @Override
    long getLongImpl(ColumnName columnName) {
        // Every long column reads 0.
        return 0;
    }

    @Override
    String getStringImpl(ColumnName columnName) {
        String ret = null;
        // Only the two title columns carry text; others read null.
        switch (columnName) {
            case TITLE1:
                ret = mTitle;
                break;
            case TITLE2:
                ret = mTitle2;
                break;
            default:
                // Do nothing.
                break;
        }
        return ret;
    }

    @Override
    byte[] getBlobImpl(ColumnName columnName) {
        byte[] ret = null;
        // Only the thumbnail, intent and track event columns carry bytes; others read null.
        switch (columnName) {
            case THUMBNAIL:
                ret = mThumbnail;
                break;
            case INTENT:
                ret = mIntent;
                break;
            case TRACK_EVENT_INFO:
                ret = mTrackEvent;
                break;
            default:
                // Do nothing.
                break;
        }
        return ret;
    }

    private static Bundle createTrackEvent(Context context, Cursor cursor) {
        Bundle ret;
        // A null cursor or context gives a bundle of empty strings.
        if (cursor == null || context == null) {
            ret = createTrackEventBundle("", "", "");
        } else {
            String eventType = "";
            String eventAction = "";
            Resources res = context.getResources();
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            // The row id is matched against the preset category ids; an id that matches none
            // leaves type and action empty.
            if (id == PresetIdHolder.getInstance(context).getTopItems()) {
                eventType = res.getString(R.string.category_browser_home);
                eventAction = res.getString(R.string.select_top_items_see_all);
            } else if (id == PresetIdHolder.getInstance(context).getTopVUMyVideos()) {
                eventType = res.getString(R.string.category_browser_home);
                eventAction = res.getString(R.string.select_my_videos_see_all);
            } else if (id == PresetIdHolder.getInstance(context).getVUNewRelease()) {
                eventType = res.getString(R.string.category_browser_home);
                eventAction = res.getString(R.string.select_vu_feed_see_all);
            } else if (id == PresetIdHolder.getInstance(context).getTopMyStream()) {
                eventType = res.getString(R.string.category_browser_home);
                eventAction = res.getString(R.string.select_my_stream_see_all);
            }
            ret = createTrackEventBundle(eventType, eventAction, "");
        }
        return ret;
    }

    /**
     * The label carries the customized category id.
     */
    private static Bundle createCustomizationTrackEvent(Context context, String label) {
        return createTrackEventBundle(
                context.getResources().getString(R.string.category_browser_home),
                context.getResources().getString(R.string.select_thirdparty_see_all),
                label);
    }

    /**
     * Adds a label key, unlike MyStreamCursorFactory's bundle; the value is fixed at 0.
     */
    private static Bundle createTrackEventBundle(String eventType, String eventAction,
            String eventLabel) {
        Bundle ret = new Bundle();
        ret.putString("bundle_key_track_event_type", eventType);
        ret.putString("bundle_key_track_event_action", eventAction);
        ret.putString("bundle_key_track_event_label", eventLabel);
        ret.putLong("bundle_key_track_event_value", 0);
        return ret;
    }

}
