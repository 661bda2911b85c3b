package com.sonyericsson.video.details;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.sonyericsson.video.widget.BrowserAdapter;
import com.sonyericsson.video.widget.BrowserListView;
import com.sonyericsson.video.widget.MergedAdapter;

import java.util.List;

/**
 * The TopAreaController manages top area (information, large image). It is
 * capable of handling top area adapters with or without
 * {@link LargeImageAdapter}. When a {@link LargeImageAdapter} with an
 * overlapping layout exists, {@link BrowserListView} will pass events in its
 * top padding, and the top padding of {@link BrowserListView} will be updated
 * by {@link MainListTopOffsetCalculator}.
 */
class TopAreaController implements ViewTreeObserver.OnScrollChangedListener {

    private static final int EXTRA_LARGE_IMAGE_OVERLAPPED_ITEM_COUNT = 2;

    private final ViewGroup mParent;

    private final BrowserListView mListView;

    private final LargeImageAdapter mLargeImageAdapter;

    private MergedAdapter mAdapter;

    private int mPresetTopOffset;

    private ViewTreeObserver mViewTreeObserver;

    private TopAreaDataSetObserver mTopAreaDataSetObserver;

    private int mOffsetTopView;

    private MainListTopOffsetCalculator mTopOffsetCalculator;

