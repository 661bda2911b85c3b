/*
 * Hosts a horizontally paged set of browser category pages with a sliding tab strip, under a
 * header area sized from the window width and an orientation-dependent aspect ratio. Two cursor
 * loaders feed it: one loads a single preset category and inflates its view into the header, the
 * other loads the available collections into the pager adapter, whose page count decides whether
 * the tab strip is shown. One ScrollController, shared with the adapter and fed by header, tab and
 * pager scroll configs, is driven by a page listener that blends scroll state between neighbouring
 * pages while swiping. After each data change the last saved tab page id is reselected, and
 * settling on the stream collection tab can show a one-time dialog, but only while fragment
 * transactions are allowed (from onResume until onSaveInstanceState or onStop). When the view is
 * recreated from saved state, setting the adapter again is held back until the pager's first
 * layout.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sonyericsson.video.R;
import com.sonyericsson.video.VideoApplication;
import com.sonyericsson.video.browser.adapter.BrowserCardCategory;
import com.sonyericsson.video.browser.adapter.BrowserCardCategoryInfo;
import com.sonyericsson.video.browser.adapter.BrowserCardModel;
import com.sonyericsson.video.browser.adapter.BrowserCategoryHeaderAdapter;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.browser.scroll.HeaderScrollConfig;
import com.sonyericsson.video.browser.scroll.ScrollController;
import com.sonyericsson.video.browser.scroll.TabScrollConfig;
import com.sonyericsson.video.browser.scroll.ViewPagerScrollConfig;
import com.sonyericsson.video.common.BidiUtils;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.WindowUtils;
import com.sonyericsson.video.widget.CustomizedToolbar;
import com.sonyericsson.video.widget.SlidingTabLayout;
import com.sonyericsson.video.widget.SystemUiVisibilitySetter;
import com.sonyericsson.video.widget.VisibilityChangeNotifiableLinearLayout;

import java.util.concurrent.ExecutorService;

/**
 * Browser Activity's Fragment for Tabs and Category Fragments.
 */
public class BrowserTabFragment extends Fragment {
    /**
     * Fragment tag for the Top Movies fragment.
     */
    public static final String FRAGMENT_TAG_MOVIES_TOP = "BrowserFragmentMoviesTop";

    /**
     * Full opacity for the selected tab title; the deselected value below, 178, is about 70% of
     * 255.
     */
    private static final int TAB_SELECTED_ALPHA = 255;

    private static final int TAB_DESELECTED_ALPHA = 178;

    /**
     * Width-to-height ratios of the header area: 1920/720 ≈ 2.667 in landscape and 1280/720 ≈
     * 1.778 in portrait, so a 1080 px wide portrait window gives a header of (int)(1080 / 1.778) =
     * 607 px.
     */
    private static final float HEADER_AREA_ASPECT_LAND = 1920.0f / 720.0f;

    private static final float HEADER_AREA_ASPECT_PORT = 1280.0f / 720.0f;

    private Activity mActivity;

    private RelativeLayout mHeaderView;

    private View mTopHeaderView;

    private TouchableViewPager mViewPager;

    private SlidingTabLayout mTabLayout;

    private BrowserTabFragmentPagerAdapter mAdapter;

    private BrowserCategoryHeaderAdapter mHeaderAdapter;

    private BrowserCardCategory mTopHeaderCategory;

    private LoaderManagerWrapper mLoaderManagerWrapper;

    /**
     * Id returned by the loader wrapper for the header loader; -1 means no loader is active, and
     * onDestroyView resets it to -1 after destroying the loader.
     */
    private int mHeaderLoaderId = -1;

    /**
     * Id of the collections loader, with the same -1 convention as the header loader id.
     */
    private int mTabLoaderId = -1;

    /**
     * Non-null only between onViewCreated with saved state and the pager's first layout; while
     * set, finished tab loads defer setAdapter.
     */
    private ViewPagerLayoutListener mViewPagerLayoutListener;

    private BrowserTransitionManager mTransitionManager;

    private TabVisibilitySwitcher mTabVisibilitySwitcher;

    private TabResumeSelector mTabResumeSelector;

    private ViewPagerScrollConfig mViewPagerScrollConfig;

