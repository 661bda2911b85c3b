package com.sonyericsson.video.details;

import android.view.View;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.widget.BrowserAdapter;

/**
 * Controls grid expansion for DetailGridAdapter.
 * @see DetailGridAdapter
 * @see View.OnClickListener
 */
class DetailExpansionController {

    /**
     * Number of grid columns. Also the divisor for row indexes in isLastRow.
     */
    private final int mNumOfColumns;
    private final BrowserAdapter mBrowserAdapter;

    /**
     * Collapsed item cap, columns times rows. For example 3 columns and 2 rows give 6.
     */
    private final int mCollapsedMaxItemCount;
    private boolean mIsExpanded;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggling and then notifying makes the adapter query getCount again, so the grid
            // grows or shrinks to match the new state.
            mIsExpanded = !mIsExpanded;
            mBrowserAdapter.notifyLoadFinished();
        }
    };

    /**
     * Constructs a new instance.
     * @param browserAdapter {@link BrowserAdapter} adapter instance.
     * @param numOfColumns column number of grid.
     * @param collapsedMaxRowNum maximum row number of collapsed grid.
     */
    DetailExpansionController(BrowserAdapter browserAdapter, int numOfColumns, int collapsedMaxRowNum) {
        mBrowserAdapter = browserAdapter;
        mNumOfColumns = numOfColumns;
        mCollapsedMaxItemCount = mNumOfColumns * collapsedMaxRowNum;
    }

    /**
     * Gets adjusted item count.
     * @param actualItemCount actual item count.
     * @return adjusted item count.
     */
    int getCount(int actualItemCount) {
        // Only a collapsed grid with more items than the cap is trimmed. For example, 10 items
        // with a cap of 6 give 6 collapsed and 10 expanded.
        return (!mIsExpanded && (actualItemCount > mCollapsedMaxItemCount))
                ? mCollapsedMaxItemCount : actualItemCount;
    }

    /**
     * Sets expander visibility.
     * @param rowList row view.
     * @param pos position.
     * @param itemCount item count.
     */
    void setExpanderVisibility(View rowList, int pos, int itemCount) {
        View expanderRoot = rowList.findViewById(R.id.expander_root);
        if (expanderRoot != null) {
            // The expander shows only on the last displayed row, which depends on the collapsed
            // state.
            if (isLastRow(pos, itemCount)) {
                expanderRoot.setVisibility(View.VISIBLE);
                ImageView expander = (ImageView)expanderRoot.findViewById(R.id.expander);
                if (expander != null) {
                    if (isExpandable(itemCount)) {
                        expander.setVisibility(View.VISIBLE);
                        expander.setOnClickListener(mOnClickListener);
                        expander.setImageResource(getExpanderIconId());
                    } else {
                        expander.setVisibility(View.GONE);
                    }
                }
            } else {
                expanderRoot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the full item count, not the trimmed one, so the expander stays visible while expanded
     * and the grid can be collapsed again.
     */
    private boolean isExpandable(int itemCount) {
        return itemCount > mCollapsedMaxItemCount;
    }

    private boolean isLastRow(int pos, int itemCount) {
        boolean result = false;
        // Guards the division below. With zero columns no row counts as last.
        if (mNumOfColumns > 0) {
            // For example, 3 columns and 6 displayed items give (6 - 1) / 3 = 1, so positions 3 to
            // 5 are on the last row.
            int lastRowIndex = (getCount(itemCount) - 1) / mNumOfColumns;
            if ((pos / mNumOfColumns) == lastRowIndex) {
                result = true;
            }
        }
        return result;
    }

    private int getExpanderIconId() {
        // The icon shows the action a click will take: "less" while expanded, "more" while
        // collapsed.
        return (mIsExpanded) ? R.drawable.mv_expandable_less_icn
                             : R.drawable.mv_expandable_more_icn;
    }

}
