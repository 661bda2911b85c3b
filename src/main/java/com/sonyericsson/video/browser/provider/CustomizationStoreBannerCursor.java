/*
 * Adapts rows of a banner cursor into browser banner columns for a single category. The
 * constructor requires a context, a cursor and a non-empty category id, and works out the
 * thumbnail aspect and minimum height from dimension resources. The getters map VIEW_TYPE, ID,
 * THUMBNAIL and INTENT from the current row. Reading INTENT also starts a background query of that
 * banner's category-banner URI through the aggregation store.
 */
package com.sonyericsson.video.browser.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.velnenor.video.aggregation.AggregationStore;
import com.velnenor.video.aggregation.model.Image;

import java.util.List;

/**
 * Provides banner data.<br>
 * This class is a wrapper of the cursor of database which has columns of banner.
 */
class CustomizationStoreBannerCursor extends BrowserBannersCursorWrapper {

    private final Context mContext;
    private final float mThumbAspect;
    private final int   mThumbMinHeight;
    private final String mCategoryId;

    /**
     * Constructor.
     * @param context the context
     * @param c the {@link Cursor} which has banner columns
     * @param categoryId the category id
     */
    CustomizationStoreBannerCursor(Context context, Cursor c, String categoryId) {
        // The superclass call has to come first, so validation happens after the wrapped cursor is
        // already passed up.
        super(c, null);

        if (context == null || c == null || TextUtils.isEmpty(categoryId)) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }

        mContext = context;
        mCategoryId = categoryId;

        // For example, a height of 300px and a width of 450px give mThumbAspect 1.5 and
        // mThumbMinHeight 150; integer division means 301 would also give 150.
        int height = mContext.getResources().getDimensionPixelSize(
                R.dimen.portal_banner_area_height);
        mThumbAspect = (float) mContext.getResources().getDimensionPixelSize(
                R.dimen.portal_video_width) / (float) height;
        mThumbMinHeight = height / 2;
    }

    static Cursor create(Context context, Cursor c, String categoryId) {
        return new CustomizationStoreBannerCursor(context, c, categoryId);
    }

    @Override
    int getIntImpl(ColumnName columnName) {
        int ret = -1;
        if (ColumnName.VIEW_TYPE.equals(columnName)) {
            // Every banner is reported as the NORMAL view type.
            ret = BrowserColumns.Banner.ViewType.NORMAL;
        }
        return ret;
    }

    @Override
    long getLongImpl(ColumnName columnName) {
        long ret = -1;
        if (ColumnName.ID.equals(columnName)) {
            Cursor c = getWrappedCursor();
            // The _id column is read as a string and its hashCode becomes the long ID; a null _id
            // leaves -1.
            String id = c.getString(c.getColumnIndex("_id"));
            if (id != null) {
                ret = id.hashCode();
            }
        }
        return ret;
    }

    @Override
    String getStringImpl(ColumnName columnName) {
        // No string columns are supplied, so all of them read as null.
        String ret = null;
        return ret;
    }

    @Override
    byte[] getBlobImpl(ColumnName columnName) {
        byte[] ret = null;
        Cursor c = getWrappedCursor();
        switch (columnName) {
            case THUMBNAIL: {
                    int columnIndex = c.getColumnIndex("images");
                    // Icon candidates are parsed from the images column, then one is chosen to fit
                    // the thumbnail aspect and minimum height; if none is found, THUMBNAIL is
                    // null.
                    List<Image> items = CustomizedUtil.getIconImages(mContext, c,
                            columnIndex);
                    Image imageItem = getIconImage(items);
                    if (imageItem != null) {
                        ImageResource image = new ImageResource.Builder().setImageUri(
                                imageItem.getData(), imageItem.getDataType()).build();

                        ret = BrowserValueCreator.createByteArrayFrom(image);
                    }
                }
                break;
            case INTENT: {
                    Intent intent = CustomizedUtil.getIntent(mContext, c,
                            c.getColumnIndex("actions"));
                    if (intent != null) {
                        // This side effect runs every time INTENT is read for a row that has a
                        // valid intent, and each read starts a new task.
                        queryCategoryBanner(c);
                        IntentHolder holder = new IntentHolder(intent);
                        ret = holder.getByteArray();
                    }
                }
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Queries the category banner of the current row from the provider in background.
     */
    private void queryCategoryBanner(Cursor c) {
        String bannerId = c.getString(c.getColumnIndex("_id"));
        // A null banner id skips the query, because the URI needs both ids.
        if (bannerId != null) {
            new QueryCategoryBannerTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, mCategoryId, bannerId);
        }
    }

    /**
     * params[0] is the category id and params[1] is the banner id. The returned cursor is closed
     * without being read, so the query is run only for its effect on the provider.
     */
    private class QueryCategoryBannerTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            ContentResolver resolver = mContext.getContentResolver();
            Uri queryUri = AggregationStore.getFeedCategoryBannerUri(params[0], params[1]);
            Cursor c = resolver.query(queryUri, null, null, null, null, null);
            if (c != null) {
                c.close();
            }
            return null;
        }
    }

    /**
     * Picks the icon image for the thumbnail aspect and minimum height.
     */
    private Image getIconImage(List<Image> items) {
        // Uses the aspect and minimum height computed in the constructor.
        return CustomizedUtil.getIconImage(items, mThumbAspect, mThumbMinHeight);
    }

}
