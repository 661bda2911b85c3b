package com.sonyericsson.video.details;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.widget.BrowserAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calculates top offset for the main list. Main list has a top offset with picture for
 * the Detail Page. The actual offset is the difference between the height of the picture and
 * the height of the area that cannot be behind the picture area. For example, height of
 * episode selector, command buttons, description, etc. at least we can handle such area as
 * overlapping area. Height of overlapping area is different depending on content.
 * This class will handle different height for different view types.
 */
class MainListTopOffsetCalculator {
    /**
     * If not every overlap adapter has finished loading within this time, an offset is still
     * published from the heights measured so far.
     */
    private static final int TIME_OUT_MILLS = 3000;

    /**
     * Cap on the offset relative to the image height; a 1000 px image caps the offset at 850 px.
     */
    private static final float MAX_OFFSET_RATIO = 0.85f;

    private BrowserAdapter.LoaderListener mAdapterLoaderListener;
    private final OffsetChangeListener mListener;
    /**
     * Holds only the first overlappedItemCount adapters. It stays empty when the given list is
     * null or shorter, which makes init do nothing.
     */
    private final List<BrowserAdapter> mOverlapViewTypeAdapters = new ArrayList<BrowserAdapter>();
    private final LayoutInflater mInflater;
    private final int mOverlapViewTypeCount;
    private final ListView mListView;
    /**
     * Keyed by adapter, so a repeated load of the same adapter replaces its height. The map size
     * therefore counts distinct finished adapters.
     */
    private final Map<BrowserAdapter, Integer> mOverlapViewHeightMap =
            new HashMap<BrowserAdapter, Integer>();
    private final Handler mHandler = new Handler();
    private final int mMinOffset;

    private int mTopAreaImageHeight;
    private boolean mIsCalculationCompleted;
    private TopOffsetUpdateTimeOutTask mTimeOutTask;

    interface OffsetChangeListener {
        /**
         * Called when offset value is changed.
         *
         * @param offset the new offset value.
         */
        void onTopOffsetChange(int offset);
    }

    /**
     * Constructor.
     *
     * @param context the Context
     * @param listView the ListView is already set adapter, but not get measure, layout finished.
     * @param mainListAdapters all adapters in the list
     * @param overlappedItemCount overlapped view item count in the list.
     * @param listener the listener for the offset value change
     */
    MainListTopOffsetCalculator(Context context, ListView listView,
            List<BrowserAdapter> mainListAdapters, int overlappedItemCount,
            OffsetChangeListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListView = listView;
        this.mOverlapViewTypeCount = overlappedItemCount;
        this.mListener = listener;

        this.mMinOffset = context.getResources().getDimensionPixelSize(
                R.dimen.details_container_padding_top);

        if (mainListAdapters != null && mainListAdapters.size() >= overlappedItemCount) {
            for (int index = 0; index < overlappedItemCount; index++) {
                mOverlapViewTypeAdapters.add(mainListAdapters.get(index));
            }
        }
    }

    /**
     * Initialize this.
     */
    void init() {
        // With no adapters, no listener or timeout is set up, so onTopOffsetChange is never
        // called.
        if (mOverlapViewTypeAdapters.isEmpty()) {
            // Adapters are not set.
            return;
        }
        mAdapterLoaderListener = createLoadListener();
        for (BrowserAdapter adapter:mOverlapViewTypeAdapters) {
            adapter.registerLoaderListener(mAdapterLoaderListener);
        }
        mTimeOutTask = new TopOffsetUpdateTimeOutTask();
        mHandler.postDelayed(mTimeOutTask, TIME_OUT_MILLS);
    }

    /**
     * Destroy this.
     */
    void destroy() {
        // Both the timeout and the load listeners are removed here, so no offset is published
        // after destroy.
        if (mTimeOutTask != null) {
            mHandler.removeCallbacks(mTimeOutTask);
            mTimeOutTask = null;
        }
        if (mAdapterLoaderListener != null) {
            for (BrowserAdapter adapter:mOverlapViewTypeAdapters) {
                adapter.unregisterLoaderListener(mAdapterLoaderListener);
            }
            mAdapterLoaderListener = null;
        }
        mOverlapViewTypeAdapters.clear();
        mOverlapViewHeightMap.clear();
    }

    /**
     * Sets top area image height. This method is called only when MainListTopOffsetCalculator
     * is used when there is top image view above the list.
     *
     * @param height height of the top image view.
     */
    void setTopAreaImageHeight(int height) {
        this.mTopAreaImageHeight = height;
    }

    /**
     * Gets the calculation status. Use this method when there is top image, because overlapped
     * view might be so big when the calculation is completed. In that case top offset is newly
     * calculated, but there is possibility that top offset can exceed image height.
     *
     * @return true when the calculation is completed
     */
    boolean isCalculationCompleted() {
        return mIsCalculationCompleted;
    }