    private ScrollController mScrollController = new ScrollController();

    private Configuration mConfiguration;

    /**
     * Set when the collections load finishes before the pending first layout;
     * ViewPagerLayoutListener consumes it and clears it.
     */
    private boolean mDelaySetAdapter;

    /**
     * Loads the single top header category and replaces the header's child view with one built
     * from it.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> mHeaderLoaderCallback
            = new LoaderManager.LoaderCallbacks<Cursor>() {
        // @see LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Returns null when the fragment is not attached, since both the resources and the
            // loader need the activity.
            CursorLoader loader = null;
            if (mActivity != null) {
                Resources resources = mActivity.getResources();
                // The header category is the preset whose id comes from resources, passed as the
                // category_ids query parameter.
                long headerId = resources.getInteger(R.integer.browser_preset_id_top_header);
                Uri.Builder builder = BrowserUris.Default.getCategoriesUri().buildUpon();
                builder.appendQueryParameter("category_ids",
                        String.valueOf(headerId));
                loader = new CursorLoader(mActivity, builder.build(), null, null, null, null);
            }
            return loader;
        }

        // @see LoaderManager.LoaderCallbacks#onLoadFinished(android.content.Loader, java.lang.Object)
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (mActivity != null) {
                if (cursor == null) {
                    Logger.e("onLoadError");
                } else {
                    // Only the first row is used; an empty cursor keeps any category built by an
                    // earlier load, so the header is then rebuilt from that older category.
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        BrowserCardCategoryInfo info = BrowserCardModel.
                                createBrowserCardCategoryInfoFromCursor(mActivity, cursor);
                        mTopHeaderCategory = new BrowserCardCategory(info, mActivity);
                    }
                    if (mTopHeaderCategory != null && mHeaderAdapter != null
                            && mHeaderView != null) {
                        View headerView = mHeaderAdapter.getViewImpl(
                                mActivity, mTopHeaderCategory, mHeaderView);
                        if (headerView != null) {
                            // The previous header view is removed first so repeated loads replace
                            // the header instead of stacking views in the RelativeLayout.
                            if (mTopHeaderView != null) {
                                mHeaderView.removeView(mTopHeaderView);
                            }
                            mHeaderView.addView(headerView, new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT));
                            mTopHeaderView = headerView;
                        }
                    }
                }
            }
        }

        // @see LoaderManager.LoaderCallbacks#onLoaderReset(android.content.Loader)
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Loads the collections that become pager pages and updates the adapter, the pager and the tab
     * strip from them.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> mTabLoaderCallback
    = new LoaderManager.LoaderCallbacks<Cursor>() {
        // @see LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = null;
            if (mActivity != null) {
                // Only collections marked available become tabs.
                String selection = "availability=1";
                String sortOrder = null;
                // For right-to-left languages rows come in descending _id order, so tab order is
                // mirrored.
                if (BidiUtils.isRtlLanguage(mActivity)) {
                    sortOrder = "_id DESC";
                }
                loader = new CursorLoader(mActivity, BrowserUris.getCollectionsUri(),
                        null, selection, null, sortOrder);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

            if (mAdapter != null) {
                mAdapter.swapCursor(cursor);
                // With fewer than two collections TabVisibilitySwitcher hides the tab strip, so
                // the first page is told to show its own title instead.
                if (cursor != null && cursor.getCount() < 2) {
                    BrowserFragment fragment = mAdapter.getFragmentRef(0);
                    if (fragment != null) {
                        fragment.setForceShowTitle(true);
                    }
                }
            }

            if (mViewPager != null) {
                // A pending layout listener means the pager has not laid out since recreation, so
                // the adapter is only flagged to be set on that layout; otherwise it is set now
                // and the listener, if any, is dropped.
                if (mViewPagerLayoutListener != null && mAdapter != null) {
                    mDelaySetAdapter = true;
                } else {
                    setAdapter();
                    if (mViewPagerLayoutListener != null) {
                        mViewPager.removeOnLayoutChangeListener(mViewPagerLayoutListener);
                        mViewPagerLayoutListener = null;
                    }
                }
            }

            if (mTabLayout != null) {
                // Rebuilds the tab titles from the new adapter contents.
                mTabLayout.populateTabStrip();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Releases the cursor from the adapter when the loader is reset.
            if (mAdapter != null) {
                mAdapter.swapCursor(null);
            }
        }
    };

    /**
     * When the fragment container becomes visible while this fragment is visible, and the current
     * page has no fragment instance, the collections loader is restarted so the pages are rebuilt.
     */
    private final VisibilityChangeNotifiableLinearLayout.IVisibilityChangeListener
            mVisibilityChangeListener =
            new VisibilityChangeNotifiableLinearLayout.IVisibilityChangeListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    if (visibility == View.VISIBLE && isVisible() && mViewPager != null
                            && mAdapter != null) {
                        int currentPosition = mViewPager.getCurrentItem();
                        Fragment baseFragment = mAdapter.getFragmentRef(currentPosition);
                        if (baseFragment == null && mTabLoaderId > 0) {
                            mLoaderManagerWrapper.restartLoader(mTabLoaderId, null,
                                    mTabLoaderCallback);
                        }
                    }
                }
            };

    /**
     * Shared by the page listener and TabResumeSelector so they obey the same transaction-allowed
     * and already-shown flags.
     */
    private final MyStreamStopDialogShower mMyStreamStopDialogShower =
            new MyStreamStopDialogShower();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enables options menu callbacks before the base onCreate runs.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // Passes 0 for both the status bar and navigation bar colour.
        SystemUiVisibilitySetter.setStatusBarAndNavigationBarColor(mActivity, 0, 0);
        // Resets the shown flag so each newly created fragment instance may show the dialog once.
        mMyStreamStopDialogShower.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.browser_tab_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHeaderView = (RelativeLayout) view.findViewById(R.id.header);
        // The adapter gets the shared scroll controller and the header height computed from the
        // current window width.
        mAdapter = new BrowserTabFragmentPagerAdapter(getChildFragmentManager(),
                mScrollController, calcHeaderHeight(getHeaderWidth()));

        mViewPager = (TouchableViewPager) view.findViewById(R.id.viewpager);
        // The pager gets its adapter immediately; after recreation it is set again later through
        // setAdapter.
        mViewPager.setAdapter(mAdapter);
        mViewPagerScrollConfig =
                new ViewPagerScrollConfig(mViewPager);

        mTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mTabLayout.setViewPager(mViewPager);
        mTabLayout.setSelectionAlpha(TAB_SELECTED_ALPHA, TAB_DESELECTED_ALPHA);

        // The wrapper must exist before setupTopHeader and the tab loader start, since both load
        // through it.
        mLoaderManagerWrapper = new LoaderManagerWrapper(getLoaderManager());
        mTransitionManager = BrowserTransitionManagerAccessable.Accessor.get(mActivity);
        View tabParent = view.findViewById(R.id.sliding_tabs_background);
        // The switcher is looked up from the tab background view and reacts to every adapter data
        // set change.
        mTabVisibilitySwitcher = new TabVisibilitySwitcher(mAdapter, tabParent);
        mAdapter.registerDataSetObserver(mTabVisibilitySwitcher);
        mTabResumeSelector = new TabResumeSelector();
        // After each adapter data change, the saved tab is reselected.
        mAdapter.setOnPostDataSetChangedListener(mTabResumeSelector);

        // Set Color view for toolbar.
        CustomizedToolbar actionBar = (CustomizedToolbar) mActivity.findViewById(R.id.toolbar);
        View colorView = mActivity.findViewById(R.id.sliding_tabs_color);
        if (actionBar != null) {
            actionBar.setColorView(colorView);
        }

        // Order matters: the header size uses the pager scroll config created above, the top
        // header needs the loader wrapper and transition manager, and the scroll controller reads
        // the adapter already set on the pager.
        setupHeaderSize();
        setupTopHeader();
        setupScrollController();

        // Copied so onConfigurationChanged can diff the next configuration against it.
        mConfiguration = new Configuration(getResources().getConfiguration());
        // The collections loader starts only after the adapter and listeners are wired, so its
        // first result reaches all of them.
        mTabLoaderId = mLoaderManagerWrapper.initLoader(null, mTabLoaderCallback);

        if (savedInstanceState != null) {
            // Activity is recreated. We need to set the adapter after first layout for viewpager.
            mViewPagerLayoutListener = new ViewPagerLayoutListener();
            mViewPager.addOnLayoutChangeListener(mViewPagerLayoutListener);
            // Cleared so only a load finishing after this point, and before first layout, defers
            // the adapter.
            mDelaySetAdapter = false;
        }
        VisibilityChangeNotifiableLinearLayout container =
                (VisibilityChangeNotifiableLinearLayout) mActivity
                        .findViewById(R.id.browser_fragment_container);
        if (container != null) {
            container.addVisibilityChangeListener(mVisibilityChangeListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Loaders are destroyed and their ids reset to -1 so a later onViewCreated starts fresh
        // loaders.
        if (mLoaderManagerWrapper != null) {
            if (mHeaderLoaderId >= 0) {
                mLoaderManagerWrapper.destroyLoader(mHeaderLoaderId);
                mHeaderLoaderId = -1;
            }
            if (mTabLoaderId >= 0) {
                mLoaderManagerWrapper.destroyLoader(mTabLoaderId);
                mTabLoaderId = -1;
            }
        }
        // The layout listener is removed if the pager never laid out, so it cannot act on a
        // destroyed view.
        if (mViewPagerLayoutListener != null) {
            if (mViewPager != null) {
                mViewPager.removeOnLayoutChangeListener(mViewPagerLayoutListener);
            }
            mViewPagerLayoutListener = null;
        }

        if (mViewPager != null) {
            // Detaching the adapter releases the pager's pages before the references are dropped.
            mViewPager.setAdapter(null);
            mViewPager = null;
        }
        mViewPagerScrollConfig = null;

        if (mTabLayout != null) {
            mTabLayout.setViewPager(null);
            mTabLayout = null;
        }

        if (mHeaderAdapter != null) {
            mHeaderAdapter.destroy();
            mHeaderAdapter = null;
        }

        if (mAdapter != null) {
            // The observer and post-change listener are unregistered so the retained adapter no
            // longer calls into this fragment's objects.
            if (mTabVisibilitySwitcher != null) {
                mAdapter.unregisterDataSetObserver(mTabVisibilitySwitcher);
                mAdapter.setOnPostDataSetChangedListener(null);
            }
            mAdapter = null;
        }

        //Clear color view for toolbar.
        CustomizedToolbar actionBar = (CustomizedToolbar) mActivity.findViewById(R.id.toolbar);
        if (actionBar != null) {
            actionBar.setColorView(null);
        }

        mTabVisibilitySwitcher = null;
        mTabResumeSelector = null;

        VisibilityChangeNotifiableLinearLayout container =
                (VisibilityChangeNotifiableLinearLayout) mActivity
                        .findViewById(R.id.browser_fragment_container);
        if (container != null) {
            container.removeVisibilityChangeListener(mVisibilityChangeListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dialog fragments may be shown only between onResume and onSaveInstanceState or onStop,
        // when the activity state is not yet saved.
        mMyStreamStopDialogShower.setFragmentTransactionAllowed(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Blocked before the state is saved so no dialog transaction is attempted afterwards.
        mMyStreamStopDialogShower.setFragmentTransactionAllowed(false);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        mMyStreamStopDialogShower.setFragmentTransactionAllowed(false);
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only orientation changes need the header resized; the diff bitmask is tested for the
        // orientation flag.
        if ((mConfiguration.diff(newConfig) & ActivityInfo.CONFIG_ORIENTATION) != 0) {
            setupHeaderSize();
            // Set header area height to the adapter.
            BrowserTabFragmentPagerAdapter adapter =
                    (BrowserTabFragmentPagerAdapter) mViewPager.getAdapter();
            // Header height recomputed from the new window width and aspect; e.g. 1920 px wide in
            // landscape gives (int)(1920 / 2.667) = 720 px.
            int headerHeight = calcHeaderHeight(getHeaderWidth());
            if (adapter != null) {
                adapter.setHeaderSize(headerHeight);
            }
            if (mViewPagerScrollConfig != null) {
                mViewPagerScrollConfig.setTouchableRect(mActivity, headerHeight);
            }

            // Re-attach ViewPager to the SlidingTabLayout.
            mTabLayout.setViewPager(mViewPager);
            TabParentLayout tabParent = getTabParent();
            if (tabParent != null) {
                // The tab background needs the new header height to place itself under the header.
                tabParent.setHeaderHeight(headerHeight);
                WindowUtils.adjustPaddingEndForNavibar(tabParent, getActivity());
            }

            // Notify scrollController that scroll interpolation can end.
            if (mScrollController != null) {
                // Ends any blending between pages at scroll 0.
                mScrollController.endInterpolation(0);
            }

            WindowUtils.adjustPaddingEndForNavibar(
                    mActivity.findViewById(R.id.sliding_tabs_status_bar_background_layout),
                    mActivity);
        }
        // Stored even when orientation did not change, so each diff compares against the latest
        // configuration.
        mConfiguration = new Configuration(newConfig);
    }

    /**
     * Sets the adapter on the pager again, then calls the adapter's notifyDataSetChangedListener.
     */
    private void setAdapter() {
        mViewPager.setAdapter(mAdapter);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChangedListener();
        }
    }

    /**
     * Sets up Top header.
     */
    private void setupTopHeader() {
        if (mActivity != null) {
            VideoApplication application = (VideoApplication) mActivity.getApplication();
            // The query executor from the application is handed to the header adapter.
            ExecutorService query = application.getQueryExecutor(1);
            mHeaderAdapter = new BrowserCategoryHeaderAdapter(mActivity, mTransitionManager,
                    mLoaderManagerWrapper, query, false);
            // The header loader starts only after mHeaderAdapter exists, since onLoadFinished
            // builds the header view through it.
            mHeaderLoaderId = mLoaderManagerWrapper.initLoader(null, mHeaderLoaderCallback);
        }
    }

    /**
     * Set up size of Header.
     */
    private void setupHeaderSize() {
        // Sets the header's width to the window width and its height from the orientation aspect,
        // then updates the pager's touchable area to match.
        if (mActivity != null && mHeaderView != null) {
            ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
            int headerWidth = getHeaderWidth();
            int headerHeight = calcHeaderHeight(headerWidth);
            if (params != null) {
                params.height = headerHeight;
                params.width = headerWidth;
                mHeaderView.setLayoutParams(params);
                // header will be panned while animation.
                mHeaderView.setPivotX(params.width / 2f);
                mHeaderView.setPivotY(0);
                BidiUtils.adjustNavigationBarMargin(mHeaderView, mActivity);
            }
            if (mViewPagerScrollConfig != null) {
                mViewPagerScrollConfig.setTouchableRect(mActivity, headerHeight);
            }
        }
    }

    /**
     * Rebuilds the scroll configs in order: header, tab area when found, then pager, and installs
     * the page listener on the tab strip.
     */
    private void setupScrollController() {
        if (mActivity != null) {
            View toolbarLayout = mActivity.findViewById(R.id.toolbar_wrapper);

            TabParentLayout tabParentLayout = getTabParent();

            // The controller is a field that outlives the view, so configs from a previous view
            // are cleared before new ones are added.
            mScrollController.clearConfigs();
            mScrollController.addScrollConfig(new HeaderScrollConfig(mHeaderView));
            if (tabParentLayout != null) {
                tabParentLayout.setHeaderHeight(calcHeaderHeight(getHeaderWidth()));
                mScrollController.addScrollConfig(
                        new TabScrollConfig(toolbarLayout, tabParentLayout,
                                getStatusBarBackgroundView(),
                                ResourceUtils.getColor(mActivity, R.color.material_primary),
                                ResourceUtils.getColor(mActivity, R.color.material_primary_dark)));
            }

            if (mViewPagerScrollConfig != null) {
                mScrollController.addScrollConfig(mViewPagerScrollConfig);
            }
            // The listener takes the adapter currently set on the pager, which onViewCreated has
            // set before calling this.
            PageChangeListener listener =
                    new PageChangeListener(mActivity,
                            mScrollController,
                            (BrowserTabFragmentPagerAdapter) mViewPager.getAdapter(),
                            mMyStreamStopDialogShower);
            mTabLayout.setOnPageChangeListener(listener);
        }
    }

    private TabParentLayout getTabParent() {
        return mActivity == null ? null
                : (TabParentLayout) mActivity.findViewById(R.id.sliding_tabs_background);
    }

    private View getStatusBarBackgroundView() {
        return mActivity == null ? null
                : mActivity.findViewById(R.id.sliding_tabs_status_bar_background);
    }

    /**
     * Header width is the window width, or 0 when the window size is unknown.
     */
    private int getHeaderWidth() {
        Point windowSize = WindowUtils.getWindowSize(mActivity);
        return windowSize == null ? 0 : windowSize.x;
    }

    /**
     * A width of 0 yields a height of 0; otherwise height is width divided by the current
     * orientation's aspect.
     */
    private int calcHeaderHeight(int headerWidth) {
        return headerWidth == 0 ? 0 : (int)(headerWidth / getHeaderAspect(mActivity));
    }

    private float getHeaderAspect(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ?
                HEADER_AREA_ASPECT_LAND : HEADER_AREA_ASPECT_PORT;
    }

    /**
     * Shows the sliding tabs only when the adapter has at least two pages, and hides them with
     * GONE otherwise.
     */
    private static class TabVisibilitySwitcher extends DataSetObserver {

        private final BrowserTabFragmentPagerAdapter mAdapter;

        private final View mTabView;

        TabVisibilitySwitcher(BrowserTabFragmentPagerAdapter adapter, View tabView) {
            mAdapter = adapter;
            mTabView = tabView;
        }

        @Override
        public void onChanged() {
            super.onChanged();
            if (mTabView != null) {
                boolean visible = mAdapter.getCount() >= 2;
                setVisibility(R.id.sliding_tabs, visible);
            }
        }

        /**
         * Looks up the view by id inside the tab parent and does nothing if it is not there.
         */
        private void setVisibility(int id, boolean visible) {
            View view = mTabView.findViewById(id);
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Tracks the last settled page and, while swiping, blends the shared scroll state toward the
     * page being approached; on settling it saves the page id.
     */
    private static class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        private final Context mContext;
        private final ScrollController mSc;
        private int mCurrentPosition;
        /**
         * Last page the pager settled on; swipe direction and blend fraction are measured from it.
         */
        private int mLastFixedPos;
        private int mLastState;
        private final BrowserTabFragmentPagerAdapter mAdapter;
        private MyStreamStopDialogShower mMyStreamStopDialogShower;

        PageChangeListener(Context context, ScrollController sc,
                BrowserTabFragmentPagerAdapter adapter, MyStreamStopDialogShower shower) {
            mContext = context;
            mSc = sc;
            mAdapter = adapter;
            mMyStreamStopDialogShower = shower;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            mCurrentPosition = position;
            // Position plus offset locates the swipe; with last settled page 1, dragging to page 2
            // gives position 1 and offset 0.3, so fixedCurrent 1.3 > 1 picks page 2 with fraction
            // 0.3; dragging back gives position 0 and offset 0.7, so 0.7 picks page 0 with
            // fraction 0.3.
            float fixedCurrent = (float)position + positionOffset;
            int nextSelPos;
            if (mLastFixedPos < fixedCurrent) {
                nextSelPos = mLastFixedPos + 1;
            } else {
                nextSelPos = mLastFixedPos - 1;
            }
            BrowserFragment baseFragment = mAdapter.getFragmentRef(nextSelPos);
            if (baseFragment != null) {
                // The fraction is the distance from the settled page, so the blend grows as the
                // swipe advances; a missing page fragment skips blending.
                mSc.interpolateTo(baseFragment.getCurrentScroll(),
                        Math.abs(mLastFixedPos - fixedCurrent));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            // Acts only on a change into the idle state, which marks the pager settling on a page.
            if (mLastState != state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // On settling, the last scrolled position is taken as the new settled page.
                    mLastFixedPos = mCurrentPosition;
                    BrowserFragment baseFragment = mAdapter.getFragmentRef(mCurrentPosition);
                    if (baseFragment != null) {
                        // The controller is pinned to the settled page's own scroll value.
                        mSc.endInterpolation(baseFragment.getCurrentScroll());
                    }
                    savePageSelection(mLastFixedPos);
                }
            }
            mLastState = state;
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            mAdapter.setCurrentPosition(position);
        }

        private void savePageSelection(int position) {
            if (mContext != null) {
                UserSetting setting = UserSetting.getInstance(mContext);
                int id = mAdapter.getPageId(position);
                // The settled page's id is stored asynchronously under this key, then the dialog
                // is offered for it.
                setting.writeIntAsync("browser_tab_page_id_prefs", id);
                mMyStreamStopDialogShower.show(id);
            }
        }
    }

    /**
     * One-shot listener that removes itself on the pager's first layout after recreation, setting
     * the adapter then if a collections load finished in the meantime.
     */
    private class ViewPagerLayoutListener implements View.OnLayoutChangeListener {
        // @see android.view.View.OnLayoutChangeListener#onLayoutChange(
        // android.view.View,
        // int, int, int, int,
        // int, int, int, int)
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (mViewPager != null) {
                if (mDelaySetAdapter) {
                    setAdapter();
                    mDelaySetAdapter = false;
                }
                mViewPager.removeOnLayoutChangeListener(this);
                mViewPagerLayoutListener = null;
            }
        }
    }

    /**
     * After each adapter data change, reselects the page whose id was last stored and syncs the
     * adapter's current position with the pager.
     */
    private class TabResumeSelector implements
            BrowserTabFragmentPagerAdapter.OnPostDataSetChangedListener {
        // @see com.sonyericsson.video.browser.BrowserTabFragmentPagerAdapter.
        // OnPostDataSetChangedListener#onPostDataSetChanged()
        @Override
        public void onPostDataSetChanged() {
            if (mViewPager != null && mActivity != null) {
                UserSetting setting = UserSetting.getInstance(mActivity);
                int id = setting.getBrowserTabPageId();
                // -1 means no page id has been stored, so the pager keeps its current page.
                if (id != -1) {
                    selectPage(id);
                }
                // Runs even without a saved id, so the adapter always learns the pager's current
                // page.
                mAdapter.setCurrentPosition(mViewPager.getCurrentItem());
            }
        }

        /**
         * Scans every page for the id and jumps to it without animation; if several pages share
         * the id the last match wins.
         */
        private void selectPage(int id) {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                int pageId = mAdapter.getPageId(i);
                if (id == pageId) {
                    mViewPager.setCurrentItem(i, false);
                    // The dialog is posted for later rather than shown during the data change.
                    mMyStreamStopDialogShower.delayedShow(id);
                }
            }
        }
    }

    /**
     * Shows the stream stop dialog at most once per fragment instance, and only for the stream
     * collection tab, while transactions are allowed and the activity reports it is not already
     * done.
     */
    private class MyStreamStopDialogShower {

        /**
         * Toggled by onResume, onSaveInstanceState and onStop.
         */
        private boolean mFragmentTransactionAllowed;

        /**
         * Set once the dialog is shown, and cleared only by clear in onCreate.
         */
        private boolean mIsShown;

        MyStreamStopDialogShower() {
        }

        void setFragmentTransactionAllowed(final boolean isAllowed) {
            mFragmentTransactionAllowed = isAllowed;
        }

        /**
         * True only when transactions are allowed, the fragment is attached, the dialog is not
         * already done, and the tab id equals the preset stream collection id.
         */
        private boolean shouldShow(int tabId) {
            boolean needToShow = false;
            if (mFragmentTransactionAllowed && mActivity != null &&
                    !MyStreamStopDialogFragment.isAlreadyDone(mActivity)) {
                Resources res = mActivity.getResources();
                if (res != null && tabId ==
                        res.getInteger(R.integer.browser_preset_collection_id_stream)) {
                    needToShow = true;
                }
            }
            return needToShow;
        }

        void show(int id) {
            // shouldShow is evaluated again here, so a posted call still does nothing if the state
            // changed in the meantime.
            if (shouldShow(id) && !mIsShown) {
                MyStreamStopDialogFragment.show(mActivity);
                mIsShown = true;
            }
        }

        void delayedShow(final int id) {
            // Checked before posting so no message is queued for other tabs.
            if (shouldShow(id)) {
                // Show the dialog on a later pass of the message loop.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        show(id);
                    }
                });
            }
        }

        void clear() {
            mIsShown = false;
        }
    }
}
