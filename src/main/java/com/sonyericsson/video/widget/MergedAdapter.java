package com.sonyericsson.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sonyericsson.video.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * MergedAdapter is a container adapter that have one or more BrowserAdapter.
 *
 */
public class MergedAdapter extends BaseAdapter implements BrowserAdapter.LoaderListener {

    /**
     * Upper bound on how many ancestors getPositionForView climbs while looking for the list.
     */
    private static final int MAX_PARENT_TRAVERSAL = 30;
    private final LayoutInflater mInflater;
    private final List<BrowserAdapterHolder> mSubAdapters;
    private final boolean mIsRestrictListUpdateMode;
    private boolean mIsInitialized;
    private int mViewTypeCount;
    private static final String KEY_SPACER = "key_spacer";

    /**
     * Per sub-adapter state: the row count from the last full refresh, and weak references to the
     * row views bound for each sub-row, keyed by sub-row number. Both are used only in
     * restrict-update mode.
     */
    private static class BrowserAdapterHolder {
        private final BrowserAdapter mSubAdapter;
        private int mPrevRowCount;
        private final SparseArray<WeakReference<View>> mRowViews;

        private BrowserAdapterHolder(BrowserAdapter a) {
            mSubAdapter = a;
            mPrevRowCount = 0;
            mRowViews = new SparseArray<WeakReference<View>>();
        }

        private BrowserAdapter getAdapter() {
            return mSubAdapter;
        }

        private void setPrevRowCount(int count) {
            mPrevRowCount = count;
        }

        private int getPrevRowCount() {
            return mPrevRowCount;
        }

        /**
         * Deleting first keeps a single entry per row number when a row is bound again.
         */
        private void addRowView(int rowNo, View rowView) {
            for (int i = mRowViews.size() - 1; i >= 0; i--) {
                if (mRowViews.valueAt(i).get() == rowView) {
                    mRowViews.removeAt(i);
                }
            }
            mRowViews.delete(rowNo);
            mRowViews.append(rowNo, new WeakReference<View>(rowView));
        }

        private void clearRowViews() {
            mRowViews.clear();
        }

        private View getRowView(int rowNo) {
            final WeakReference<View> ref = mRowViews.get(rowNo);
            return ref == null ? null : ref.get();
        }

        private int getRowNoAt(int idx) {
            return mRowViews.keyAt(idx);
        }

        private int getRowViewSize() {
            return mRowViews.size();
        }
    }

    /**
     * Constructor.
     *
     * @param context A context that uses current on the screen.
     * @param adapters The BrowserAdapter on the list view.
     */
    public MergedAdapter(final Context context, final List<BrowserAdapter> adapters) {
        this(context, adapters, false);
    }

    /**
     * Constructor.
     *
     * @param context A context that uses current on the screen.
     * @param adapters The BrowserAdapter on the list view.
     * @param isRestrictListUpdateMode If set this mode true, the remove/add item list does not
     *                                 scroll the view, but only updates the view changed. This
     *                                 flag needs when you do not like the list to scroll.
     */
    public MergedAdapter(final Context context, final List<BrowserAdapter> adapters,
            final boolean isRestrictListUpdateMode) {
        if (context == null || adapters == null) {
            throw new IllegalArgumentException("context and adapters should not be null.");
        }
        mInflater = LayoutInflater.from(context);
        mSubAdapters = new ArrayList<BrowserAdapterHolder>();
        for (BrowserAdapter a : adapters) {
            mSubAdapters.add(new BrowserAdapterHolder(a));
        }
        mIsRestrictListUpdateMode = isRestrictListUpdateMode;
    }

    /**
     * Initializes all sub-adapters and register LoaderListener.
     * Throw an IllegalStateException if this class is initialized already.
     */
    public void init() {
        if (mIsInitialized) {
            throw new IllegalStateException("Already initialized.");
        }
        mIsInitialized = true;
        for (BrowserAdapterHolder ah : mSubAdapters) {
            final BrowserAdapter a = ah.getAdapter();
            a.registerLoaderListener(this);
            a.init();
        }
    }

