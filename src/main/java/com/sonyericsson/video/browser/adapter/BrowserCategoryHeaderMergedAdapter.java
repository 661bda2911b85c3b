/*
 * Builds the banner header for a card view: a horizontal list backed by a pager adapter that
 * chains several sub adapters, with a row of page indicators managed by FlickGuideController. init
 * starts the sub adapters loading, and getView must run before scrolling, auto-scroll or indicator
 * updates take effect, because they all depend on the list and controller it creates. Each
 * load-finish or scroll event resizes or moves the indicators and re-arms a delayed step to the
 * next page while auto-scroll is on. destroy cancels the pending step, detaches the list and
 * destroys the pager adapter.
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
import com.velnenor.cardview.CardView;
import com.velnenor.cardview.compat.CardCategory;

import java.util.List;

/**
 * Header adapter that shows the sub adapters as auto-scrolling pages with a flick guide.
 */
public class BrowserCategoryHeaderMergedAdapter implements BrowserPagerAdapter.OnLoadFinishedListener {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Set by getView and cleared by destroy; every scroll method checks it for null, so calls
     * before getView do nothing.
     */
    private HorizontalListView mHorizontalListView;
    private final BrowserPagerAdapter mPagerAdapter;
    /**
     * In portrait, chooses whether the flick guide sits at the bottom of the banner with extra
     * bottom padding or is placed below the list.
     */
    private final boolean mIsAllowHeaderOverlap;

    private OnScrollListener mOnScrollListener;
    private OnLoadFinishedListener mOnLoadFinishedListener;
    private View.OnClickListener mOnClickListener;

    /**
     * Created anew on each getView; while null, load and scroll callbacks skip the indicator
     * update.
     */
    private FlickGuideController mFlickGuideController;
    /**
     * Milliseconds the animated page change takes.
     */
    private static final int SCROLL_ANIMATION_DURATION = 1000;
    /**
     * Milliseconds to wait on the list's Handler before moving to the next page.
     */
    private static final int SCROLL_INTERVAL = 5000;

    /**
     * The single pending auto-scroll step, kept so cancelAutoScroll can remove it from the
     * Handler.
     */
    private Runnable mRunnable;
    /**
     * Starts true, so auto-scroll begins with the first load finish or scroll once a list exists.
     */
    private boolean mIsAutoScroll = true;
    private final int mFlickGuidePadding;

    /**
     * Listener when scroll event available.
     */
    public interface OnScrollListener {
        /**
         * Called when scrolled.
         * @param first The first visible position.
         * @param center The actual visible position.
         * @param visibleItemCount The visible number of rows.
         * @param totalItemCount The total number of rows.
         */
        void onScroll(int first, int center, int visibleItemCount, int totalItemCount);
    }

    /**
     * Listener when load finished.
     */
    public interface OnLoadFinishedListener {
        /**
         * Called when load finished.
         * @param itemNum the total number of items.
         */
        void onLoadFinished(int itemNum);
    }

