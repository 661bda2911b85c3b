/*
 * Builds a looping horizontal banner header on a BrowserAdapter, with a row of page-indicator dots
 * handled by FlickGuideController, and advances the banner automatically. The constructor
 * registers as the adapter's loader listener and initializes the adapter; getView inflates the
 * banner and creates the dot controller. Load results and scroll callbacks keep the dot count and
 * the highlighted dot in step, and they re-arm one delayed auto-scroll runnable posted on the list
 * view's handler. setAutoAnimation switches that timer on or off; destroy cancels it, detaches the
 * list view and destroys the adapter.
 */
package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.BidiUtils;
import com.sonyericsson.video.widget.BrowserAdapter;
import com.sonyericsson.video.widget.HorizontalListView;

/**
 * Intelligent Banner plugin.
 */
class HeaderHorizontalBannerViewController implements IHeaderBannerViewController,
        BrowserAdapter.LoaderListener {

    private final BrowserAdapter mPagerAdapter;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private HorizontalListView mHorizontalListView;
    private FlickGuideController mFlickGuideController;
    private final int mFlickGuidePadding;
    /**
     * Starts true, so loads and scrolls arm the timer until setAutoAnimation(false) is called.
     */
    private boolean mIsAutoScroll = true;
    private final boolean mIsAllowHeaderOverlap;
    /**
     * The most recently posted runnable. cancelAutoScroll removes only this one, and every request
     * cancels before posting, so at most one step is pending.
     */
    private Runnable mRunnable;

    private final HorizontalListView.OnScrollListener mOnScrollChangeListener
            = new HorizontalListView.OnScrollListener() {

        @Override
        public void onScroll(HorizontalListView view, int firstVisibleItem, int centerVisibleItem,
                int visibleItemCount, int totalItemCount) {

            // Before getView creates the guide controller, scroll events neither move the dots nor
            // re-arm the timer.
            if (mFlickGuideController != null) {
                int pos = centerVisibleItem;
                if (BidiUtils.isRtlLanguage(mContext)) {
                    // Mirrors the index for right-to-left layouts: with 5 pages, center item 0
                    // maps to dot 4 and item 4 maps to dot 0.
                    pos = (mPagerAdapter.getCount() - 1) - centerVisibleItem;
                }
                if (mFlickGuideController.getCurrentPosition() != pos) {
                    mFlickGuideController.setPosition(pos);
                }
                if (mIsAutoScroll) {
                    // Every scroll re-arms the timer, so the next automatic step comes 5 seconds
                    // after the last scroll.
                    requestAutoScroll();
                }
            }
        }
    };

    HeaderHorizontalBannerViewController(Context context, BrowserAdapter adapter,
            boolean isAllowHeaderOverlap) {
        if (context == null || adapter == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }
        mContext = context;
        mIsAllowHeaderOverlap = isAllowHeaderOverlap;
        mInflater = LayoutInflater.from(context);
        mPagerAdapter = adapter;
        // The listener is registered before init, so loads started by init report to
        // onLoadFinished.
        mPagerAdapter.registerLoaderListener(this);
        mPagerAdapter.init();
        mFlickGuidePadding = mContext.getResources().getDimensionPixelSize(
                R.dimen.portal_flick_guide_padding_horizontal);
    }

    @Override
    public void onLoadFinished(BrowserAdapter adapter) {
        // Invalidate data. Then PagerAdapter will be updated.
        mPagerAdapter.notifyDataSetChanged();
        // The data is marked changed and then invalidated, so the banner rebuilds from the new
        // count.
        mPagerAdapter.notifyDataSetInvalidated();

        // update flick guide
        if (mFlickGuideController != null) {
            // Rebuilds the dots for the new page count; with fewer than 2 pages the guide stays
            // empty.
            mFlickGuideController.setNumOfGuide(mPagerAdapter.getCount());
        }

        if (mIsAutoScroll) {
            requestAutoScroll();
        }
    }

    @Override
    public void invalidateViews() {
    }

    @Override
    public void destroy() {
        if (mHorizontalListView != null) {
            // Cancelled before the list view is cleared, because cancelAutoScroll needs the list
            // view's handler.
            cancelAutoScroll();
            mHorizontalListView.setOnClickListener(null);
            mHorizontalListView.setOnScrollListener(null);
            mHorizontalListView.setAdapter(null);
            mHorizontalListView = null;
        }
        mPagerAdapter.unregisterLoaderListener(this);
        mPagerAdapter.destroy();
    }

    @Override
    public View getView(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.listitem_intelligent_banner, parent, false);
        mHorizontalListView = (HorizontalListView)view
                .findViewById(R.id.portal_video_intelligent_banner);
        mHorizontalListView.setAdapter(mPagerAdapter);
        mHorizontalListView.setOnScrollListener(mOnScrollChangeListener);
        // Loop mode lets the position+1 stepping in requestAutoScroll keep advancing past the last
        // page.
        mHorizontalListView.setLoopMode(true);

        // add flick guide
        int numOfPages = mPagerAdapter.getCount();
        ViewGroup flickGuideLayout = (ViewGroup)view
                .findViewById(R.id.portal_video_flick_guide_layout);

        setFlickGuidePadding(mContext.getResources(), flickGuideLayout);

        mFlickGuideController = new FlickGuideController(mContext, flickGuideLayout,
                R.layout.listitem_flick_guide, mFlickGuidePadding);
        mFlickGuideController.setNumOfGuide(numOfPages);
        return view;
    }

    @Override
    public void setAutoAnimation(boolean autoAnimation) {
        if (mIsAutoScroll != autoAnimation) {
            mIsAutoScroll = autoAnimation;
            if (autoAnimation) {
                requestAutoScroll();
            } else {
                cancelAutoScroll();
            }
        }
    }

    private void requestAutoScroll() {
        // cancel previous auto scroll
        cancelAutoScroll();

        if (mHorizontalListView != null) {
            // request new auto scroll
            int pos = mHorizontalListView.getFirstVisiblePosition() + 1;
            startAutoScrollTo(pos);
        }
    }

    private void startAutoScrollTo(final int pos) {
        // With fewer than 2 pages nothing is posted. getHandler is null while the view is
        // detached, and then nothing is posted either.
        if (mHorizontalListView != null && mPagerAdapter.getCount() >= 2) {
            final HorizontalListView view = mHorizontalListView;
            mRunnable = new Runnable() {

                @Override
                public void run() {
                    // Checked again when the runnable runs, in case auto-scroll was switched off
                    // after posting.
                    if (mIsAutoScroll) {
                        // Animates the scroll over 1000 ms, after the 5000 ms delay set below.
                        view.setSelection(pos, true, 1000);
                    }
                }
            };
            // Use the handler of HorizontalListView.
            final Handler handler = mHorizontalListView.getHandler();
            if (handler != null) {
                handler.postDelayed(mRunnable, 5000);
            }
        }
    }

    private void cancelAutoScroll() {
        if (mHorizontalListView == null || mRunnable == null) {
            return;
        }
        // Use the handler of HorizontalListView.
        final Handler handler = mHorizontalListView.getHandler();
        if (handler != null) {
            handler.removeCallbacks(mRunnable);
        }
    }

    private void setFlickGuidePadding(Resources rsc, ViewGroup flickGuideLayout) {
        // Position the flick guide relative to the banner, except in landscape.
        if (rsc != null && flickGuideLayout != null
                && rsc.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

            RelativeLayout.LayoutParams layoutParams
                    = (RelativeLayout.LayoutParams)flickGuideLayout.getLayoutParams();
            if (layoutParams != null) {
                if (mIsAllowHeaderOverlap) {
                    // -1 is RelativeLayout.TRUE. The dots are pinned to the bottom over the banner
                    // and padded up by the banner's bottom padding.
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                    flickGuideLayout.setLayoutParams(layoutParams);

                    int pagingPadding = rsc
                            .getDimensionPixelSize(R.dimen.portal_intelligent_banner_padding_bottom);
                    flickGuideLayout.setPaddingRelative(flickGuideLayout.getPaddingStart(),
                            flickGuideLayout.getPaddingTop(), flickGuideLayout.getPaddingEnd(),
                            pagingPadding);
                } else {
                    // Without header overlap the dots sit below the banner instead of over it.
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.portal_video_intelligent_banner);
                    flickGuideLayout.setLayoutParams(layoutParams);
                }
            }
        }
    }

}
