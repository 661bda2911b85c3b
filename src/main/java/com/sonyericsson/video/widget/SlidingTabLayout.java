/*
 * Shows a horizontally scrolling row of page titles that stays in step with a ViewPager.
 * setViewPager registers a private page listener and then calls populateTabStrip, which builds one
 * TextView tab per adapter page. The listener passes the pager's scroll position to TabStrip,
 * which slides the underline between tabs, and to scrollToTab, which scrolls the row. Selection
 * changes reset the tabs' text alpha. Every pager callback is then forwarded to the listener set
 * with setOnPageChangeListener.
 */
package com.sonyericsson.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab strip over a ViewPager: one title per page, the selected one underlined and opaque,
 * the strip following the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * When the row scrolls to any tab but the first, this much of the previous tab is left in
     * view.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 14;
    private static final int INDICATOR_DIPS = 3;

    private final int mTitleOffset;
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mSelectedAlpha = 255;
    private int mDeselectedAlpha = 255;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Measured in pixels at construction, so a later density change does not update it.
        mTitleOffset = dp(TITLE_OFFSET_DIPS);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel. At density 1.5, 24 dp gives 36 + 0.5, which truncates to
        // 36, and 3 dp gives 4.5 + 0.5 = 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /** Text alpha (0..255) of the selected tab and of the others. */
    public void setSelectionAlpha(int selected, int deselected) {
        mSelectedAlpha = selected;
        mDeselectedAlpha = deselected;
        // Recolours the existing tabs at once rather than waiting for the next page change.
        updateSelection();
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Without this, the previous pager would keep moving this strip.
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
        }
        // The strip is rebuilt even when viewPager is null; it is then left empty.
        populateTabStrip();
    }

    /** Makes one tab per page of the pager's adapter, anew. */
    public void populateTabStrip() {
        // Old tabs are dropped first, so repeated calls never pile up tabs.
        mTabStrip.removeAllViews();
        PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
        // With no pager or no adapter, the strip stays empty.
        if (adapter == null) {
            return;
        }
        int padding = dp(TAB_PADDING_DIPS);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setTextColor(Color.WHITE);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            // The click listener needs a final copy of the loop index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Puts the underline on the current page straight away, without waiting for a scroll
        // callback.
        mTabStrip.onPageScrolled(mViewPager.getCurrentItem(), 0f);
        updateSelection();
    }

    /** Lets the tabs take focus only while the strip is shown. */
    public void changeFocusable(boolean focusable) {
        // Only the tabs that exist now are changed; tabs built by a later populateTabStrip keep
        // the TextView default.
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setFocusable(focusable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void updateSelection() {
        // -1 matches no index, so with no pager every tab gets the deselected alpha.
        int selected = mViewPager != null ? mViewPager.getCurrentItem() : -1;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tab = mTabStrip.getChildAt(i);
            tab.setSelected(i == selected);
            ((TextView) tab).setTextColor(Color.argb(
                    i == selected ? mSelectedAlpha : mDeselectedAlpha, 255, 255, 255));
        }
    }

    private void scrollToTab(int index, int offset) {
        View tab = mTabStrip.getChildAt(index);
        if (tab == null) {
            return;
        }
        int x = tab.getLeft() + offset;
        // Only the first tab with no offset lines up flush left; every other position leaves
        // mTitleOffset of the tab before it in view.
        if (index > 0 || offset > 0) {
            x -= mTitleOffset;
        }
        scrollTo(x, 0);
    }

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        private int mState;

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            // Guards against scroll callbacks for pages that have no tab yet, for example before
            // populateTabStrip has caught up with the adapter.
            if (position < mTabStrip.getChildCount()) {
                mTabStrip.onPageScrolled(position, offset);
                View tab = mTabStrip.getChildAt(position);
                // The row scrolls by the same fraction of the current tab's width as the pager has
                // moved toward the next page.
                scrollToTab(position, tab != null ? (int) (offset * tab.getWidth()) : 0);
            }
            if (mListener != null) {
                mListener.onPageScrolled(position, offset, offsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A selection that arrives while the pager is not scrolling places the underline and
            // the row directly, instead of relying on scroll callbacks to move them.
            if (mState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0);
            }
            // Runs for every selection, whatever the scroll state, so the alpha always follows the
            // pager's current item.
            updateSelection();
            if (mListener != null) {
                mListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mState = state;
            if (mListener != null) {
                mListener.onPageScrollStateChanged(state);
            }
        }
    };

    /** The row of tabs; draws the indicator under the selected one. */
    private final class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw unless this flag is cleared, and the underline would
            // then never appear.
            setWillNotDraw(false);
            mPaint.setColor(Color.WHITE);
        }

        void onPageScrolled(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(mPosition);
            if (tab == null) {
                return;
            }
            int left = tab.getLeft();
            int right = tab.getRight();
            View next = getChildAt(mPosition + 1);
            if (mOffset > 0f && next != null) {
                // Interpolates between the two tabs. With mOffset 0.25, the current tab's left at
                // 0 and the next tab's left at 200, the underline's left becomes 0.25·200 + 0.75·0
                // = 50.
                left = (int) (mOffset * next.getLeft() + (1f - mOffset) * left);
                right = (int) (mOffset * next.getRight() + (1f - mOffset) * right);
            }
            // The underline fills the bottom INDICATOR_DIPS of the strip, for example 5 px at
            // density 1.5.
            canvas.drawRect(left, getHeight() - dp(INDICATOR_DIPS), right, getHeight(), mPaint);
        }
    }
}
