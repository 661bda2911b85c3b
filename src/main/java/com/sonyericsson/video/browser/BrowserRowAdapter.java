/*
 * Joins a fixed list of sub adapters into one row by concatenating their items. The count is the
 * sum of the sub counts, optionally capped by a maximum, and getView maps a row position to the
 * sub adapter that holds it, with a local position. init registers this adapter as the loader
 * listener of every sub adapter and then initializes it, so a load finishing in any sub adapter is
 * forwarded as one notification from the row; destroy unregisters and destroys them. The Builder
 * checks the arguments, and the private constructor takes its fields.
 */
package com.sonyericsson.video.browser;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sonyericsson.video.R;
import com.sonyericsson.video.widget.BrowserAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BrowserRowAdapter. This manages list of sub adapters, which is "registered"
 * in its constructor. They are not inserted later. If that might happen, please
 * make sure to handle unregisterLoaderListener properly.
 */
class BrowserRowAdapter extends BrowserAdapter implements BrowserAdapter.LoaderListener {

    /**
     * Used when there are no items, so the column count is 1 rather than 0.
     */
    private static final int MIN_NUM_OF_COLUMN = 1;

    private final List<BrowserAdapter> mSubAdapters;

    private final int mLayoutId;

    private final int mMaxNumOfItems;

    private final int mSpanBetweenItems;

    /**
     * Builder.
     */
    static class Builder {

        private final Context mContext;

        private final List<BrowserAdapter> mSubAdapters = new ArrayList<BrowserAdapter>();

        private final int mLayoutId;

        private final int mSpanBetweenItems;

        /**
         * -1 means unlimited. getCount applies a cap only when this is above -1.
         */
        private int mMaxNumOfItems = -1;

        /**
         * Constructor.
         *
         * @param context a Context.
         * @param subAdapters sub adapters.
         * @param layoutId a layout ID.
         * @param spanBetweenItems spacing between items.
         */
        public Builder(Context context, List<BrowserAdapter> subAdapters, int layoutId,
                int spanBetweenItems) {
            // Rejects a null or empty list, a negative layout ID or a negative spacing. The
            // context is not checked.
            if (subAdapters == null || subAdapters.size() == 0) {
                throw new IllegalArgumentException("BrowserAdapter list should not be empty.");
            }
            if (layoutId < 0) {
                throw new IllegalArgumentException("Layout ID is invalid.");
            }
            if (spanBetweenItems < 0) {
                throw new IllegalArgumentException("span between items must not be positive");
            }
            mContext = context;
            mLayoutId = layoutId;
            mSpanBetweenItems = spanBetweenItems;
            // Copies the elements, so later changes to the caller's list do not reach the adapter.
            mSubAdapters.addAll(subAdapters);
        }

        /**
         * Sets Maximum number of items. -1 for unlimited.
         *
         * @param maxNumOfItems Maximum number of items to display.
         * @return this Builder instance.
         */
        Builder setMaxNumOfItems(int maxNumOfItems) {
            mMaxNumOfItems = maxNumOfItems;
            return this;
        }

        BrowserRowAdapter build() {
            return new BrowserRowAdapter(this);
        }
    }

    private BrowserRowAdapter(Builder builder) {
        super(builder.mContext);
        // Takes the builder's own list object, so two adapters built from one builder share the
        // same list.
        mSubAdapters = builder.mSubAdapters;
        mLayoutId = builder.mLayoutId;
        mSpanBetweenItems = builder.mSpanBetweenItems;
        mMaxNumOfItems = builder.mMaxNumOfItems;
    }

    @Override
    public void init() {
        // Each sub adapter gets the listener before its init runs, so the listener is already in
        // place during init.
        for (BrowserAdapter a : mSubAdapters) {
            a.registerLoaderListener(this);
            a.init();
        }
    }

    @Override
    public void destroy() {
        for (BrowserAdapter a : mSubAdapters) {
            a.unregisterAllLoaderListener();
            a.destroy();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Walks the running total of sub counts. For counts 3 and 5 at position 4, the first step
        // gives checkPosition 3, and 4 < 3 is false, so removeSize becomes 3. The second step
        // gives checkPosition 8, and 4 < 8, so the second adapter gets local position 1. A
        // position past the total gives null.
        BrowserAdapter targetAdapter = null;
        int removeSize = 0;
        int checkPosition = 0;
        for (BrowserAdapter a : mSubAdapters) {
            checkPosition += a.getCount();
            if (position < checkPosition) {
                targetAdapter = a;
                position = position - removeSize;
                break;
            }
            removeSize = checkPosition;
        }
        return targetAdapter != null ? targetAdapter.getView(position,
                convertView, parent) : null;
    }

    /**
     * Returns null and binds nothing; the item views come from the sub adapters through getView.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // do nothing
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // do nothing
    }

    @Override
    public int getNumOfColumns() {
        // One column per item; for example, 0 items still give 1 column.
        int ret = getCount();
        if (ret == 0) {
            ret = MIN_NUM_OF_COLUMN;
        }
        return ret;
    }

    @Override
    public int getSpanBetweenItems() {
        return mSpanBetweenItems;
    }

    @Override
    public View getRowView(LayoutInflater inflater) {
        return inflater.inflate(mLayoutId, null);
    }

    @Override
    public LinearLayout findContainer(View rowView) {
        // The row layout must contain a LinearLayout with ID item_container.
        return (LinearLayout) rowView.findViewById(R.id.item_container);
    }

    @Override
    public Bitmap getRepresentativeBitmap(View view) {
        return null;
    }

    @Override
    public int getCount() {
        // For counts 3 and 5 with a maximum of 4 the result is 4; with -1 it is 8; with 0 it is 0.
        int count = 0;
        for (BrowserAdapter a : mSubAdapters) {
            count += a.getCount();
        }

        if (mMaxNumOfItems > -1 && count > mMaxNumOfItems) {
            count = mMaxNumOfItems;
        }
        return count;
    }

    /**
     * The adapter argument is ignored.
     */
    @Override
    public void onLoadFinished(BrowserAdapter adapter) {
        // just skip and propagate up.
        notifyLoadFinished();
    }

    @Override
    public int getItemViewType(int position) {
        // Tells the list to ignore these item views when offering views for reuse by type.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Sums the sub adapters' counts; for example, 1 and 2 give 3.
        int count = 0;
        for (BrowserAdapter adapter : mSubAdapters) {
            count += adapter.getViewTypeCount();
        }
        return count;
    }

}