    /**
     * Constructor.
     *
     * @param context Context.
     * @param parent ViewGroup.
     * @param topAreaAdapters List of top adapters.
     * @param mainListAdapters List of main list adapters.
     * @param listView ListView
     * @param detailModel {@link DetailModel}
     */
    TopAreaController(Context context, ViewGroup parent, List<BrowserAdapter> topAreaAdapters,
            List<BrowserAdapter> mainListAdapters, BrowserListView listView, DetailModel detailModel) {
        if (context == null || parent == null || topAreaAdapters == null || listView == null
                || detailModel == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        mParent = parent;
        mListView = listView;
        if (!topAreaAdapters.isEmpty()) {
            // following should be created iff there is top area.
            mAdapter = new MergedAdapter(context, topAreaAdapters);
            mLargeImageAdapter = getFirstAdapterAsLargeImage(detailModel, topAreaAdapters);
            mTopAreaDataSetObserver = new TopAreaDataSetObserver();

            mTopOffsetCalculator = new MainListTopOffsetCalculator(context, mListView,
                    mainListAdapters, EXTRA_LARGE_IMAGE_OVERLAPPED_ITEM_COUNT,
                    createOffsetChangeListener());
        } else {
            mAdapter = null;
            mLargeImageAdapter = null;
            mTopAreaDataSetObserver = null;
        }
    }

    @Override
    public void onScrollChanged() {
        // Fading applies only to an overlapping large image after a positive offset has been
        // applied. mOffsetTopView is 0 until then.
        if (mLargeImageAdapter == null || !mLargeImageAdapter.isOverlap() || mOffsetTopView <= 0
                || mListView == null) {
            return;
        }
        final int childCount = mListView.getChildCount();
        // With no items laid out, the image stays fully opaque.
        if (childCount == 0) {
            mLargeImageAdapter.setAlpha(1.0f);
        } else {
            final int firstVisiblePosition = mListView.getFirstVisiblePosition();
            // Once the first item has scrolled out, the image is fully hidden.
            if (firstVisiblePosition > 0) {
                mLargeImageAdapter.setAlpha(0.0f);
            } else {
                // The list stays INVISIBLE from init until the offset calculator reports, and no
                // fading happens meanwhile.
                if (mListView.getVisibility() != View.VISIBLE) {
                    return;
                }
                View view = mListView.getChildAt(0);
                // Alpha is the first child's y over the offset. With a top preset padding of 0 and
                // an offset of 400, a child at y 200 gives 0.5. The guard above keeps the divisor
                // positive.
                float alpha = (view.getY() - mPresetTopOffset) / mOffsetTopView;
                mLargeImageAdapter.setAlpha(alpha);
            }
        }
    }

    /**
     * Initialize the top area. Initializes necessary contents such as
     * {@link MergedAdapter}, {@link MainListTopOffsetCalculator}.
     */
    void init() {
        if (mAdapter == null) {
            return;
        }
        if (mLargeImageAdapter != null) {
            // following should be initialized iff there is Large image.
            mPresetTopOffset = mListView.getPaddingTop();
            mViewTreeObserver = mListView.getViewTreeObserver();
            mViewTreeObserver.addOnScrollChangedListener(this);
            mListView.enableToPassEventInTopPadding(true);
            // Kept hidden until the top offset is known, so the list is never shown at the wrong
            // padding.
            mListView.setVisibility(View.INVISIBLE);
        }
        mParent.setVisibility(View.VISIBLE);
        // Registered before init, so a change notified while initializing already rebuilds the top
        // views.
        mAdapter.registerDataSetObserver(mTopAreaDataSetObserver);
        mAdapter.init();
        if (mTopOffsetCalculator != null) {
            mTopOffsetCalculator.init();
        }
    }

    /**
     * Destroy the top area.
     */
    void destroy() {
        if (mAdapter == null) {
            return;
        }

        if (mTopOffsetCalculator != null) {
            mTopOffsetCalculator.destroy();
            mTopOffsetCalculator = null;
        }
        if (mLargeImageAdapter != null) {
            // following should be uninitialized iff there is Large image.
            mViewTreeObserver.removeOnScrollChangedListener(this);
            mViewTreeObserver = null;
            // Restores the top padding that the list had before init.
            mListView.setPadding(
                    mListView.getPaddingLeft(), mPresetTopOffset,
                    mListView.getPaddingRight(), mListView.getPaddingBottom());
        }
        mAdapter.unregisterDataSetObserver(mTopAreaDataSetObserver);
        mAdapter.destroy();
    }

    /**
     * Top area might affect the layout of list view(Top padding, supports event
     * in padding). This method recalculates the layout.
     */
    void reCalcLayout() {
        if (mLargeImageAdapter != null) {
            mLargeImageAdapter.reCalcImageHeight();
            // An overlapping image waits for the calculator's offset. Otherwise the list simply
            // starts below the image height.
            if (mLargeImageAdapter.isOverlap()) {
                mTopOffsetCalculator.setTopAreaImageHeight(mLargeImageAdapter.getImageHeight());
                if (mTopOffsetCalculator.isCalculationCompleted()) {
                    updateListViewPadding(mTopOffsetCalculator.getTopOffset());
                }
            } else {
                updateListViewPadding(mLargeImageAdapter.getImageHeight());
            }
            // Scrolls back to the first item so the new padding is seen from the top.
            mListView.setSelection(0);
        }
    }

    /**
     * Get the first adapter as {@link LargeImageAdapter} iff the top of the
     * model is the large image.
     *
     * @param detailModel {@link DetailModel}.
     * @param adapters List of {@link BrowserAdapter}.
     * @return The first {@link BrowserAdapter} as {@link LargeImageAdapter}
     *         iff the top is the large image, otherwise null.
     */
    private LargeImageAdapter getFirstAdapterAsLargeImage(DetailModel detailModel,
            List<BrowserAdapter> adapters) {
        if (!topIsLargeImage(detailModel)) {
            return null;
        }
        if (adapters == null || adapters.isEmpty()) {
            return null;
        }
        final BrowserAdapter adapter = adapters.get(0);
        if (adapter instanceof LargeImageAdapter) {
            return (LargeImageAdapter)adapter;
        }
        return null;
    }

    /**
     * Query the {@link DetailModel} and returns if the top is large image.
     *
     * @param detailModel {@link DetailModel}.
     * @return true if the first item of view group 2 in {@link DetailModel}
     *         is the large image.
     */
    private boolean topIsLargeImage(DetailModel detailModel) {
        final int viewTypeCount = detailModel.getViewTypeCount();
        for (int i = 0; i < viewTypeCount; ++i) {
            final int viewGroupId = detailModel.getViewGroupId(i);
            // Only the first view type in group 2 decides. Later ones in that group are never
            // checked.
            if (viewGroupId != 2) {
                continue;
            }
            final Object viewType = detailModel.getViewType(i);
            if ("large_image".equals(viewType)) {
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * Create {@link MainListTopOffsetCalculator.OffsetChangeListener} for
     * listening the offset change of the main List.
     *
     * @return {@link MainListTopOffsetCalculator.OffsetChangeListener} for
     *         listening the offset change of the main List.
     */
    private MainListTopOffsetCalculator.OffsetChangeListener createOffsetChangeListener() {
        return new MainListTopOffsetCalculator.OffsetChangeListener() {
            @Override
            public void onTopOffsetChange(int topOffset) {
                // Padding is reapplied only when the offset really changed.
                if (mLargeImageAdapter != null && mLargeImageAdapter.isOverlap()) {
                    if (topOffset != mOffsetTopView) {
                        updateListViewPadding(topOffset);
                    }
                }
                // Always shown here, ending the INVISIBLE state set in init, even without an
                // overlapping image.
                if (mListView != null) {
                    mListView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Update the padding of {@link BrowserListView}.
     *
     * @param topPadding Top padding of {@link BrowserListView}.
     */
    private void updateListViewPadding(int topPadding) {
        if (mLargeImageAdapter != null) {
            mOffsetTopView = topPadding;
            // The offset is added to the padding saved in init. For example, 16 plus 300 gives a
            // top padding of 316.
            int top = mPresetTopOffset + mOffsetTopView;
            mListView.setPadding(mListView.getPaddingLeft(), top, mListView.getPaddingRight(),
                    mListView.getPaddingBottom());
            // Lets items draw inside the padding while scrolling.
            mListView.setClipToPadding(false);
            // When overlapping, the top stays unclipped so list items can be drawn over the image
            // area. Otherwise they are clipped at the image's lower edge.
            if (mLargeImageAdapter.isOverlap()) {
                mListView.setClipToPaddingTop(false);
            } else {
                mListView.setClipToPaddingTop(true);
            }
        }
    }

    /**
     * Rebuilds the top views and the list's padding whenever the merged top adapter reports a
     * change or invalidation.
     */
    private class TopAreaDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            updateChildren();
            updateListView();
        }

        @Override
        public void onInvalidated() {
            updateChildren();
            updateListView();
        }

        /**
         * Recreate the views of the top area.
         */
        private void updateChildren() {
            if (mAdapter == null) {
                return;
            }
            // Every view is recreated with no view reuse, so each change rebuilds the whole top
            // area.
            mParent.removeAllViews();
            int adapterCount = mAdapter.getCount();
            for (int i = 0; i < adapterCount; i++) {
                View view = mAdapter.getView(i, null, mParent);
                mParent.addView(view);
            }
        }

        private void updateListView() {
            if (mLargeImageAdapter != null) {
                // following should be updated iff there is Large image.
                if (mLargeImageAdapter.isOverlap()) {
                    mTopOffsetCalculator.setTopAreaImageHeight(mLargeImageAdapter.getImageHeight());
                    if (mTopOffsetCalculator.isCalculationCompleted()) {
                        updateListViewPadding(mTopOffsetCalculator.getTopOffset());
                    }
                } else {
                    // With no overlap there is no calculator result to wait for, so the list is
                    // shown at once.
                    mListView.setVisibility(View.VISIBLE);
                    updateListViewPadding(mLargeImageAdapter.getImageHeight());
                }
            }
        }
    }
}