    /**
     * Clears cache and unregister all sub-adapters and LoaderListener.
     * Does nothing if this class is not initialized.
     */
    public void destroy() {
        if (mIsInitialized) {
            for (BrowserAdapterHolder ah : mSubAdapters) {
                ah.clearRowViews();
                final BrowserAdapter a = ah.getAdapter();
                a.unregisterAllLoaderListener();
                a.destroy();
            }
            mSubAdapters.clear();
            mIsInitialized = false;
        }
    }

    /**
     * Appends an item to this Adapter, initializes it and reloads the list.
     *
     * @param adapter The adapter to append.
     */
    public void addSubAdapter(final BrowserAdapter adapter) {
        addSubAdapter(mSubAdapters.size(), adapter);
    }

    /**
     * Returns the index of the sub-adapter in the list, not a row, matched with equals(). If
     * several match, the last one wins. Returns -1 for null or no match.
     */
    public int getRowPositionForAdapter(BrowserAdapter adapter) {
        int ret = -1;
        if (adapter != null) {
            int count = 0;
            for (BrowserAdapterHolder ah : mSubAdapters) {
                if (ah.getAdapter().equals(adapter)) {
                    ret = count;
                }
                count++;
            }
        }
        return ret;
    }

    /**
     * Inserts an item to this Adapter, initializes it and reloads the list.
     *
     * @param location The position where inserts the item.
     * @param adapter The adapter insert into at the position.
     */
    public void addSubAdapter(final int location, final BrowserAdapter adapter) {
        // The listener is registered before init() so that any load completion reported during
        // init reaches this adapter.
        adapter.registerLoaderListener(this);
        adapter.init();
        mSubAdapters.add(location, new BrowserAdapterHolder(adapter));
        // Also clears every recorded row view, because all rows are bound again after the notify.
        updatePrevRowCount();
        notifyDataSetChanged();
    }

    public void removeSubAdapter(final BrowserAdapter adapter) {
        // Matched by identity. Does nothing if the adapter is not held.
        final BrowserAdapterHolder adapterHolder = searchHolder(adapter);
        if (adapterHolder != null) {
            mSubAdapters.remove(adapterHolder);
            adapterHolder.clearRowViews();
            final BrowserAdapter a = adapterHolder.getAdapter();
            a.unregisterAllLoaderListener();
            a.destroy();
            updatePrevRowCount();
            notifyDataSetChanged();
        }
    }

