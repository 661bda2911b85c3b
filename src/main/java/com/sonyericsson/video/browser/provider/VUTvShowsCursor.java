/*
 * Wraps a cursor of TV series or season rows and answers browser column requests from the wrapped
 * cursor's current row. Id, title, data and thumbnail come straight from wrapped columns, and view
 * type and content type are constants. Sub-texts are built from the item count and season order
 * through StringConverter. Blobs hold either a thumbnail image resource or a category intent. The
 * intent's extras carry a query that lists this row's episodes by episode number, so the wrapped
 * cursor must already sit on the wanted row before any getter is called.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.BidiUtils;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.StringConverter;

/**
 * Cursor wrapper which keeps the Cursor from a TV Shows item query. Provides
 * easy accessing of data fields.
 */
class VUTvShowsCursor extends BrowserItemsCursorWrapper {
    /**
     * Needed for string resources, the right-to-left check and the preset id lookup, which is why
     * the constructor rejects null.
     */
    private final Context mContext;
    /**
     * Added to SELECTION with " AND " only when the row has a positive season order, giving
     * "tv_series = ? AND tv_season_order =?".
     */
    private static final String SELECTION_SEASON_ORDER = "tv_season_order =?";
    private static final String SELECTION_AND = " AND ";
    private static final String SELECTION = "tv_series = ?";
    private static final String SORT_ORDER = "tv_episode_number ASC";

    /**
     * Creates a new instance of VUTvShowsCursor.
     * @param context The context to be used.
     * @param cursor The Cursor to wrap around.
     * @param providerObserver The ObserverProxy which the Cursor is using.
     */
    VUTvShowsCursor(Context context, Cursor cursor, ObserverProxy providerObserver) {
        super(cursor, providerObserver);
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }
        mContext = context;
    }

    @Override
    protected int getIntImpl(ColumnName column) {
        // Only VIEW_TYPE is answered; every other column gives -1.
        int value = -1;
        switch (column) {
            case VIEW_TYPE:
                value = BrowserColumns.Item.ViewType.SQUARE_THUMBNAIL;
                break;
        }
        return value;
    }

    @Override
    protected long getLongImpl(ColumnName column) {
        // Only ID is read from the wrapped cursor; any other column gives -1.
        long value = -1;
        Cursor cursor = getWrappedCursor();
        if (ColumnName.ID.equals(column)) {
            value = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        return value;
    }

    @Override
    protected String getStringImpl(ColumnName column) {
        // Columns not handled here return null. THUMBNAIL returns the raw uri string, while
        // getBlobImpl wraps the same column in an image resource.
        String value = null;
        Cursor cursor = getWrappedCursor();
        switch (column) {
            case TITLE1:
                value = cursor.getString(cursor.getColumnIndex("tv_series"));
                break;
            case SUB_TEXT1:
                value = getNumOfContentString(cursor);
                break;
            case SUB_TEXT2:
                value = getSeasonString(cursor);
                break;
            case SUB_TEXT2_FOR_LIST:
                value = createNumOfContentAndSeasonString(cursor);
                break;
            case CONTENT_TYPE:
                value = "video/vnd.sony.mnv";
                break;
            case CONTENT_URI:
                value = cursor.getString(cursor.getColumnIndex("_data"));
                break;
            case THUMBNAIL:
                value = cursor.getString(cursor.getColumnIndex("thumbnail"));
                break;
        }
        return value;
    }

    @Override
    protected byte[] getBlobImpl(ColumnName column) {
        byte[] value = null;
        switch (column) {
            case THUMBNAIL:
                String thumbnailUri = CursorHelper.getString(getWrappedCursor(),
                        "thumbnail");
                // A null or empty thumbnail uri leaves the blob null rather than building an empty
                // image resource.
                if (!TextUtils.isEmpty(thumbnailUri)) {
                    ImageResource imageResource = new ImageResource.Builder()
                        .setImageUri(thumbnailUri)
                        .build();
                    value = BrowserValueCreator.createByteArrayFrom(imageResource);
                }
                break;
            case INTENT:
                value = getIntentBlob(getWrappedCursor());
                break;
        }
        return value;
    }

    /**
     * The intent targets the items uri of the VU My Videos preset id and uses the plain-text mime
     * type from resources. Its extras come from the wrapped cursor's current row.
     */
    private byte[] getIntentBlob(Cursor cursor) {
        String action = "com.sonyericsson.video.action.SHOW_CATEGORY";
        long vuMyVideosId = PresetIdHolder.getInstance(mContext).getVUMyVideos();
        String uriString =
                BrowserUris.Default.getItemsUri(vuMyVideosId).toString();
        String mimeType =
                mContext.getResources().getString(R.string.mv_type_text_plain);
        Bundle bundle = getIntentExtras(getWrappedCursor());
        return convertToIntentBlob(action, mimeType, uriString, bundle);
    }

    private Bundle getIntentExtras(Cursor wrappedCursor) {
        if (wrappedCursor == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }

        String seriesName = wrappedCursor.getString(
                wrappedCursor.getColumnIndex("tv_series"));
        String selection = SELECTION;
        String[] selectionArgs;
        long seasonOrder = wrappedCursor.getLong(wrappedCursor.
                getColumnIndex("tv_season_order"));
        // Worked example: series "X" with season order 2 gives selection "tv_series = ? AND
        // tv_season_order =?" and args {"X", "2"}. A season order of 0 or less filters by series
        // only, with args {"X"}.
        if (seasonOrder > 0) {
            selection = selection + SELECTION_AND + SELECTION_SEASON_ORDER;
            selectionArgs = new String[] {seriesName, String.valueOf(seasonOrder)};
        } else {
            selectionArgs = new String[] {seriesName};
        }
        Bundle bundle = new Bundle();
        bundle.putString("key_title", seriesName);
        bundle.putString("key_selection", selection);
        bundle.putStringArray("key_selection_args", selectionArgs);
        bundle.putString("key_sort_order", SORT_ORDER);
        bundle.putBoolean("key_is_category_child", true);
        return bundle;
    }

    private String getNumOfContentString(Cursor cursor) {
        int num = cursor.getInt(cursor.getColumnIndex("num_of_contents"));
        return StringConverter.convertItemsString(mContext, num);
    }

    private String getSeasonString(Cursor cursor) {
        String str = null;
        long season = cursor.getLong(cursor.getColumnIndex("tv_season_order"));
        // A season order of 0 or less yields null, which callers treat as "no season text".
        if (season > 0) {
            str = StringConverter.convertSeasonString(mContext, season);
        }
        return str;
    }

    private String createNumOfContentAndSeasonString(Cursor cursor) {
        String numOfContent = getNumOfContentString(cursor);
        String season = getSeasonString(cursor);
        // In a right-to-left language, a fixed marker string is put in front of a non-empty season
        // text.
        if (BidiUtils.isRtlLanguage(mContext) && !TextUtils.isEmpty(season)) {
            season = "&#8207;" + season;
        }
        if (TextUtils.isEmpty(numOfContent)) {
            numOfContent = numOfContent + season;
        } else {
            numOfContent = numOfContent
                    + (TextUtils.isEmpty(season) ? "" : (" | " + season));
        }
        return numOfContent;
    }

}