    /**
     * Constructs instance.
     *
     * @param context The Context to use.
     * @param contents The contents for each tab.
     * @param isAllowHeaderOverlap Whether the header is allow overlap.
     */
    public BrowserCategoryHeaderMergedAdapter(final Context context,
            final List<BrowserAdapter> contents, final boolean isAllowHeaderOverlap) {
        // Only the context is checked here; a null contents list makes the pager adapter
        // constructor throw IllegalArgumentException.
        if (context == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Passes this instance as the pager's load listener, so onLoadFinished below runs whenever
        // any sub adapter finishes loading.
        mPagerAdapter = new BrowserPagerAdapter(mContext, contents, this);
        mFlickGuidePadding = mContext.getResources().getDimensionPixelSize(
                R.dimen.portal_flick_guide_padding_horizontal);
        mIsAllowHeaderOverlap = isAllowHeaderOverlap;
    }

    /**
     * Initialize instance.
     */
    public void init() {
        mPagerAdapter.init();
    }

    /**
     * Destroys instance.
     */
    public void destroy() {
        // The pending step is cancelled before the list reference is cleared, because
        // cancelAutoScroll needs the list to reach its Handler.
        cancelAutoScroll();
        mRunnable = null;
        if (mHorizontalListView != null) {
            mHorizontalListView.setOnClickListener(null);
            mHorizontalListView.setOnScrollListener(null);
            mHorizontalListView.setAdapter(null);
            mHorizontalListView = null;
        }

        mOnScrollListener = null;
        mOnLoadFinishedListener = null;
        mPagerAdapter.destroy();
    }

    /**
     * Creates the banner view with its flick guide.
     */
    public View getView(final Context context, final CardCategory category, final CardView parent) {
        final View view = mInflater.inflate(R.layout.listitem_intelligent_banner, parent, false);

        mHorizontalListView = (HorizontalListView) view
                .findViewById(R.id.portal_video_intelligent_banner);
        mHorizontalListView.setAdapter(mPagerAdapter);
        mHorizontalListView.setOnScrollListener(mOnScrollChangeListener);
        mHorizontalListView.setLoopMode(true);
        // The handler reads mOnClickListener at click time, so a listener set after getView still
        // receives clicks.
        mHorizontalListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View listView) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(listView);
                }
            }
        });
        // The count may still be 0 if loading has not finished; onLoadFinished sets the number of
        // indicators again later.
        final int numOfPages = mPagerAdapter.getCount();

        final ViewGroup flickGuideLayout = (ViewGroup) view
                .findViewById(R.id.portal_video_flick_guide_layout);

        setFlickGuidePadding(mContext.getResources(), flickGuideLayout);

        // A new controller replaces any earlier one, so only the most recently created view's
        // indicators are updated.
        mFlickGuideController = new FlickGuideController(
                mContext, flickGuideLayout, R.layout.listitem_flick_guide,
                mFlickGuidePadding);
        mFlickGuideController.setNumOfGuide(numOfPages);

        return view;
    }

    /**
     * Called when load finished.
     *
     * @param adapter The adapter that finished load.
     */
    @Override
    public void onLoadFinished(final BrowserPagerAdapter adapter) {
        // Skipped until getView has created the indicators.
        if (mFlickGuideController != null) {
            if (mPagerAdapter != null) {
                mFlickGuideController.setNumOfGuide(mPagerAdapter.getCount());
            } else {
                mFlickGuideController.setNumOfGuide(0);
            }
        }
        // Each load restarts the wait, so the first automatic move happens SCROLL_INTERVAL after
        // the latest load.
        if (mIsAutoScroll) {
            requestAutoScroll();
        }

        if (mOnLoadFinishedListener != null) {
            // Reports the pager's total item count, which is the sum of all sub adapter counts.
            mOnLoadFinishedListener.onLoadFinished(adapter.getCount());
        }
    }

    /**
     * Sets listener to observe scroll events.
     * @param listener A listener to observe scroll events.
     */
    public void setOnScrollListener(final OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * Sets listener to observe load events.
     * @param listener A listener to observe load events.
     */
    public void setOnLoadFinishedListener(final OnLoadFinishedListener listener) {
        mOnLoadFinishedListener = listener;
    }

    /**
     * Sets listener to observe click events.
     * @param listener A listener to observe click events.
     */
    public void setOnClickListener(final View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Sets auto-scroll.
     *
     * @param isAuto Whether to auto-scroll.
     */
    public void setAutoScroll(final boolean isAuto) {
        // Only a change of state acts, so repeated calls with the same value do not reset the
        // pending timer.
        if (mIsAutoScroll != isAuto) {
            mIsAutoScroll = isAuto;
            if (isAuto) {
                requestAutoScroll();
            } else {
                cancelAutoScroll();
            }
        }
    }

    private void requestAutoScroll() {
        // Cancelling first keeps at most one step pending.
        cancelAutoScroll();
        if (mHorizontalListView != null) {
            // Targets the page after the first visible one, e.g. first visible 2 schedules a move
            // to 3.
            final int nextPos = mHorizontalListView.getFirstVisiblePosition() + 1;
            startAutoScrollTo(nextPos);
        }
    }

    private void startAutoScrollTo(final int pos) {
        // With fewer than two items there is nothing to scroll to, so no step is scheduled.
        if (mHorizontalListView != null
                && (mPagerAdapter == null || mPagerAdapter.getCount() >= 2)) {
            // mIsAutoScroll is read again when the step runs, so a step that escaped cancellation
            // still does nothing once auto-scroll is off.
            final HorizontalListView listView = mHorizontalListView;
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mIsAutoScroll) {
                        listView.setSelection(pos, true, SCROLL_ANIMATION_DURATION);
                    }
                }
            };
            final Handler handler = mHorizontalListView.getHandler();
            // A list not yet attached to a window has no Handler, so nothing is posted; the next
            // load finish or scroll tries again.
            if (handler != null) {
                handler.postDelayed(mRunnable, SCROLL_INTERVAL);
            }
        }
    }

    private void cancelAutoScroll() {
        if (mHorizontalListView != null && mRunnable != null) {
            final Handler handler = mHorizontalListView.getHandler();
            if (handler != null) {
                handler.removeCallbacks(mRunnable);
            }
        }
    }

    private final HorizontalListView.OnScrollListener mOnScrollChangeListener =
            new HorizontalListView.OnScrollListener() {
        @Override
        public void onScroll(final HorizontalListView view, final int first, final int center,
                final int visibleItemCount, final int totalItemCount) {
            // Without indicators the early return also skips the auto-scroll re-arm and the outer
            // listener.
            if (mFlickGuideController == null) {
                return;
            }

            int pos = center;
            // In right-to-left languages the indicator position is mirrored, e.g. with 5 items
            // center 1 becomes 5 - 1 - 1 = 3.
            if (BidiUtils.isRtlLanguage(mContext)) {
                pos = mPagerAdapter.getCount() - 1 - center;
            }

            if (mFlickGuideController.getCurrentPosition() != pos) {
                mFlickGuideController.setPosition(pos);
            }

            // Every scroll, including one made by auto-scroll itself, schedules the next step,
            // which keeps the banner cycling.
            if (mIsAutoScroll) {
                requestAutoScroll();
            }

            if (mOnScrollListener != null) {
                // The outer listener gets the raw, unmirrored positions.
                mOnScrollListener.onScroll(first, center, visibleItemCount, totalItemCount);
            }
        }
    };

    /**
     * Sets Flick Guid padding UP or DOWN.
     *
     * @param resources The Resources.
     * @param flickGuidelayout The ViewGroup size.
     */
    private void setFlickGuidePadding(final Resources resources, final ViewGroup flickGuidelayout) {
        // only portrait mode
        if (resources != null && flickGuidelayout != null
             && resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // The cast requires the guide's layout params to be RelativeLayout params, as both
            // rules below are RelativeLayout rules.
            final RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) flickGuidelayout.getLayoutParams();
            if (layoutParams != null) {
                if (mIsAllowHeaderOverlap) {
                    // Overlap case: pinned to the banner's bottom edge and lifted by the bottom
                    // padding dimension, keeping start, top and end padding.
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    flickGuidelayout.setLayoutParams(layoutParams);
                    final int padding = resources
                            .getDimensionPixelSize(R.dimen.portal_intelligent_banner_padding_bottom);
                    flickGuidelayout.setPaddingRelative(flickGuidelayout.getPaddingStart(),
                            flickGuidelayout.getPaddingTop(),
                            flickGuidelayout.getPaddingEnd(), padding);
                } else {
                    // Otherwise the guide is laid out under the list instead of on top of it.
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.portal_video_intelligent_banner);
                    flickGuidelayout.setLayoutParams(layoutParams);
                }
            }
        }
    }
}
