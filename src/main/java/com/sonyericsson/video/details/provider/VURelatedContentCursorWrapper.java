/*
 * Presents a related-content or search-result cursor through a fixed set of display columns. The
 * base DetailsCursorWrapper dispatches column reads to the typed *Impl methods. The string and
 * blob hooks build each value from the wrapped row: title and product id through
 * VURelatedContentsCursorHelper according to the Type, a thumbnail image resource, a detail-screen
 * intent, a brand icon and a localized sub text. Row count is capped by a grid size taken from
 * resources.
 */
package com.sonyericsson.video.details.provider;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.vu.VUBrandInformationAccessor;

/**
 * The common cursor wrapper class which provides related or
 * search contents.
 */
public class VURelatedContentCursorWrapper extends DetailsCursorWrapper {

    /**
     * The type of related contents to shown
     */
    public enum Type {
        /**
         * VUContentType: Related
         */
        Related,
        /**
         * VUContentType: Search
         */
        Search
    }

    /**
     * Order here defines the column indexes exposed by the wrapper.
     */
    private static final String[] RELATED_CONTENTS_PROJECTION = {
        "title",
        "thumbnail",
        "thumbnail_scale",
        "action_intent",
        "sub_text",
        "icon",
        "background_color",
    };

    private final Context mContext;

    private final Type mType;

    /**
     * Upper bound on rows exposed, fixed at construction.
     */
    private final int mMaxItemCount;

    private final String mSearchKey;

    /**
     * Create a related contents cursor.
     *
     * @param context - a context to use
     * @param cursor - a source cursor
     * @param type - an actual type of cursor
     * @param searchKey - a search key parameter is used only in the case of searched type.
     * @throws IllegalArgumentException if the searchKey is null or empty.
     */
    public VURelatedContentCursorWrapper(final Context context, final Cursor cursor,
            final Type type, final String searchKey) {
        super(RELATED_CONTENTS_PROJECTION, cursor);

        // A non-empty search key is required for both types, including Related, where it is not
        // shown in the sub text.
        if (TextUtils.isEmpty(searchKey)) {
            throw new IllegalArgumentException("Not allowed to be null");
        }

        mContext = context;
        mType = type;
        int columns = mContext.getResources()
                .getInteger(R.integer.details_sub_grid_nb_columns);
        int rows = mContext.getResources()
                .getInteger(R.integer.vu_details_related_contents_max_row_num);
        // Example: 3 grid columns and 2 rows give 6, so a source cursor of 10 rows reports 6.
        mMaxItemCount = columns * rows;
        mSearchKey = searchKey;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        if (count > mMaxItemCount) {
            count = mMaxItemCount;
        }
        return count;
    }

    @Override
    int getIntImpl(final String columnName) {

        int retObj = 0;
        if ("background_color".equals(columnName)) {
        }
        return retObj;
    }

    /**
     * Every long column reads as 0.
     */
    @Override
    long getLongImpl(final String columnName) {
        return 0;
    }

    @Override
    String getStringImpl(final String columnName) {
        // Columns not handled here, such as action_intent or thumbnail, read as null strings.
        String retObj = null;
        if ("title".equals(columnName)) {
            retObj = VURelatedContentsCursorHelper.getTitle(getWrappedCursor(), mType);
        } else if ("sub_text".equals(columnName)) {
            retObj = getSubText(mType, mSearchKey);
        } else if ("thumbnail_scale".equals(columnName)) {
            // Constant for every row: the name of the CENTER_CROP scale type.
            retObj = ImageView.ScaleType.CENTER_CROP.name();
        }
        return retObj;
    }

    @Override
    float getFloatImpl(final String columnName) {
        return 0;
    }

    @Override
    byte[] getBlobImpl(final String columnName) {
        byte[] retObj = null;
        if ("thumbnail".equals(columnName)) {
            // The thumbnail is read by the type-independent VUDetailsCursorHelper, with a default
            // drawable supplied to the image resource builder.
            retObj = new ImageResource.Builder()
            .setImageUri(
                    VUDetailsCursorHelper.getThumbnailUri(getWrappedCursor()),
                    R.drawable.mv_mycollection_vu_default_image_dark_theme_icn)
                    .build()
                    .getByteArray();

        } else if ("action_intent".equals(columnName)) {

            // The product id column depends on mType, then is packed with the intent into an
            // IntentHolder byte array.
            String productId = VURelatedContentsCursorHelper.getProductId(getWrappedCursor(), mType);
            Intent actionIntent = getRelatedContentsActionIntent(productId);
            retObj = convertToIntentBlob(actionIntent);

        } else if ("icon".equals(columnName)) {
            // The same brand icon for every row.
            retObj = VUBrandInformationAccessor
                    .getIconByteArray(mContext, R.drawable.mv_grid_vu_logo_icn);
        }
        return retObj;
    }


    /**
     * Opens the detail screen for the given product; a null id is still placed in the extra.
     */
    private Intent getRelatedContentsActionIntent(final String productId) {

        Intent intent = new Intent("com.sonyericsson.video.action.START_VU_DETAIL");
        intent.putExtra("com.sonyericsson.video.extra.PRODUCT_ID", productId);
        return intent;
    }

    private byte[] convertToIntentBlob(final Intent intent) {
        IntentHolder holder = new IntentHolder(intent);
        return holder.getByteArray();
    }

    private String getSubText(final Type type, final String searchKey) {
        // Related rows show a recommended text formatted with a brand name string; every other
        // type, including null, shows the searched text formatted with the stored search key.
        if (Type.Related.equals(type)) {
            return String.format(mContext
                    .getString(R.string.mv_detailview_recommended_txt),
                    mContext.getString(R.string.mv_sony_txt));
        } else {
            return String.format(mContext.getString(
                    R.string.mv_detailview_searched_txt), mSearchKey);
        }
    }
}