    /**
     * Gets top offset set to padding top of the list.
     *
     * @return list top offset
     */
    int getTopOffset() {
        return getTopOffset(false);
    }

    private int getMainListOverlapHeight() {
        int topRowViewHeight = 0;

        for (Integer h:mOverlapViewHeightMap.values()) {
            topRowViewHeight += h;
        }
        return topRowViewHeight;
    }

    private int getTopOffset(boolean isTimeOut) {
        // With a 1000 px image and 300 px of overlap this gives 700 px, inside the minimum and the
        // 850 px cap. With no image height the result is the minimum offset.
        int offsetTopView = mTopAreaImageHeight - getMainListOverlapHeight();
        int maxOffset = (int)(mTopAreaImageHeight * MAX_OFFSET_RATIO);

        // This is equal to the image height only when the measured overlap sums to zero. On
        // timeout with nothing measured, the offset then goes to the cap instead of the full image
        // height.
        if (isTimeOut && offsetTopView == mTopAreaImageHeight) {
            // Initial state in case of time out. Offset is maximum value.
            offsetTopView = maxOffset;
        }
        // The minimum is checked first and the branches are exclusive, so the minimum wins when
        // the cap is below it.
        if (offsetTopView < mMinOffset) {
            offsetTopView = mMinOffset;
        } else if (offsetTopView > maxOffset) {
            // The offset never exceeds the given ratio of the top area image height.
            offsetTopView = maxOffset;
        }
        return offsetTopView;
    }

    private BrowserAdapter.LoaderListener createLoadListener() {
        return new BrowserAdapter.LoaderListener() {

            @Override
            public void onLoadFinished(BrowserAdapter adapter) {
                int rowViewsHeight = measureRowViewsHeight(adapter);
                mOverlapViewHeightMap.put(adapter, rowViewsHeight);

                // Once the overlap fills the image, more adapters can only lower an offset that is
                // already clamped to the minimum. Waiting for them would not change the result.
                if (isAllAdaptersLoadFinished() || isTooLarge()) {
                    // The listener stays registered, so each later load publishes the offset
                    // again.
                    mIsCalculationCompleted = true;
                    // Complete calculation. Clean up variables and call calculate offset.
                    if (mTimeOutTask != null) {
                        mHandler.removeCallbacks(mTimeOutTask);
                        mTimeOutTask = null;
                    }
                    int offset = getTopOffset();
                    mListener.onTopOffsetChange(offset);
                }
            }

            private int measureRowViewsHeight(BrowserAdapter adapter) {
                int totalHeight = 0;

                final int rowCount = getRowCount(adapter);
                final int numOfColumns = adapter.getNumOfColumns();
                // getWidth() is 0 until the list has been laid out, and rows are measured at
                // whatever width it returns.
                final int listViewWidth = mListView.getWidth();
                final int itemCount = adapter.getCount();
                for (int row = 0; row < rowCount; row++) {
                    View rowView = adapter.getRowView(mInflater);
                    LinearLayout container = adapter.findContainer(rowView);
                    int start = row * numOfColumns;
                    for (int index = start; index < start + numOfColumns && index < itemCount;
                            index++) {
                        View view = adapter.getView(index, null, container);
                        if (view != null) {
                            container.addView(view);
                        }
                    }
                    int rowHeight = measureHeight(rowView, listViewWidth);
                    totalHeight += rowHeight;
                }
                return totalHeight;
            }

            private int getRowCount(BrowserAdapter adapter) {
                int rowCount = 0;
                int numberColumns = adapter.getNumOfColumns();
                if (numberColumns != 0) {
                    int count = adapter.getCount();
                    // Ceiling division: 5 items in 2 columns give 3 rows. Zero columns give zero
                    // rows instead of dividing by zero.
                    rowCount = count / numberColumns + (count % numberColumns != 0 ? 1 : 0);
                }
                return rowCount;
            }

            // Exact width with an unspecified height yields the row's natural height at the list
            // width.
            private int measureHeight(View childView, int parentWidth) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(parentWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int widthSpec = View.MeasureSpec.makeMeasureSpec(params.width,
                        View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(params.height,
                        View.MeasureSpec.UNSPECIFIED);
                childView.setLayoutParams(params);
                childView.measure(widthSpec, heightSpec);
                return childView.getMeasuredHeight();
            }

            private boolean isAllAdaptersLoadFinished() {
                return mOverlapViewHeightMap.size() == mOverlapViewTypeCount;
            }

            private boolean isTooLarge() {
                // Check condition when treating with top image.
                return mTopAreaImageHeight > 0 && getMainListOverlapHeight() >= mTopAreaImageHeight;
            }
        };
    }

    /**
     * This publishes an offset without marking the calculation completed, so a later full load
     * still publishes its own offset.
     */
    private class TopOffsetUpdateTimeOutTask implements Runnable {

        @Override
        public void run() {
            int offset = getTopOffset(true);
            mListener.onTopOffsetChange(offset);
        }
    }
}
