/*
 * Exposes the aggregation store's feed channels as browser category rows. create queries the
 * channels, records the positions of rows whose _id is in ALLOWED_IDS, and passes those positions
 * to PartialCursor, which becomes the wrapped cursor. The get*Impl methods then answer per column:
 * ID, TITLE and ITEMS_URI come from the wrapped cursor's current row, while most other columns
 * return fixed preset values from resources.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.provider.cursor.PartialCursor;
import com.velnenor.video.aggregation.AggregationStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides data to channel category.
 */
class ChannelCategoryCursor extends BrowserCategoryCursorWrapper {

    /**
     * Default projection of channels.
     */
    private static final String[] CHANNELS_DEFAULT_PROJECTION = {
            "_id",
            "id",
            "name"
    };

    /**
     * Allowed channels.
     */
    private static final List<Long> ALLOWED_IDS = Arrays.asList(100000L);

    /**
     * Used only to read preset integers from resources in getIntImpl.
     */
    private final Context mContext;

    private ChannelCategoryCursor(Context context, Cursor c) {
        super(c);
        mContext = context;
    }

    /**
     * Creates a ChannelCategory cursor.<br>
     * Returns null if the channels query returns no cursor.
     * @param context the context
     * @param cs the cancellation signal for the query
     * @return ChannelCategoryCursor relates the cursor with CategoryCursor or Null
     */
    static Cursor create(Context context, CancellationSignal cs) {
        // Stays null when the query yields no cursor, so callers must handle a null return.
        ChannelCategoryCursor ret = null;

        if (context == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }

        // The projection includes _id and name, which createAvailableList and the column getters
        // look up by name.
        Uri channelsUri = AggregationStore.getFeedChannelsUri();
        Cursor c = context.getContentResolver().query(channelsUri, CHANNELS_DEFAULT_PROJECTION,
                null, null, null, cs);
        if (c != null) {
            // The positions are taken from the unfiltered cursor c, before it is wrapped.
            List<Integer> available = createAvailableList(c);
            Cursor partialCursor = new PartialCursor(c, available);
            ret = new ChannelCategoryCursor(context, partialCursor);
        }
        return ret;
    }

    /**
     * Walks every row of c and returns the positions whose _id is in ALLOWED_IDS; for example,
     * rows with _id 5, 100000, 7 give [1]. An empty or null cursor gives an empty list. The cursor
     * is left past its last row.
     */
    private static List<Integer> createAvailableList(Cursor c) {
        List<Integer> ret = new ArrayList<Integer>();
        if (c != null && c.moveToFirst()) {
            do {
                // Autoboxing turns id into a Long, so contains compares against the listed values
                // with equals.
                long id = c.getLong(c.getColumnIndex("_id"));
                if (ALLOWED_IDS.contains(id)) {
                    ret.add(c.getPosition());
                }
            } while (c.moveToNext());
        }
        return ret;
    }

    /**
     * Channel rows have no blob columns.
     */
    @Override
    byte[] getBlobImpl(ColumnName columnName) {
        return null;
    }

    @Override
    int getIntImpl(ColumnName columnName) {
        // Columns not handled below report -1.
        int ret = -1;
        switch (columnName) {
            case AVAILABILITY:
                ret = mContext.getResources().getInteger(R.integer.browser_preset_true);
                break;
            // The drawer-not-show preset for ORDER_IN_MENU keeps channel categories out of the app
            // drawer.
            case ORDER_IN_MENU:
                ret = mContext.getResources().getInteger(R.integer.browser_preset_drawer_not_show);
                break;
            case SHOW_IN_TOP:
                ret = mContext.getResources().getInteger(R.integer.browser_preset_true);
                break;
            case RESTRICTED_OFFLINE_ACCESS:
                ret = mContext.getResources().getInteger(R.integer.browser_preset_false);
                break;
            case ALLOW_HEADER_OVERLAP:
                ret = mContext.getResources().getInteger(R.integer.browser_preset_true);
                break;
            case GROUPD_ID:
                ret = mContext.getResources().getInteger(R.integer.browser_preset_group_id_others);
                break;
            case HEADER_VIEW_TYPE:
                ret = mContext.getResources().getInteger(R.integer.browser_preset_header_horizontal);
                break;
            case TITLE_VIEW_TYPE:
                ret = mContext.getResources().getInteger(R.integer.browser_preset_title_with_icon);
                break;
            case NO_ITEM_TEXT:
                // Unlike the cases above, the two NO_ITEM cases return string resource ids, not
                // integers resolved from resources.
                ret = R.string.mv_detailview_no_information_txt;
                break;
            case NO_ITEM_DESCRIPTION:
                ret = R.string.mv_detailview_could_not_connect_server_txt;
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    long getLongImpl(ColumnName columnName) {
        long ret = -1;
        switch (columnName) {
            case ID: {
                // Reads the wrapped cursor's current row, so the caller must already have
                // positioned it.
                Cursor c = getWrappedCursor();
                ret = c.getLong(c.getColumnIndex("_id"));
            }
            break;
            case HEADER_ITEMS:
                // HEADER_ITEMS is always 0 for channels.
                ret = 0;
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    String getStringImpl(ColumnName columnName) {
        String ret = null;
        switch (columnName) {
            case TITLE: {
                    Cursor c = getWrappedCursor();
                    ret = c.getString(c.getColumnIndex("name"));
                }
                break;
            case ITEMS_URI: {
                    Cursor c = getWrappedCursor();
                    long categoryId = c.getLong(c.getColumnIndex("_id"));
                    // The item URI is built from the same _id value that the ID column returns.
                    ret = BrowserUris.Channel.getItemsUri(categoryId).toString();
                }
                break;
            default:
                break;
        }
        return ret;
    }

}