    private BrowserAdapterHolder searchHolder(final BrowserAdapter adapter) {
        BrowserAdapterHolder holder;
        for (Iterator<BrowserAdapterHolder> iterator = mSubAdapters.iterator();
                iterator.hasNext();) {
            holder = iterator.next();
            if (holder.getAdapter() == adapter) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Ceiling division: 7 items in 3 columns give 3 rows. In restrict-update mode an empty
     * sub-adapter still takes one row. That row is shown GONE in getView, so the rows of the
     * following sub-adapters keep their positions.
     */
    private int getRowCount(final BrowserAdapter adapter) {
        final int count = adapter.getCount();
        final int numOfColumns = adapter.getNumOfColumns();
        if (numOfColumns < 1) {
            throw new IllegalStateException("numOfColumns should be greater than 0.");
        }
        int rowCount = count / numOfColumns;
        if (count % numOfColumns > 0) {
            rowCount++;
        }
        if (mIsRestrictListUpdateMode && rowCount == 0) {
            rowCount = 1;
        }
        return rowCount;
    }

    /**
     * {@inheritDoc}
     *
     * This method returns the total rows of sub-adapters.
     */
    @Override
    public int getCount() {
        int rowCount = 0;
        for (BrowserAdapterHolder ah : mSubAdapters) {
            rowCount += getRowCount(ah.getAdapter());
        }
        return rowCount;
    }

    /**
     * {@inheritDoc}
     *
     * This method always returns null in this implement.
     */
    @Override
    public Object getItem(final int position) {
        return null;
    }

    /**
     * {@inheritDoc}
     *
     * This method always returns 0 in this implement.
     */
    @Override
    public long getItemId(final int position) {
        return 0;
    }

    /**
     * Returning false makes the list ask isEnabled for each row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(final int position) {
        // A row's enabled state follows item 0 of its sub-adapter. Positions past the last row
        // report true.
        final Pair<BrowserAdapterHolder, Integer> pair = getSubAdapterAndInitialRow(position);
        if (pair.first != null) {
            if (mIsRestrictListUpdateMode && pair.first.getAdapter().getCount() == 0) {
                return false;
            }
            return pair.first.getAdapter().isEnabled(0);
        }
        return true;
    }

    /**
     * Get a View that displays the data at the specified position in the data
     * set. You can either create a View manually or inflate it from an XML
     * layout file. When the View is inflated, the parent View (GridView,
     * ListView...) will apply layout parameters defined in the layout file. You
     * should use this convenience method to properly inflate the view and
     * update the contents according to the specified position and the recycled
     * view (convertView).
     *
     * @param position The position of the item within the adapter's data set of
     *            the item whose view we want.
     * @param convertView The old view to reuse, if possible. Note: You should
     *            check that this view is non-null and of an appropriate type
     *            before using. If it is not possible to convert this view to
     *            display the correct data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        LinearLayout itemContainer;
        final Pair<BrowserAdapterHolder, Integer> pair = getSubAdapterAndInitialRow(position);
        final BrowserAdapterHolder subAdapterHolder = pair.first;
        final int subInitialRowNo = pair.second;

        View rowView;
        if (subAdapterHolder == null) {
            rowView = null;
        } else {
            // convertView only arrives for the same view type, which is the same sub-adapter
            // index, so it fits this sub-adapter's row layout. Positions past the last row return
            // null.
            rowView = convertView;
            if (rowView == null) {
                rowView = subAdapterHolder.getAdapter().getRowView(mInflater);
            }

            itemContainer = subAdapterHolder.getAdapter().findContainer(rowView);

            final int subRowNo = position - subInitialRowNo;
            if (mIsRestrictListUpdateMode) {
                // Recorded so that onLoadFinished can refill this row in place without
                // notifyDataSetChanged.
                subAdapterHolder.addRowView(subRowNo, rowView);
                if (subAdapterHolder.getAdapter().getCount() == 0) {
                    rowView.setVisibility(View.GONE);
                } else {
                    rowView.setVisibility(View.VISIBLE);
                }
            }
            addItemsToRowContainer(itemContainer, subAdapterHolder.getAdapter(), subRowNo);
        }

        return rowView;
    }

    /**
     * Get the type of View that will be created by getView(int,View,ViewGroup)
     * for the specified item.
     *
     * @param position The position of the item within the adapter's data set
     *            whose view type we want.
     * @return An integer representing the type of View. Two views should share
     *         the same type if one can be converted to the other in
     *         getView(int,View,ViewGroup). Note: Integers must be in the range
     *         0 to getViewTypeCount() - 1. IGNORE_ITEM_VIEW_TYPE can also be
     *         returned.
     */
    @Override
    public int getItemViewType(final int position) {
        // The view type is the sub-adapter's index, but only when that sub-adapter has one view
        // type, is not empty and reports type 0 for item 0. Otherwise -1, the library's ignore
        // type, so such rows are never recycled. Indices beyond the count reported to the list
        // also get -1.
        int returnType = -1;
        int rowCount = 0;
        int viewCount = 0;

        for (BrowserAdapterHolder ah : mSubAdapters) {
            rowCount += getRowCount(ah.getAdapter());
            if (position < rowCount) {
                if (ah.getAdapter().getViewTypeCount() == 1) {
                    if (ah.getAdapter().getCount() > 0) {
                        if (ah.getAdapter().getItemViewType(0) == 0 && viewCount < mViewTypeCount) {
                            returnType = viewCount;
                        }
                    }
                }
                break;
            }
            viewCount++;
        }

        return returnType;
    }

    /**
     * Returns the number of types of Views that will be created by
     * getView(int,View,ViewGroup). Each type represents a set of views that can
     * be converted in getView(int,View,ViewGroup). If the adapter always
     * returns the same type of View for all items, this method should return 1.
     * This method will only be called when the adapter is set on the the
     * AdapterView.
     *
     * @return The number of types of Views that will be created by this adapter
     */
    @Override
    public int getViewTypeCount() {
        // One view type per sub-adapter, at least one, matching the indices returned by
        // getItemViewType. The count is kept so that later indices are not reported as types.
        mViewTypeCount = Math.max(1, mSubAdapters.size());
        return mViewTypeCount;
    }

    /**
     * Returns the holder that owns the row, and the list position of that holder's first row. The
     * holder is null if the position is past the total row count.
     */
    private Pair<BrowserAdapterHolder, Integer> getSubAdapterAndInitialRow(final int position) {
        BrowserAdapterHolder subAdapterHolder = null;
        int subInitialRowNo = 0;
        int rowCount = 0;
        for (BrowserAdapterHolder ah : mSubAdapters) {
            BrowserAdapter a = ah.getAdapter();
            subInitialRowNo = rowCount;
            rowCount += getRowCount(a);
            if (position < rowCount) {
                subAdapterHolder = ah;
                break;
            }
        }
        return new Pair<BrowserAdapterHolder, Integer>(subAdapterHolder, subInitialRowNo);
    }

    private void addItemsToRowContainer(final LinearLayout container,
            final BrowserAdapter subAdapter, final int subRowNo) {
        int numOfRecycledItems = 0;
        final int numOfColumns = subAdapter.getNumOfColumns();
        final int span = subAdapter.getSpanBetweenItems();
        // Example: sub-row 2 with 3 columns covers items 6..8. With only 7 items, the end is
        // clipped to 6.
        int startItemPos = subRowNo * numOfColumns;
        int endItemPos = startItemPos + numOfColumns - 1;

        if (endItemPos >= subAdapter.getCount()) {
            endItemPos = subAdapter.getCount() - 1;
        }
        // Existing children are rebound first. Only the items left over are newly created.
        if (container.getChildCount() > 0) {
            numOfRecycledItems = recycleItems(container, startItemPos,
                    endItemPos, subAdapter, span);
            startItemPos += numOfRecycledItems;
        }
        for (int itemPos = startItemPos; itemPos <= endItemPos; itemPos++) {
            final View item = subAdapter.getView(itemPos, null, container);
            if (item != null) {
                if (subAdapter.areAllItemsEnabled() || subAdapter.isEnabled(itemPos)) {
                    item.setFocusable(true);
                }
                container.addView(item);
                // Spacers go between items, never after the last one.
                if (span > 0 && itemPos != endItemPos) {
                    addSpanBetweenItems(container, span);
                }
            }
        }
    }

    /**
     * Walks the children, skipping spacers, and rebinds each one to the next item position. It
     * stops at endItemPos or when the sub-adapter returns null. Children from the stopping point
     * on, including a trailing spacer, are removed. Returns how many positions were consumed. A
     * position whose view came back null is counted too, so the caller does not request it again.
     */
    private int recycleItems(final LinearLayout container, final int startItemPos,
            final int endItemPos, final BrowserAdapter subAdapter, final int span) {
        int noNeedChildItemIdx = -1;
        int itemPos = startItemPos;
        int childCount = container.getChildCount();
        for (int childIdx = 0; childIdx < childCount; childIdx++) {
            final View recycleItem = container.getChildAt(childIdx);
            if (!isSpacer(recycleItem)) {
                final View item = getViewFromSubAdapter(subAdapter, itemPos, recycleItem, container);
                itemPos++;
                if (item == null) {
                    noNeedChildItemIdx = childIdx;
                    break;
                } else {
                    // itemPos already points to the next item here
                    if (subAdapter.areAllItemsEnabled() || subAdapter.isEnabled(itemPos - 1)) {
                        item.setFocusable(true);
                    }
                    if (item != recycleItem) {
                        container.removeView(recycleItem);
                        container.addView(item, childIdx);
                    }
                    if (itemPos > endItemPos) {
                        noNeedChildItemIdx = childIdx + 1;
                        break;
                    }
                }
            }
        }
        childCount = container.getChildCount();
        if (noNeedChildItemIdx >= 0 && noNeedChildItemIdx < childCount) {
            final int removeCount = childCount - noNeedChildItemIdx;
            container.removeViews(noNeedChildItemIdx, removeCount);
        }
        final int numOfRecycledItems = itemPos - startItemPos;
        final int numOfItems = endItemPos - startItemPos + 1;
        // When more items will be appended after the recycled ones, a spacer is added first to
        // keep them separated.
        if (span > 0 && numOfRecycledItems > 0 &&
                numOfRecycledItems < numOfItems) {
            addSpanBetweenItems(container, span);
        }
        return numOfRecycledItems;
    }

    private View getViewFromSubAdapter(final BrowserAdapter subAdapter, final int pos,
            final View recycleItem, final LinearLayout container) {
        View item;
        // The old view is offered for reuse only to items of type 0. Otherwise a fresh view is
        // requested.
        if (recycleItem != null && subAdapter.getItemViewType(pos) == 0) {
            item = subAdapter.getView(pos, recycleItem, container);
        } else {
            item = subAdapter.getView(pos, null, container);
        }
        return item;
    }

    private boolean isSpacer(final View view) {
        return view != null && view.getTag() != null && view.getTag().equals(KEY_SPACER);
    }

    private void addSpanBetweenItems(final LinearLayout container, final int span) {
        final View spacer = new View(mInflater.getContext());
        spacer.setTag(KEY_SPACER);
        spacer.setLayoutParams(new ViewGroup.LayoutParams(span, span));
        container.addView(spacer);

    }

    /**
     * This listener is called from BrowserAdapter when the loading process has
     * completed.
     *
     * @param adapter A calling adapter object.
     */
    @Override
    public void onLoadFinished(final BrowserAdapter adapter) {
        // In restrict-update mode, an unchanged row count means only item contents changed. The
        // recorded rows are refilled directly, so the list neither re-lays out nor scrolls. Any
        // change in row count falls back to a full refresh.
        if (mIsRestrictListUpdateMode) {
            BrowserAdapterHolder adapterHolder = null;
            for (BrowserAdapterHolder ah : mSubAdapters) {
                if (ah.getAdapter() == adapter) {
                    adapterHolder = ah;
                    break;
                }
            }
            final int rowCount = getRowCount(adapter);
            if (adapterHolder != null && rowCount == adapterHolder.getPrevRowCount()) {
                updateOnlyItemsInSubAdapter(adapterHolder, rowCount);
            } else {
                updatePrevRowCount();
                notifyDataSetChanged();
            }
        } else {
            notifyDataSetChanged();
        }
    }

    private void updatePrevRowCount() {
        for (BrowserAdapterHolder ah : mSubAdapters) {
            ah.clearRowViews();
            ah.setPrevRowCount(getRowCount(ah.getAdapter()));
        }
    }

    /**
     * Rows whose weak reference was cleared are skipped. Children are removed rather than
     * recycled. The row is made visible in case it was the hidden placeholder of an empty
     * sub-adapter.
     */
    private void updateOnlyItemsInSubAdapter(final BrowserAdapterHolder ah, final int rowCount) {
        final int rowViewSize = ah.getRowViewSize();
        View rowView;
        LinearLayout container;
        int rowNo;
        for (int idx = 0; idx < rowViewSize; idx++) {
            rowNo = ah.getRowNoAt(idx);
            rowView = ah.getRowView(rowNo);
            if (rowView != null) {
                rowView.setVisibility(View.VISIBLE);
                container = (LinearLayout)rowView.findViewById(R.id.item_container);
                container.removeAllViews();
                addItemsToRowContainer(container, ah.getAdapter(), rowNo);
            }
        }
    }

    public Bitmap getRepresentativeBitmap(final ListView list, final View view) {
        Bitmap bitmap = null;
        if (view != null) {
            // -1 when the view is not inside the list. In that case null is returned.
            final int rowNo = getPositionForView(list, view);
            if (rowNo != -1) {
                final Pair<BrowserAdapterHolder, Integer> pair = getSubAdapterAndInitialRow(rowNo);
                View listRowView = view;
                ViewGroup itemContainer = (LinearLayout)listRowView.
                        findViewById(R.id.item_container);
                // The representative item is the first child of the row's item container. An empty
                // container gives null. A view without a container is passed through as it is.
                if (itemContainer != null) {
                    if (itemContainer.getChildCount() > 0) {
                        listRowView = itemContainer.getChildAt(0);
                    } else {
                        return bitmap;
                    }
                }
                bitmap =
                        pair.first.getAdapter().getRepresentativeBitmap(listRowView);
            }
        }
        return bitmap;
    }

    /**
     * Converts a list row to an overall item index. Example: sub-adapters with 5 items in 2
     * columns (3 rows) and 4 items in 3 columns (2 rows). Row 4 skips the first (5 items, 3 rows)
     * and is row 1 of the second, giving 5 + 1*3 = 8. A row equal to the running total stays with
     * that sub-adapter. With no sub-adapters the result is 0.
     */
    public int calculatePosition(int row) {
        int position = 0;

        if (row != 0) {
            BrowserAdapter adapter;
            int rowCount;
            int rowCountUntil = 0;
            int numOfColumn = 0;
            int rowInAdapter;
            int itemInAdapter;

            for (BrowserAdapterHolder ah : mSubAdapters) {
                adapter = ah.getAdapter();
                rowCount = getRowCount(adapter);
                numOfColumn = adapter.getNumOfColumns();

                if (row > (rowCountUntil + rowCount)) {
                    position += adapter.getCount();
                    rowCountUntil += rowCount;
                } else {
                    break;
                }
            }

            rowInAdapter = row - rowCountUntil;
            itemInAdapter = rowInAdapter * numOfColumn;

            position += itemInAdapter;
        }
        return position;
    }

    /**
     * Inverse mapping. With the same sub-adapters, item 7 skips the first (5 items, 3 rows). Item
     * 2 of the second, divided by 3 columns, is row 0, giving row 3. With no sub-adapters the
     * column count stays 0 and the result is 0.
     */
    public int calculateRow(int item) {
        int row = 0;

        if (item != 0) {
            BrowserAdapter adapter;
            int itemCount;
            int itemCountUntil = 0;
            int rowCountUntil = 0;
            int numOfColumn = 0;
            int rowInAdapter;
            int itemInAdapter;

            for (BrowserAdapterHolder ah : mSubAdapters) {
                adapter = ah.getAdapter();
                itemCount = adapter.getCount();
                numOfColumn = adapter.getNumOfColumns();

                if (item > (itemCountUntil + itemCount)) {
                    itemCountUntil += itemCount;
                    rowCountUntil += getRowCount(adapter);
                } else {
                    break;
                }
            }

            itemInAdapter = item - itemCountUntil;
            if (numOfColumn > 0) {
                rowInAdapter = itemInAdapter / numOfColumn;
                row = rowCountUntil + rowInAdapter;
            }
        }
        return row;
    }

    private int getPositionForView(final ListView list, final View view) {
        int position = ListView.INVALID_POSITION;
        boolean isValid = false;
        // A parent that is not a View throws ClassCastException. That, a null parent, or no match
        // within the traversal limit gives INVALID_POSITION.
        try {
            View parent = (View)view.getParent();
            for (int traceCount = 0; traceCount < MAX_PARENT_TRAVERSAL; traceCount++) {
                if (parent == null) {
                    return position;
                } else if (parent.equals(list)) {
                    isValid = true;
                    break;
                }
                parent = (View)parent.getParent();
            }
            if (!isValid) {
                return position;
            }
        } catch (ClassCastException e) {
            return position;
        }
        position = list.getPositionForView(view);
        return position;
    }
}
