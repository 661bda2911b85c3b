/*
 * Builds the banner row for playback history. create queries the history provider for entries that
 * have a thumbnail, wraps the result in a PlaybackHistoryItemCursor, and then wraps that in this
 * banner cursor. The base class then reads each banner column through the get...Impl hooks. Only a
 * few banner columns are answered; every other column gives -1 or null. The INTENT blob is a
 * serialized SHOW_CATEGORY intent that opens the history category, with the title, empty-state
 * texts and history option menu mode packed into its extras.
 */
package com.sonyericsson.video.browser.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.BrowserOptionMenuSettings;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.history.provider.PlaybackHistoryUris;

/**
 * Banner item for playback history.
 */
public class HistoryBannerCursor extends BrowserBannersCursorWrapper {

    /**
     * Columns requested from the history provider; the thumbnail column is the one the selection
     * in create filters on and the one getBlobImpl reads back for THUMBNAIL.
     */
    private static String[] HISTORY_BANNER_PROJECTION = new String[] {
        "_id",
        "uri",
        "mime_type",
        "thumbnail"
    };

    /**
     * Used for string resources, the preset category id and the tracking bundle.
     */
    private final Context mContext;

    /**
     * Private, so instances only come from create, which builds the item cursor over a non-null
     * query result before wrapping it here.
     */
    private HistoryBannerCursor(final Cursor cursor, final Context context,
            final ObserverProxy observerProxy) {
        super(cursor, observerProxy);
        mContext = context;
    }

    @Override
    int getIntImpl(final ColumnName columnName) {
        int ret = -1;
        // Every row reports the NORMAL banner view type; any other int column gives -1.
        if (ColumnName.VIEW_TYPE.equals(columnName)) {
            ret = BrowserColumns.Banner.ViewType.NORMAL;
        }
        return ret;
    }

    @Override
    long getLongImpl(final ColumnName columnName) {
        long ret = -1;
        if (ColumnName.ID.equals(columnName)) {
            // The id is read from the wrapped item cursor, with -1 passed to CursorHelper as the
            // fallback value.
            ret = CursorHelper.getLong(getWrappedCursor(), "_id", -1);
        }
        return ret;
    }

    @Override
    String getStringImpl(final ColumnName columnName) {
        String ret = null;
        Cursor cursor = getWrappedCursor();
        switch (columnName) {
        case THUMBNAIL_SCALE:
            ret = CursorHelper.getString(cursor, "thumbnail_scale");
            break;
        default:
            break;
        }
        return ret;
    }

    @Override
    byte[] getBlobImpl(final ColumnName columnName) {
        byte[] ret = null;
        Cursor cursor = getWrappedCursor();
        switch (columnName) {
        case INTENT:
            ret = getIntent();
            break;
        case THUMBNAIL:
            ret = CursorHelper.getBlob(cursor, "thumbnail");
            break;
        case TRACK_EVENT_INFO_BUTTON:
            // Tracking info for the banner button, built with -1 as the second argument and the
            // browser home category and history header string resources.
            Bundle bundle = createTrackScreenAndEvent(mContext, -1,
                    R.string.category_browser_home,
                    R.string.select_history_header);
            ret = BrowserBundleHelper.createByteArrayFromBundle(bundle);
            break;
        default:
            break;
        }
        return ret;
    }

    private byte[] getIntent() {
        // The same preset history id feeds both the items URI of the intent and the
        // key_category_id extra, so both point at one category.
        long categoryId = PresetIdHolder.getInstance(mContext).getHistory();
        Intent intent = BrowserBundleHelper.createIntent(
                "com.sonyericsson.video.action.SHOW_CATEGORY",
                null, BrowserUris.Default.getItemsUri(categoryId).toString(),
                null, null);
        Bundle bundle = new Bundle();
        // The extra stores the id as an int, while the URI above was built from the full long
        // value.
        bundle.putInt("key_category_id", (int)categoryId);
        bundle.putInt("key_title_res_id", R.string.mv_drawer_history_txt);
        String title = mContext.getString(R.string.mv_drawer_history_txt);
        // The resolved title is added only when it is non-empty; the title resource id is put
        // unconditionally just above.
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("key_title", title);
        }
        bundle.putInt("key_no_item_text", R.string.mv_db_row_no_items_longer_txt);
        bundle.putInt("key_no_item_desc", R.string.mv_history_no_item_sub_txt);
        bundle.putInt("key_option_menu_mode", BrowserOptionMenuSettings.HISTORY_MODE);
        intent.putExtras(bundle);
        IntentHolder intentHolder = new IntentHolder(intent);
        // Serialized through IntentHolder so the intent can be returned as a blob column value.
        return intentHolder.getByteArray();
    }

    static Cursor create(final Context context, final CancellationSignal cancellationSignal,
            final ObserverProxy observerProxy) {
        HistoryBannerCursor cursor = null;
        ContentResolver cr = context.getContentResolver();
        // Only history rows that already have a thumbnail can become banners.
        final String selection = "thumbnail IS NOT NULL";
        Cursor historyCursor = cr.query(PlaybackHistoryUris.getHistoryUri(),
                    HISTORY_BANNER_PROJECTION, selection, null, null, cancellationSignal);
        // A null query result makes create return null, so callers must handle a null cursor.
        if (historyCursor != null) {
            // The item cursor adapts raw history rows, and this banner cursor maps them to banner
            // columns; both layers share the same observer proxy.
            Cursor itemCursor = new PlaybackHistoryItemCursor(context,
                    historyCursor, observerProxy);
            cursor = new HistoryBannerCursor(itemCursor, context, observerProxy);
        }
        return cursor;
    }

}
