/*
 * Presents several BrowserAdapter instances as one flat list of pages, one item per row, by
 * placing their items end to end in the order given. A flat position is mapped back to a sub
 * adapter by walking the counts, and that sub adapter draws the item view. init registers this
 * adapter as loader listener on every sub adapter and starts them; whenever any of them finishes
 * loading, observers are notified and then the OnLoadFinishedListener. destroy detaches and
 * destroys all sub adapters and empties the list, after which the count is 0.
 */
package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sonyericsson.video.R;
import com.sonyericsson.video.widget.BrowserAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BrowserAdapter implementation for pager view that shows two or more categories on one view.
 */
public class BrowserPagerAdapter extends BrowserAdapter implements BrowserAdapter.LoaderListener {

    /**
     * Guards init against a second call and makes destroy a no-op unless init ran.
     */
    private boolean mIsInitialized;
    private final List<BrowserAdapter> mSubAdapters;
    private final OnLoadFinishedListener mLoadFinishedListener;

    /**
     * Listener when load finished.
     */
    public interface OnLoadFinishedListener {
        /**
         * Called when load finished.
         *
         * @param adapter The finished adapter.
         */
        void onLoadFinished(BrowserPagerAdapter adapter);
    }

    /**
     * Constructs instance.
     * @param context The Context to use.
     * @param adapters The list of BrowserAdapter.
     * @param listener The OnLoadFinishedListener.
     */
    public BrowserPagerAdapter(final Context context, final List<BrowserAdapter> adapters,
            final OnLoadFinishedListener listener) {
        super(context);
        if (context == null || adapters == null) {
            throw new IllegalArgumentException("arguments not allowed to be null.");
        }
        // The given list is copied, so later changes to the caller's list do not shift positions
        // here.
        mSubAdapters = new ArrayList<BrowserAdapter>();
        mSubAdapters.addAll(adapters);
        mLoadFinishedListener = listener;
    }

    /**
     * Initializes instance.
     */
    @Override
    public void init() {
        if (mIsInitialized) {
            throw new IllegalStateException("Already initialized.");
        }
        mIsInitialized = true;
        // Each listener is registered before that sub adapter starts, so no load finished after
        // init begins goes unreported.
        for (BrowserAdapter adapter : mSubAdapters) {
            adapter.registerLoaderListener(this);
            adapter.init();
        }
    }

    /**
     * Destroys instance.
     */
    @Override
    public void destroy() {
        if (mIsInitialized) {
            for (BrowserAdapter adapter : mSubAdapters) {
                adapter.unregisterAllLoaderListener();
                adapter.destroy();
            }
            // After clearing, getCount returns 0 and getView returns null for every position.
            mSubAdapters.clear();
            mIsInitialized = false;
        }
    }

    /**
     * Return total count of inner sub adapter.
     *
     * @return total count of inner sup adapter.
     */
    @Override
    public int getCount() {
        int count = 0;
        for (BrowserAdapter adapter : mSubAdapters) {
            // Counts are read live, so the total follows each sub adapter as it loads.
            count += adapter.getCount();
        }
        return count;
    }

    /**
     * Returns the view of specific position.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Pair<BrowserAdapter, Integer> pair = getSubAdapterAndInitialPos(position);
        final BrowserAdapter subAdapter = pair.first;
        View ret = null;
        if (subAdapter != null) {
            final int subInitialPos = pair.second;
            // Converts the flat position to the sub adapter's own index, e.g. with counts 3 and 4,
            // position 5 maps to the second adapter at 5 - 3 = 2.
            final int subIndex = position - subInitialPos;
            ret = subAdapter.getView(subIndex, null /* convertView */, parent);
        }
        // Null when position is at or beyond the total count.
        return ret;
    }

    /** {@inheritDoc} */
    @Override
    public void onLoadFinished(final BrowserAdapter adapter) {
        // Observers are told both that data changed and that it is invalid, so attached lists
        // rebuild their views.
        notifyDataSetChanged();
        notifyDataSetInvalidated();

        if (mLoadFinishedListener != null) {
            mLoadFinishedListener.onLoadFinished(this);
        }
    }

    private Pair<BrowserAdapter,Integer> getSubAdapterAndInitialPos(final int pos) {
        int subInitialPos = 0;
        int count = 0;
        BrowserAdapter subAdapter = null;
        for (BrowserAdapter adapter : mSubAdapters) {
            subInitialPos = count;
            count += adapter.getCount();
            // The first adapter whose running total exceeds pos holds it; adapters with zero items
            // are passed over because the total does not grow.
            if (pos < count) {
                subAdapter = adapter;
                break;
            }
        }
        // If no adapter holds pos, the pair has a null adapter and the start offset of the last
        // adapter, or 0 when there are none.
        return new Pair<BrowserAdapter,Integer>(subAdapter, subInitialPos);
    }

    @Override
    public int getNumOfColumns() {
        // One page item per row.
        return 1;
    }

    @Override
    public View getRowView(final LayoutInflater inflater) {
        return inflater.inflate(R.layout.listitem_row, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public LinearLayout findContainer(final View rowView) {
        // Looks up the item container inside a row returned by getRowView.
        return (LinearLayout) rowView.findViewById(R.id.item_container);
    }
}
