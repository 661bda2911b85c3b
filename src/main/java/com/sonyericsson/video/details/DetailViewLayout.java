package com.sonyericsson.video.details;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Config;
import com.sonyericsson.video.common.ConnectedManagerWrapper;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.common.WindowSizeChangeNotifier;
import com.sonyericsson.video.common.WindowUtils;
import com.sonyericsson.video.details.provider.DetailLayoutChecker;
import com.sonyericsson.video.player.Capability;
import com.sonyericsson.video.player.OnVideoLayoutSetupListener;
import com.sonyericsson.video.player.PlayerControllerInfo;
import com.sonyericsson.video.player.PlayerControllerView;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.player.ShowHideController;
import com.sonyericsson.video.widget.BrowserAdapter;
import com.sonyericsson.video.widget.BrowserListView;
import com.sonyericsson.video.widget.MergedAdapter;
import com.sonyericsson.video.widget.PaddingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle detail view layout
 */
public class DetailViewLayout extends RelativeLayout {

    private LoaderManagerWrapper mLoaderManagerWrapper;

    /**
     * Mode
     */
    enum Mode {
        SHOW, HIDE
    }

    private final DetailModel.OnLoadFinishedListener mDetailLoaderListener
            = new DetailModel.OnLoadFinishedListener() {
                @Override
                public void onItemLoadFinished(DetailModel model) {
                    boolean hasSubList = hasSubListItem(model);
                    initListItemLayout(model, hasSubList);
                    // Only when a player exists and init could not settle the sub-list state
                    // (UNKNOWN) is the player size still unset, so sizing and showing the layout
                    // wait for the model's load; otherwise init has done both.
                    if (mIsPlayerExist && !mIsPlayerSizeSet) {
                        setPlayerSize(hasSubList);
                        setVisibility(View.VISIBLE);
                    }
                }

            };

    private LayoutInflater mInflater;
    private Activity mActivity;
    private DetailModel mDetailModel;
    private ViewGroup mControllerViewWrapper;
    private ShowHideController mShowHideController;
    private int mVisibility;
    private OnVideoLayoutSetupListener mVideoLayoutSetupListener;
    private boolean mIsNetworkAccess;
    /**
     * Key 0 is the main list, key 1 the sub list, matching the model's view group ids; the top
     * area (group 2) is never stored here.
     */
    private final SparseArray<ListHolder> mListHolders = new SparseArray<ListHolder>();
    private PlayerControllerView mPlayerControllerView;
    private View mPlayerSpace;
    private PlayerTransitionManager mTransitionManager;
    private Mode mMode = Mode.SHOW;
    /**
     * GONE until the large image reports a successful load.
     */
    private int mLargeImageVisibility = View.GONE;
    private boolean mShowController;
    private TextView mCopyrightText;
    private boolean mIsPlayerExist;
    private boolean mHasSubList;
    private BrowserAdapter mPaddingAdapter;
    /**
     * True once the player has been sized for a known sub-list state.
     */
    private boolean mIsPlayerSizeSet;
    private TopAreaController mTopAreaController;
    private WindowSizeChangeNotifier mWindowSizeChangeNotifier;

    private final CopyrightAdapter.OnLoadCopyrightListener mCopyrightListener
        = new CopyrightAdapter.OnLoadCopyrightListener() {
        @Override
        public void onLoadFinished(boolean isLoadSuccess, TextView copyrightText) {
            if (isLoadSuccess && copyrightText != null) {
                mCopyrightText = copyrightText;
                updateVisibilityCopyrightText();
            }
        }
    };

    private final LargeImageAdapter.OnLoadLargeImageListener mLargeImageListener
        = new LargeImageAdapter.OnLoadLargeImageListener() {
        @Override
        public void onLoadFinished(boolean isLoadSuccess) {
            if (isLoadSuccess) {
                mLargeImageVisibility = View.VISIBLE;
            } else {
                mLargeImageVisibility = View.GONE;
            }
            updateVisibilityCopyrightText();
        }

    };
    private final WindowSizeChangeNotifier.OnWindowSizeChangeListener mOnWindowSizeChangeListener =
            new WindowSizeChangeNotifier.OnWindowSizeChangeListener() {

        @Override
        public void onWindowSizeChanged(int curWidth, int curHeight, boolean isWindow, int flag) {
            // Margins and padding for the navigation bar are only redone when the bit with value 2
            // is set in flag, but the player size and top area are recomputed on every change.
            boolean notify = ((flag & 2) > 0) ? true : false;
            if (notify) {
                adjustLayoutWithNaviBar(mActivity);
            }

            // Reuses the sub-list state recorded by the last setPlayerSize call, which is false
            // until one has run.
            setPlayerSize(mHasSubList);

            if (mTopAreaController != null) {
                mTopAreaController.reCalcLayout();
            }
        }
    };

    /**
     * Creates detail view layout.
     *
     * @param context The context which to create view from.
     */
    public DetailViewLayout(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        // Seeds the pending visibility with the inflated one, so setMode(SHOW) restores it even if
        // setVisibility was never called.
        mVisibility = getVisibility();
    }

    /**
     * Creates detail view layout.
     *
     * @param context The context which to create view from.
     * @param attrs The attribute set for the item.
     */
    public DetailViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        mVisibility = getVisibility();
    }

    /**
     * Creates detail view layout.
     *
     * @param context The context which to create view from.
     * @param attrs The attribute set for the item.
     * @param defStyle The style to apply to this widget.
     */
    public DetailViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        mVisibility = getVisibility();
    }

    /**
     * init DetailViewLayout
     *
     * @param activity {@link Activity}
     * @param transitionManager {@link PlayerTransitionManager}
     * @param loaderManager {@link LoaderManager}
     * @param uri Uri
     * @param key {@link VUDetailInfoKey}
     * @param playerControllerInfo {@link PlayerControllerInfo}
     * @param showHideController {@link ShowHideController}
     * @param videoLayoutSetupListener {@link OnVideoLayoutSetupListener}
     * @param isNetworkAccess true if network access is allowed
     * @param showController true if controller should visible
     */
    public void init(Activity activity, PlayerTransitionManager transitionManager,
            LoaderManager loaderManager, Uri uri, VUDetailInfoKey key,
            PlayerControllerInfo playerControllerInfo, ShowHideController showHideController,
            OnVideoLayoutSetupListener videoLayoutSetupListener,
            boolean isNetworkAccess, boolean showController) {

        if (activity == null || transitionManager == null
                || loaderManager == null || uri == null) {
            throw new IllegalArgumentException("parameters are not allowed to be null");
        }

        mActivity = activity;
        mTransitionManager = transitionManager;
        // Must be looked up before initControllerView, which adds the controller to it or hides
        // it; if it is missing from the layout and no controller info is given, the hide call
        // throws.
        mControllerViewWrapper = (ViewGroup)findViewById(R.id.controller_view_wrapper);
        mLoaderManagerWrapper = new LoaderManagerWrapper(loaderManager);
        mShowHideController = showHideController;
        mVideoLayoutSetupListener = videoLayoutSetupListener;
        mIsNetworkAccess = isNetworkAccess;
        mShowController = showController;

        // Main list
        initListView(R.id.detail_list_view_wrapper, R.id.detail_list_view,
                0, R.id.loading_videos, R.id.no_videos, true,
                R.layout.griditem_detail, R.integer.details_one_pane_main_grid_nb_columns,
                R.layout.listitem_row_detail_main_list);

        // Sub list
        initListView(R.id.detail_sub_list_view_root,
                R.id.detail_sub_list_view, 1,
                R.id.loading_sub_list_videos, R.id.no_sub_list_videos, false,
                R.layout.griditem_detail_sub,
                R.integer.details_sub_grid_nb_columns,
                R.layout.listitem_row_detail_sub_list);

        ListHolder mainListHolder;

        // The holders must exist before the model can report a load, since initListItemLayout
        // returns early while mListHolders is empty.
        mDetailModel = new DetailModel(
                mActivity, mLoaderManagerWrapper, mDetailLoaderListener, key, uri, mTransitionManager);
        mDetailModel.init();

        // Player space for transition.
        mPlayerSpace = findViewById(R.id.player_space);
        // Sets mIsPlayerExist, which setUpSubListVisibility reads next, and needs mPlayerSpace
        // found first so it can show or hide it.
        initControllerView(playerControllerInfo);
        // loading at first.
        mainListHolder = mListHolders.get(0);
        if (mainListHolder != null) {
            setVisibilityToView(mainListHolder.mLoading, View.VISIBLE);
        }
        // With a player and an UNKNOWN sub-list state this leaves the visibility untouched; the
        // load callback then sizes the player and makes the layout visible.
        setUpSubListVisibility();
        adjustDetailViewOffset(activity);
        if (mShowHideController != null) {
            SeekBar seekBar = (SeekBar)findViewById(R.id.video_seekbar);
            mShowHideController.setSeekBar(seekBar);
        }
        if (Config.isEnableWindowSizeChangeNotifier()) {
            mWindowSizeChangeNotifier = new WindowSizeChangeNotifier(getRootView(), mOnWindowSizeChangeListener);
        }

        adjustLayoutWithNaviBar(mActivity);
    }

    /**
     * destroy
     */
    public void destroy() {
        // The order matters: adapters are destroyed while mListHolders still holds them, and
        // before the model they load from; the views are removed afterwards.
        mPaddingAdapter = null;
        mPlayerSpace = null;
        mShowController = false;
        // In HIDE mode this only records GONE, as setVisibility defers to the mode.
        setVisibility(GONE);
        destroyAdapter();
        destroyTopAreaController();

        mListHolders.clear();
        if (mPlayerControllerView != null) {
            mPlayerControllerView.destroy();
            mPlayerControllerView = null;
        }
        if (mDetailModel != null) {
            mDetailModel.destroy();
            mDetailModel = null;
        }
        mIsPlayerExist = false;
        mVideoLayoutSetupListener = null;
        mShowHideController = null;
        mLoaderManagerWrapper = null;
        if (mControllerViewWrapper != null) {
            mControllerViewWrapper.removeAllViews();
            mControllerViewWrapper = null;
        }
        mInflater = null;
        mTransitionManager = null;
        mActivity = null;
        removeAllViews();
        if (mWindowSizeChangeNotifier != null) {
            mWindowSizeChangeNotifier.destroy();
            mWindowSizeChangeNotifier = null;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The requested visibility is always stored, but only applied in SHOW mode; in HIDE mode
        // it stays pending until setMode(SHOW) restores it.
        mVisibility = visibility;
        if (mMode == Mode.SHOW) {
            super.setVisibility(visibility);
        }
    }

    /**
     * HIDE forces GONE without touching mVisibility; SHOW re-applies the last visibility requested
     * through setVisibility.
     */
    void setMode(Mode mode) {
        mMode = mode;
        if (mode == Mode.SHOW) {
            super.setVisibility(mVisibility);
        } else {
            super.setVisibility(View.GONE);
        }
    }

    /**
     * Re-applies the size using the last recorded sub-list state.
     */
    void setPlayerSize() {
        setPlayerSize(mHasSubList);
    }

    /**
     * Computes the size without applying it and without changing mHasSubList.
     */
    Point getPlayerSize() {
        int playerWidth = DetailPlayerSizeCalculator.getPlayerWidth(mActivity, mHasSubList);
        int playerHeight = DetailPlayerSizeCalculator.getPlayerHeight(mActivity);

        Point point = new Point();
        point.x = playerWidth;
        point.y = playerHeight;

        return point;
    }

    /**
     * Hide the detail view offset if there is no navigation bar.
     *
     * @param activity {@link Activity}
     */
    private void adjustDetailViewOffset(Activity activity) {
        View detailViewOffset = findViewById(R.id.detail_offset_view);
        WindowUtils.setGoneIfNoNaviBar(detailViewOffset, mActivity);
    }

    /**
     * Init list item layout
     *
     * @param model {@link DetailModel}
     * @param hasSubListItem true if has sub list item
     */
    private void initListItemLayout(DetailModel model, boolean hasSubListItem) {

        // A load can finish before init has built the holders or after destroy cleared them;
        // nothing is laid out then.
        if (mListHolders.size() == 0) {
            // if no initiate
            return;
        }
        ListHolder mainListHolder = mListHolders.get(0);
        ListHolder subListHolder = mListHolders.get(1);
        if (mainListHolder == null || subListHolder == null) {
            // if no initiate
            return;
        }

        if (model == null) {
            setNoDataLayout(mainListHolder, subListHolder);
            return;
        }

        // On a reload the old adapters and top-area controller are torn down first; destroyAdapter
        // also empties each holder's sub-adapter list, so new adapters are not appended after the
        // old ones.
        if (mainListHolder.mAdapter != null) {
            destroyAdapter();
            destroyTopAreaController();
        }

        // Set loading image to GONE
        setVisibilityToView(mainListHolder.mLoading, View.GONE);

        // Zero view types is treated the same as a null model: loading hidden, "no information"
        // shown, sub pane hidden.
        int maxTypeCount = model.getViewTypeCount();
        if (maxTypeCount == 0) {
            setNoDataLayout(mainListHolder, subListHolder);
            return;
        }

        // True when the layout contains a sub pane, whether or not the model has sub-list items.
        boolean existSubList = subListHolder.mRootView != null;

        // With sub-list items the main grid switches from the one-pane column count set in
        // initListView to the two-pane count. Nothing here switches it back.
        if (hasSubListItem) {
            mainListHolder.mGridColumnNum = getResources().getInteger(R.integer.details_main_grid_nb_columns);
        }
        // set top area holder
        View topArea = findViewById(R.id.detail_top_area);
        // Rebuilt on each load with no list view, so initAdapter never gives it a MergedAdapter;
        // its adapters go to TopAreaController instead.
        ListHolder topAreaHolder = new ListHolder(topArea, null);

        for (int i = 0; i < maxTypeCount; i++) {
            int groupId = model.getViewGroupId(i);
            // group 2 is the top area
            ListHolder holder = (groupId == 2)
                    ? topAreaHolder : mListHolders.get(groupId);

            // A group whose pane is absent from this layout, including a missing top area, falls
            // back to the main list.
            if (holder.mRootView == null) {
                // if the group view has no List View set it to the main List
                holder = mainListHolder;
            }

            // Adapters are appended in the model's view type order, which is the order they are
            // shown in. Unknown view types are skipped.
            String viewType = model.getViewType(i);
            if ("main_title".equals(viewType)) {
                addMainTitleAdapter(i, holder);
            } else if ("button".equals(viewType)) {
                addButtonAdapter(i, holder);
            } else if ("progress_info".equals(viewType)) {
                addProgressInfoAdapter(i, holder);
            } else if ("small_information".equals(viewType)) {
                addSmallInformationAdapter(i, holder);
            } else if ("large_information".equals(viewType)) {
                addLargeInformationAdapter(i, holder);
            } else if ("copyright".equals(viewType)) {
                addCopyrightAdapter(i, holder);
            } else if ("large_image".equals(viewType)) {
                addLargeImageAdapter(i, holder, existSubList, hasSubListItem);
            } else if ("list".equals(viewType)) {
                addListAdapter(i, holder);
            } else if ("grid".equals(viewType)
                    || "expandable_grid".equals(viewType)) {
                addGridAdapter(i, holder, groupId, viewType);
            }
        }
        // add padding adapter
        boolean addPadding = !mIsPlayerExist && topAreaHolder.mSubAdapters.isEmpty();
        if (addPadding) {
            mPaddingAdapter = new PaddingAdapter(mActivity,
                    ResourceUtils.getColor(mActivity, R.color.detail_background_shadow));
            mainListHolder.mSubAdapters.add(0, mPaddingAdapter);
        }

        // set top area controller
        initTopAreaController(topAreaHolder.mRootView, topAreaHolder.mSubAdapters, mainListHolder);

        // A pane left with no adapters is hidden by initAdapter.
        initAdapter(mainListHolder);
        initAdapter(subListHolder);
    }

    /**
     * Set player size
     *
     * @param hasSubList true if has sub list
     */
    private void setPlayerSize(boolean hasSubList) {
        // Recorded so window-size changes and setPlayerSize() can resize the player without the
        // model.
        mHasSubList = hasSubList;
        // Width only goes to the listener; the player space keeps MATCH_PARENT width and takes
        // just the height.
        int playerWidth = DetailPlayerSizeCalculator.getPlayerWidth(mActivity, hasSubList);
        int playerHeight = DetailPlayerSizeCalculator.getPlayerHeight(mActivity);

        if (mPlayerSpace != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                playerHeight);

            mPlayerSpace.setLayoutParams(params);
            mPlayerSpace.requestLayout();
        }

        if (mVideoLayoutSetupListener != null) {
            mVideoLayoutSetupListener.onVideoLayoutSetup(playerWidth, playerHeight, mShowController);
        }
    }

    /**
     * Check if sub list exist
     *
     * @return state of the sub list
     */
    private DetailLayoutChecker.SubListState hasSubListItem() {
        DetailLayoutChecker.SubListState result;
        // A layout with no sub pane settles the state at once. Without a model or uri the state is
        // UNKNOWN, which defers player sizing to the load callback.
        if (hasNoSubPane()) {
            result = DetailLayoutChecker.SubListState.NOT_EXIST;
        } else if (mDetailModel == null) {
            result = DetailLayoutChecker.SubListState.UNKNOWN;
        } else {
            Uri uri = mDetailModel.getUri();
            result = (uri == null ? DetailLayoutChecker.SubListState.UNKNOWN
                    : DetailLayoutChecker.hasSubListItem(uri));
        }
        return result;
    }

    /**
     * Check if the layout has sub pane.
     *
     * @return true if no sub pane exists
     */
    private boolean hasNoSubPane() {
        ListHolder subListHolder = mListHolders.get(1);
        // False while the sub holder has not been created; only a created holder whose root view
        // is missing counts as having no sub pane.
        return subListHolder != null && subListHolder.mRootView == null;
    }

    /**
     * Set visibility of sub list
     */
    private void setUpSubListVisibility() {

        // Reset so the load callback knows whether sizing is still pending.
        mIsPlayerSizeSet = false;
        DetailLayoutChecker.SubListState subListState = hasSubListItem();

        if (subListState.equals(DetailLayoutChecker.SubListState.NOT_EXIST)) {
            ListHolder subListHolder = mListHolders.get(1);
            if (subListHolder != null) {
                setVisibilityToView(subListHolder.mRootView, View.GONE);
            }
        }

        // Without a player nothing depends on the sub-list state, so the layout is shown at once.
        if (!mIsPlayerExist) {
            // Show only detail info
            setVisibility(View.VISIBLE);
        } else {
            switch (subListState) {
                case EXIST:
                    setPlayerSize(true);
                    mIsPlayerSizeSet = true;
                    setVisibility(View.VISIBLE);
                    break;
                case NOT_EXIST:
                    setPlayerSize(false);
                    mIsPlayerSizeSet = true;
                    setVisibility(View.VISIBLE);
                    break;
                case UNKNOWN:
                default:
                    // Do nothing at this point.
                    break;
            }
        }
    }

    /**
     * Set "No Data" layout to ListView
     *
     * @param mainListHolder Main list
     * @param subListHolder Sub list
     */
    private void setNoDataLayout(ListHolder mainListHolder, ListHolder subListHolder) {
        // Set loading image to GONE
        setVisibilityToView(mainListHolder.mLoading, View.GONE);
        // Set "NO DATA" layout to VISIBLE
        setVisibilityToView(mainListHolder.mNoInformation, View.VISIBLE);
        // set subListView to gone
        setVisibilityToView(subListHolder.mRootView, View.GONE);
    }

    /**
     * Check if DetailModel has sub list item.
     *
     * @param model {@link DetailModel}
     * @return true if DetailModel has sub list item.
     */
    private boolean hasSubListItem(DetailModel model) {
        if (model != null) {
            // Group id 1 is the sub list, the same key used in mListHolders.
            for (int i = 0; i < model.getViewGroupIdCount(); i++) {
                if (model.getViewGroupId(i) == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Init the adapter
     *
     * @param holder {@link ListHolder}
     */
    private void initAdapter(ListHolder holder) {
        // Holders without a list view, such as the top area holder, never get a merged adapter.
        if ((holder != null) && (holder.mListView != null)) {
            if (holder.mSubAdapters.isEmpty()) {
                if (holder.mRootView != null) {
                    holder.mRootView.setVisibility(View.GONE);
                }
            } else {
                if (holder.mRootView != null) {
                    holder.mRootView.setVisibility(View.VISIBLE);
                }
                holder.mAdapter = new MergedAdapter(getContext(), holder.mSubAdapters);
                holder.mAdapter.init();
                // The observer drives the loading and "no information" views from this adapter's
                // data changes.
                holder.mObserver = new AdapterObserver(holder);
                holder.mAdapter.registerDataSetObserver(holder.mObserver);
                holder.mListView.setAdapter(holder.mAdapter);
            }
        }
    }

    /**
     * Destroy all adapter
     */
    private void destroyAdapter() {
        for (int i = 0; i < mListHolders.size(); i++) {
            ListHolder h = mListHolders.get(mListHolders.keyAt(i));
            if (h != null) {
                if (h.mListView != null) {
                    // The list view is detached first, then the observer is unregistered, before
                    // the adapter is destroyed.
                    h.mListView.setAdapter(null);
                }
                if (h.mAdapter != null) {
                    h.mAdapter.unregisterDataSetObserver(h.mObserver);
                    h.mAdapter.destroy();
                    h.mAdapter = null;
                }
                // Keeps the references to the loading and "no information" views, which only
                // initListView sets, so a reload can still show or hide them.
                h.clear();
            }
        }
    }

    /**
     * Init {@link TopAreaController}
     *
     * @param topArea View
     * @param subAdapters List of {@link BrowserAdapter}
     * @param mainListHolder {@link ListHolder}
     */
    private void initTopAreaController(View topArea, List<BrowserAdapter> subAdapters,
            ListHolder mainListHolder) {

        // With no top-area view or no top-area adapters mTopAreaController stays null; callers
        // check for that.
        if (topArea == null || subAdapters == null || subAdapters.isEmpty()) {
            return;
        }

        mTopAreaController = new TopAreaController(getContext(), (ViewGroup)topArea,
                subAdapters, mainListHolder.mSubAdapters,
                mainListHolder.mListView, mDetailModel);
        mTopAreaController.init();
    }

    /**
     * Destroy TopAreaController
     */
    private void destroyTopAreaController() {
        if (mTopAreaController != null) {
            mTopAreaController.destroy();
            mTopAreaController = null;
        }
    }

    /**
     * Create {@link MainTitleAdapter} and add to the list of {@link BrowserAdapter}.
     *
     * @param pos position of the viewtype.
     * @param holder {@link ListHolder}
     */
    private void addMainTitleAdapter(int pos, ListHolder holder) {
        MainTitleAdapter mainTitleAdapter = new MainTitleAdapter(mActivity,
                mDetailModel.getViewTypeUri(pos),
                mLoaderManagerWrapper);

        holder.mSubAdapters.add(mainTitleAdapter);
    }

    /**
     * Create {@link SmallInformationAdapter} and add to the list of {@link BrowserAdapter}.
     *
     * @param pos position of the viewtype.
     * @param holder {@link ListHolder}
     */
    private void addSmallInformationAdapter(int pos, ListHolder holder) {
        SmallInformationAdapter smallInformationAdapter = new SmallInformationAdapter(mActivity,
                mDetailModel.getViewTypeUri(pos),
                mLoaderManagerWrapper,
                mDetailModel.getTitle(pos),
                mDetailModel.getBackgroundImage(pos));

        holder.mSubAdapters.add(smallInformationAdapter);
    }

    /**
     * Create {@link LargeInformationAdapter} and add to the list of {@link BrowserAdapter}.
     *
     * @param pos position of the viewtype.
     * @param holder {@link ListHolder}
     */
    private void addLargeInformationAdapter(int pos, ListHolder holder) {
        LargeInformationAdapter largeInformationAdapter = new LargeInformationAdapter(mActivity,
                mDetailModel.getViewTypeUri(pos),
                mLoaderManagerWrapper);

        holder.mSubAdapters.add(largeInformationAdapter);
    }

    /**
     * Create {@link CopyrightAdapter} and add to the list of {@link BrowserAdapter}.
     *
     * @param pos position of the viewtype.
     * @param holder {@link ListHolder}
     */
    private void addCopyrightAdapter(int pos, ListHolder holder) {
        CopyrightAdapter copyrightAdapter = new CopyrightAdapter(mActivity,
                mDetailModel.getViewTypeUri(pos),
                mLoaderManagerWrapper,
                mCopyrightListener);

        holder.mSubAdapters.add(copyrightAdapter);
    }

    private void addLargeImageAdapter(int pos, ListHolder holder,
            boolean hasSubList, boolean hasSubListItem) {

        // padding is needed only when sub list exist && no sub list item
        boolean needPadding = hasSubList && !hasSubListItem;

        LargeImageAdapter largeImageAdapter = new LargeImageAdapter(mActivity,
                mTransitionManager,
                mDetailModel.getViewTypeUri(pos),
                mLoaderManagerWrapper,
                needPadding,
                mLargeImageListener);

        holder.mSubAdapters.add(largeImageAdapter);
    }

    /**
     * Create {@link DetailListAdapter} and add to the list of {@link BrowserAdapter}.
     *
     * @param pos position of the viewtype.
     * @param holder {@link ListHolder}
     */
    private void addListAdapter(int pos, ListHolder holder) {
        // True only for the first adapter added to this holder during the current load.
        boolean isFirst = holder.mSubAdapters.size() == 0;
        BrowserAdapter detailListAdapter = new DetailListAdapter(mActivity,
                mDetailModel.getViewTypeUri(pos),
                mLoaderManagerWrapper,
                mDetailModel.getTitle(pos),
                isFirst);

        holder.mSubAdapters.add(detailListAdapter);
    }

    /**
     * Create {@link DetailGridAdapter} for a grid or expandable grid and add
     * it to the list of {@link BrowserAdapter}.
     *
     * @param pos position of the viewtype.
     * @param holder {@link ListHolder}
     * @param groupId groupId of {@link ListHolder}
     * @param viewType viewType of {@link DetailModel}
     */
    private void addGridAdapter(int pos, ListHolder holder, int groupId, String viewType) {
        // Column count, grid layout and row layout come from initListView; the top area holder
        // never sets them, so they are 0 there.
        boolean isFirst = holder.mSubAdapters.size() == 0;
        BrowserAdapter gridAdapter = new DetailGridAdapter(mActivity,
                mTransitionManager,
                viewType,
                holder.mGridColumnNum,
                holder.mGridLayoutId,
                mDetailModel.getViewTypeUri(pos),
                mLoaderManagerWrapper,
                mDetailModel.getTitle(pos),
                holder.mListView,
                groupId,
                isFirst,
                holder.mRowListResId);

        holder.mSubAdapters.add(gridAdapter);
    }

    /**
     * Create {@link BrowserAdapter} and add to the list of {@link BrowserAdapter}.
     * {@link DetailButtonsAdapter} will be created.
     *
     * @param pos position of the viewtype.
     * @param holder {@link ListHolder}
     */
    private void addButtonAdapter(int pos, ListHolder holder) {
        DetailButtonsAdapter detailButtonsAdapter = new DetailButtonsAdapter(mActivity,
                mTransitionManager,
                mDetailModel.getViewTypeUri(pos),
                mLoaderManagerWrapper,
                mWindowSizeChangeNotifier);

        holder.mSubAdapters.add(detailButtonsAdapter);
    }

    /**
     * Create {@link ProgressInfoAdapter} and add to the list of {@link BrowserAdapter}.
     *
     * @param pos position of the viewtype.
     * @param holder {@link ListHolder}
     */
    private void addProgressInfoAdapter(int pos, ListHolder holder) {
        ProgressInfoAdapter progressInfoAdapter = new ProgressInfoAdapter(mActivity, mDetailModel,
                mDetailModel.getViewTypeUri(pos),
                mTransitionManager,
                mLoaderManagerWrapper);

        holder.mSubAdapters.add(progressInfoAdapter);
    }

    /**
     * Add play controller
     *
     * @param controllerViewWrapper {@link ViewGroup} that holds the controller
     * @param playerControllerInfo {@link PlayerControllerInfo}
     */
    private void addDetailPlayController(ViewGroup controllerViewWrapper,
            PlayerControllerInfo playerControllerInfo) {
        // The controller view is inflated and added only once; later calls only show the player
        // space.
        if (mPlayerControllerView == null) {
            // Inflated without a parent, so the layout params come from the wrapper when added
            // below.
            View detailPlayControllerView = mInflater.inflate(R.layout.detail_play_controller, null, false);
            mPlayerControllerView = (PlayerControllerView)detailPlayControllerView.findViewById(R.id.controller_view);
            if (mPlayerControllerView != null) {
                // A copy of the capability is changed, with scene search turned off and seeking
                // inside turned on for the detail view.
                Capability.Builder builder = playerControllerInfo.getCapability().buildUpon();
                builder.setIsEnableSceneSearch(false);
                builder.setIsDisableSeekInside(false);

                SeekBar seekBar = (SeekBar)findViewById(R.id.video_seekbar);
                mPlayerControllerView.init(playerControllerInfo.getVideoPlayerControllerWrapper(),
                        builder.build(),
                        playerControllerInfo.getIPlayerControllerViewListener(),
                        playerControllerInfo.getVideoMetadata(), playerControllerInfo.getIsOnline(),
                        playerControllerInfo.getExtraMetadata(), playerControllerInfo.getPlayerResumeParams(),
                        PlayerControllerView.ControllerMode.Small,
                        seekBar);

                // INVISIBLE keeps its layout space while hidden.
                mPlayerControllerView.setVisibility(View.INVISIBLE);

                // Enable controller view in detailview.
                mPlayerControllerView.enableUserInput();
            }

            if (mShowHideController != null) {
                mShowHideController.setRootView(detailPlayControllerView,
                        ShowHideController.ShowHideMode.DETAIL);
            }

            controllerViewWrapper.addView(detailPlayControllerView);
        }

        if (mPlayerSpace != null) {
            mPlayerSpace.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Init play controller view
     *
     * @param playerControllerInfo {@link PlayerControllerInfo}
     */
    private void initControllerView(PlayerControllerInfo playerControllerInfo) {
        if (playerControllerInfo != null) {
            addDetailPlayController(mControllerViewWrapper, playerControllerInfo);
            // This is the only place that marks a player as present.
            mIsPlayerExist = true;
        } else {
            if (mPlayerSpace != null) {
                mPlayerSpace.setVisibility(View.GONE);
            }
            mControllerViewWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Init each list view
     *
     * @param rootViewId rootViewId to be found
     * @param listViewId listViewId to be found
     * @param viewGroupId The viewGroupId in {@link DetailModel}
     * @param loadingId loadingId to be found
     * @param noInfo "No information" to be found
     * @param loadingTextEnable true if loading text is enabled
     * @param gridItemId grid item id
     * @param gridNumColumns number of columns in grid
     * @param rowListResId row list layout resource id
     */
    private void initListView(int rootViewId, int listViewId, int viewGroupId, int loadingId, int noInfo,
            boolean loadingTextEnable, int gridItemId, int gridNumColumns, int rowListResId) {
        View rootView = findViewById(rootViewId);
        BrowserListView listView = (BrowserListView)findViewById(listViewId);
        // The holder is stored even if the views are missing; hasNoSubPane relies on a null root
        // view to detect an absent sub pane.
        ListHolder holder = new ListHolder(rootView, listView);
        mListHolders.put(viewGroupId, holder);
        if (listView != null) {
            listView.setItemsCanFocus(true);
            holder.mLoading = findViewById(loadingId);
            holder.mNoInformation = findViewById(noInfo);
            if (holder.mLoading != null) {
                // Loading starts hidden; init shows it only for the main list.
                holder.mLoading.setVisibility(GONE);
                View loadingText = holder.mLoading.findViewById(R.id.loading_videos_text);
                if (!loadingTextEnable && loadingText != null) {
                    loadingText.setVisibility(GONE);
                }
            }
            if (holder.mNoInformation != null) {
                setNoInformationText(holder.mNoInformation);
            }
            holder.mGridLayoutId = gridItemId;
            holder.mGridColumnNum = mActivity.getResources().getInteger(gridNumColumns);
            holder.mRowListResId = rowListResId;
        }
    }

    /**
     * Set text to "No information", or
     * could not connect to server.
     *
     * @param view in which the texts are located
     */
    private void setNoInformationText(View view) {
        if (view != null) {
            TextView maintext = (TextView)view.findViewById(R.id.no_videos_text);
            if (maintext != null) {
                maintext.setText(R.string.mv_detailview_no_information_txt);
            }
            TextView subText = (TextView)view.findViewById(R.id.no_videos_sub_text);
            if (subText != null) {
                // The default sub text is "could not connect"; when network access is allowed and
                // no network is connected, the network-unavailable text is used instead. It is
                // chosen once, at init.
                int subTextId = R.string.mv_detailview_could_not_connect_server_txt;
                if (mIsNetworkAccess) {
                    ConnectedManagerWrapper connectedMgr = new ConnectedManagerWrapper(getContext());
                    if (!connectedMgr.isNetworkConnected()) {
                        subTextId = R.string.mv_settings_channel_settings_no_channels_network_unavailable_txt;
                    }
                }
                subText.setText(subTextId);
            }
        }
    }

    /**
     * Set no information text to all list views.
     */
    private void setNoInformationToAll() {
        for (int i = 0; i < mListHolders.size(); i++) {
            ListHolder h = mListHolders.get(mListHolders.keyAt(i));
            if (h != null) {
                setVisibilityToView(h.mNoInformation, View.VISIBLE);
            }
        }
    }

    /**
     * Final call to change View's Visibility.
     *
     * @param view of View
     * @param visible is the final visibility
     */
    private void setVisibilityToView(View view, int visible) {
        if (view != null) {
            view.setVisibility(visible);
        }
    }

    /**
     * If NaviBar exists adjust PaddingBottom, MarginEnd.
     *
     * @param activity {@link Activity}
     */
    private void adjustLayoutWithNaviBar(Activity activity) {
        if (activity != null) {
            WindowUtils.adjustMarginEndForNavibar(this, activity);
            WindowUtils.adjustPaddingBottomForNavibar(this, activity);
        }
    }

    /**
     * Update visibility of copyright text.
     * Follows whether the large image was loaded.
     */
    private void updateVisibilityCopyrightText() {
        if (mCopyrightText != null) {
            if (mCopyrightText.getVisibility() != mLargeImageVisibility) {
                mCopyrightText.setVisibility(mLargeImageVisibility);
            }
        }
    }

    /**
     * List holder
     */
    private static class ListHolder {
        private final List<BrowserAdapter> mSubAdapters = new ArrayList<BrowserAdapter>();
        private final BrowserListView mListView;
        private final View mRootView;
        private MergedAdapter mAdapter;
        private View mLoading;
        private View mNoInformation;
        private DataSetObserver mObserver;
        private int mGridColumnNum;
        private int mGridLayoutId;
        private int mRowListResId;

        private ListHolder(View root, BrowserListView list) {
            mRootView = root;
            mListView = list;
        }

        private void clear() {
            mSubAdapters.clear();
            mAdapter = null;
            mObserver = null;
        }
    }

    /**
     * Data observer of adapter
     */
    private class AdapterObserver extends DataSetObserver {
        private final ListHolder mHolder;

        private AdapterObserver(ListHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onChanged() {
            onDataLoadFinished();
        }

        @Override
        public void onInvalidated() {
            onDataLoadFinished();
        }

        private void onDataLoadFinished() {
            if (mHolder.mListView != null) {
                // Without a model or view types, every pane shows "no information".
                if (mDetailModel == null || (mDetailModel.getViewTypeCount() == 0)) {
                    setNoInformationToAll();
                } else {
                    // Set visibility of loading icon.
                    setVisibilityToView(mHolder.mLoading, View.GONE);

                    // "No information" is shown only when the merged adapter has no items.
                    if ((mHolder.mAdapter != null) && (mHolder.mAdapter.getCount() > 0)) {
                        // Set visibility of "No information" or
                        // "Could not connect to server".
                        setVisibilityToView(mHolder.mNoInformation, View.GONE);
                    } else {
                        setVisibilityToView(mHolder.mNoInformation, View.VISIBLE);
                    }
                }
            }
        }
    }

}
