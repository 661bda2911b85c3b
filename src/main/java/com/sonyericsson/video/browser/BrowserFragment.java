/*
 * Shows one video category as a grid or list of cards and keeps that view in step with data loads,
 * sort choices, drawer motion, configuration changes and download status. The category info
 * travels in the arguments bundle from newInstance to onCreate, and it is written back there when
 * the sort order changes. onCreateView creates the download status updaters, the loader wrapper
 * and the option menu controller. onViewCreated then builds the card view, its adapters and a
 * BrowserCardModel, whose load callbacks drive the no-item screen, page mode and loading icon.
 * onDestroyView releases everything that onCreateView and onViewCreated built, and the grid zoom
 * level is saved per category URI on pause and reapplied on resume.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.VideoApplication;
import com.sonyericsson.video.browser.adapter.BrowserCardCategory;
import com.sonyericsson.video.browser.adapter.BrowserCardCategoryInfo;
import com.sonyericsson.video.browser.adapter.BrowserCardItemContextMenuHandler;
import com.sonyericsson.video.browser.adapter.BrowserCardModel;
import com.sonyericsson.video.browser.adapter.BrowserCategoryHeaderAdapter;
import com.sonyericsson.video.browser.adapter.BrowserCategoryNoItemAdapter;
import com.sonyericsson.video.browser.adapter.BrowserCategoryTitleAdapter;
import com.sonyericsson.video.browser.adapter.CustomCardPanelAdapter;
import com.sonyericsson.video.browser.adapter.ExecutorHolder;
import com.sonyericsson.video.browser.adapter.OnCardCategoryLoadListener;
import com.sonyericsson.video.browser.adapter.OnCardItemLoadListener;
import com.sonyericsson.video.browser.provider.BrowserSortMenuInfo;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.browser.scroll.Scrollable;
import com.sonyericsson.video.common.ActionBarWrapper;
import com.sonyericsson.video.common.Config;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.DrawerControllerMonitorable;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.WindowSizeChangeNotifier;
import com.sonyericsson.video.common.WindowUtils;
import com.sonyericsson.video.dlna.OdekakeDownloadStatusUpdater;
import com.sonyericsson.video.download.DownloadStatusUpdater;
import com.sonyericsson.video.player.OptionMenuInfoHolder;
import com.sonyericsson.video.player.OptionMenuInfoHolderAccessable;
import com.sonyericsson.video.settings.NetworkUsageDeniedDialogFragment;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.vu.VUDownloadStatusUpdater;
import com.sonyericsson.video.vu.VUServiceClient;
import com.sonyericsson.video.vu.VUServiceClientAccessible;
import com.sonyericsson.video.widget.DelayedLoadingLinearLayout;
import com.sonyericsson.video.widget.SystemUiVisibilitySetter;
import com.velnenor.cardview.CardView;
import com.velnenor.cardview.compat.CardModelAdapter;
import com.velnenor.cardview.compat.CustomCardViewConfig;
import com.velnenor.cardview.item.CardItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Fragment to browse a category.
 */
public class BrowserFragment extends Fragment implements DrawerControllerMonitorable {

    /**
     * Arguments key for the category info. newInstance writes it, onCreate and getCategoryIdFrom
     * read it, and the sort listener rewrites it so a recreated fragment keeps the chosen sort
     * order.
     */
    private static final String KEY_CATEGORY_INFO = "key_category_info";
    private Activity mActivity;
    /**
     * Bit flags: setUpdateCardInfoType ORs a type's bits in and isUpdateCardInfoType reports
     * whether any of them are set; nothing here clears them.
     */
    private byte mIsUpdateCardInfo;
    /**
     * Configuration that onConfigurationChanged diffs against. It is null until onViewCreated, so
     * configuration changes before the view exists are ignored.
     */
    private Configuration mConfiguration;
    private DrawerController mDrawerController;
    private BrowserCardModel mCardModel;
    /**
     * Last settled scroll offset reported by the card view, or -1 while it is unknown;
     * setActionBar replays it into the sync scrollable only when it is 0 or more.
     */
    private int mScrollY;
    /**
     * True only from onResume until onStop or onSaveInstanceState. Options items are ignored
     * otherwise, so the sort dialog fragment is never shown after the fragment state has been
     * saved.
     */
    private boolean mFragmentTransactionAllowed;
    /**
     * Applied to every BrowserCardModel this fragment creates, including models rebuilt after a
     * sort or orientation change.
     */
    private boolean mForceShowTitle;
    /**
     * Top inset in pixels applied to the card view, the no-item screen and the loading icon; a
     * value above zero makes isExternalHeaderImage true, which changes the header banner and
     * action bar handling.
     */
    private int mTopPaddingSize;
    /**
     * Whether the current model last reported at least one category. It is reset to false whenever
     * the model is replaced, so onResume only asks for an item refresh after a new load has found
     * items.
     */
    private boolean mExistItems;
    /**
     * Passed to CardModelAdapter only in setUpCardView, so it has to be set before onViewCreated
     * to have any effect.
     */
    private boolean mCategoryHeaderDisabled;
    /**
     * Optional scrollable that mirrors the card view's scroll offset; while it is null,
     * setActionBar resets the action bar scroll position instead.
     */
    private Scrollable mSyncScrollable;
    private CardView mCardView;

    private CustomCardPanelAdapter mCardPanelAdapter;
    private BrowserCategoryHeaderAdapter mHeaderAdapter;
    private BrowserCategoryTitleAdapter mTitleAdapter;
    private CardModelAdapter mCardModelAdapter;
    private BrowserCardCategoryInfo mCategoryInfo;
    private BrowserOptionMenuController mOptionMenuController;
    private WindowSizeChangeNotifier mWindowSizeChangeNotifier;
    private BrowserTransitionManager mTransitionManager;
    private LoaderManagerWrapper mLoaderManagerWrapper;
    private BrowserCardItemContextMenuHandler mContextMenuHandler;
    private View mRootView;
    private View mNoItemView;
    /**
     * Filled in onCreateView, wired to the panel adapter in setUpCardView, and destroyed and
     * cleared in onDestroyView. It has to be filled before setUpCardView runs, or the updaters
     * would get no listeners.
     */
    private final List<DownloadStatusUpdater> mDownloadStatusUpdaterHolder =
            new ArrayList<DownloadStatusUpdater>();

    public static final String FRAGMENT_TAG_CATEGORY = "BrowserFragmentCategory";
    public static final String FRAGMENT_TAG_CATEGORY_CHILD = "BrowserFragmentCategoryChild";

    /**
     * Runs when card items finish loading. updateCardItem runs first because it sets the no-item
     * screen's visibility, which setLoadingIconVisibility then checks through isShown.
     */
    private final OnCardItemLoadListener mItemLoadListener = new OnCardItemLoadListener() {
        @Override
        public void onLoadFinished() {
            updateCardItem();
            setLoadingIconVisibility();
        }
    };

    /**
     * Runs when the category list finishes loading: page mode, snap scrolling and header title are
     * applied and the model is swapped in before the loading icon is recomputed.
     */
    private final OnCardCategoryLoadListener mCategoryLoadListener = new OnCardCategoryLoadListener() {
        @Override
        public void onLoadFinished() {
            updateCardCategory();
            setLoadingIconVisibility();
        }
    };

    private final SortDialogFragment.SortDialogListener mSortListener =
            new SortDialogFragment.SortDialogListener() {

        @Override
        public void onSelected(String sortOrder) {
            // Arguments are required, so the fragment must be created through newInstance.
            Bundle args = getArguments();
            if (args == null) {
                throw new IllegalStateException("getArguments() should not return null");
            }
            if (mCategoryInfo != null) {
                // The category info is immutable here: a copy with the new sort order replaces it
                // and is stored back in the arguments, so onCreate of a recreated fragment reads
                // the new order.
                mCategoryInfo =
                        mCategoryInfo.buildUpon().setSortOrder(sortOrder).build();
                Bundle bundle = getArguments();
                if (bundle != null) {
                    bundle.putParcelable(KEY_CATEGORY_INFO, mCategoryInfo);
                }
                if (mCardModel != null && mCardView != null && mCardModelAdapter != null) {
                    // The old model is destroyed before its replacement exists. The new one is
                    // initialized at once and swapped into the adapter, which starts a fresh load
                    // with the new sort order.
                    mCardModel.destroy();
                    mExistItems = false;
                    mCardModel = new BrowserCardModel(mActivity,
                            mCategoryInfo,
                            mCategoryLoadListener,
                            mItemLoadListener,
                            mLoaderManagerWrapper,
                            createExecutorHolder(mActivity));
                    mCardModel.init();
                    mCardModel.setForceShowTitle(mForceShowTitle);
                    mCardModelAdapter.swapModel(mCardModel);
                }
            }
        }
    };
    private final WindowSizeChangeNotifier.OnWindowSizeChangeListener mOnWindowSizeChangeListener =
            new WindowSizeChangeNotifier.OnWindowSizeChangeListener() {

        @Override
        public void onWindowSizeChanged(int w, int h, boolean isWindowMode, int action) {
            // The same model is swapped in again to relayout after a window size change.
            // Notifications whose action has the ORIENTATION_CHANGE bit set are skipped.
            if (mActivity != null && (action & WindowSizeChangeNotifier.ORIENTATION_CHANGE) == 0) {
                if (mCardModel != null && mCardModelAdapter != null) {
                    mCardModelAdapter.swapModel(mCardModel);
                }
            }
        }
    };
    /**
     * Forwards action updates from every download updater to the panel adapter's item updater;
     * updates that arrive after onDestroyView has cleared the adapter are dropped.
     */
    private final DownloadStatusUpdater.ActionUpdateListener mActionUpdateListener =
            new DownloadStatusUpdater.ActionUpdateListener() {
        @Override
        public void onActionUpdate(String uri, Intent intent) {
            if (mCardPanelAdapter != null) {
                IBrowserItemUpdateListener updater = mCardPanelAdapter.getUpdater();
                updater.onActionUpdate(uri, intent);
            }
        }
    };
    private final CardView.OnScrollChangedListener mScrollChangedListener =
            new CardView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(int l, boolean isInteracting) {
            if (mSyncScrollable != null) {
                mSyncScrollable.scroll(l, isInteracting);
            }
            // -1 marks the position as unknown while scrolling
            mScrollY = isInteracting
                    ? -1 : l;
        }
    };

    /**
     * Creates a new instance of BrowserFragment.
     *
     * @param info Information of category to show in BrowserFragment.
     * @return A new instance of BrowserFragment.
     */
    public static BrowserFragment newInstance(BrowserCardCategoryInfo info) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        // Storing the info as a parcelable argument lets it survive fragment recreation, because
        // the framework keeps the arguments bundle.
        args.putParcelable(KEY_CATEGORY_INFO, info);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gets current category id of fragment.
     *
     * @param fragment BrowserFragment instance.
     * @return Id of category.
     */
    public static long getCategoryIdFrom(Fragment fragment) {
        // Returns -1 when the fragment has no arguments or no category info under the key. Because
        // it only reads the arguments, it accepts any Fragment.
        long categoryId = -1;
        Bundle arg = fragment.getArguments();
        if (arg != null) {
            BrowserCardCategoryInfo info =
                    (BrowserCardCategoryInfo) arg.getParcelable(KEY_CATEGORY_INFO);
            if (info != null) {
                categoryId = info.getId();
            }
        }
        return categoryId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept until onDetach, which sets it to null; the callbacks below check it before they
        // touch the activity.
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers for option menu callbacks, which the menu methods below rely on.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        if (arg != null) {
            // Read once here; after this only a sort selection replaces it.
            mCategoryInfo = (BrowserCardCategoryInfo) arg.getParcelable(KEY_CATEGORY_INFO);
        }
        // Both colors are the ARGB value 0, which is fully transparent.
        SystemUiVisibilitySetter.setStatusBarAndNavigationBarColor(mActivity, 0, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before the view exists so that setUpCardView, called from onViewCreated, can
        // attach the panel adapter's listeners to each updater.
        setupDownloadStatusUpdaters();
        // One wrapper is shared by the header adapter and by every BrowserCardModel this view
        // creates.
        mLoaderManagerWrapper = new LoaderManagerWrapper(getLoaderManager());
        // Null when the activity does not implement the accessor interface, in which case
        // setUpCardView throws.
        mTransitionManager = getBrowserTransitionManager(mActivity);
        mDrawerController = DrawerControllerAccessable.Accessor.get(mActivity);
        if (mDrawerController != null) {
            // Registering for drawer callbacks lets a model whose init was deferred during a
            // drawer animation be initialized once the drawer settles.
            mDrawerController.addDrawerControllerMonitorable(this);
            if (DeviceProperty.isLollipopOrLater()) {
                // The status bar view is shown only in grid mode; onDestroyView hides it again.
                mDrawerController.setVisibleStatusBarView(!isListView());
            }
        }
        mScrollY = -1;
        setActionBar();
        mOptionMenuController = new BrowserOptionMenuController(mActivity);
        // The menu mode and the sort choices both come from the category info; without info the
        // mode falls back to NORMAL_MODE.
        mOptionMenuController.setMode(getOptionMenuMode(mCategoryInfo));
        mOptionMenuController.updateSortInfo(mCategoryInfo.getSortMenuInfo());
        return inflater.inflate(R.layout.browser_fragment, container, false);
    }

    private void setupDownloadStatusUpdaters() {
        // Both updaters use the same theme flag, which is true exactly in list mode.
        boolean isWhiteTheme = isWhiteTheme();

        VUDownloadStatusUpdater vuDownloadStatusUpdater =
                new VUDownloadStatusUpdater(
                        mActivity, getVUServiceClient(mActivity), mActivity.getFragmentManager(),
                        isWhiteTheme);
        vuDownloadStatusUpdater.init(null);
        mDownloadStatusUpdaterHolder.add(vuDownloadStatusUpdater);

        // This updater is added only when create returns non-null for the category URI; the VU
        // updater above is always added.
        OdekakeDownloadStatusUpdater odekakeDownloadStatusUpdater =
                OdekakeDownloadStatusUpdater.create(
                        mActivity, mCategoryInfo.getUri(), isWhiteTheme);
        if (odekakeDownloadStatusUpdater != null) {
            odekakeDownloadStatusUpdater.init(null);
            mDownloadStatusUpdaterHolder.add(odekakeDownloadStatusUpdater);
        }
    }

    private int getOptionMenuMode(BrowserCardCategoryInfo categoryInfo) {
        return categoryInfo != null ? categoryInfo.getOptionMenuMode() : BrowserOptionMenuSettings.NORMAL_MODE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDrawerController != null) {
            if (DeviceProperty.isLollipopOrLater()) {
                // The status bar view is hidden before unregistering, because drawer access is
                // lost once mDrawerController is nulled below.
                mDrawerController.setVisibleStatusBarView(false);
            }
            mDrawerController.removeDrawerControllerMonitorable(this);
        }
        if (mWindowSizeChangeNotifier != null) {
            mWindowSizeChangeNotifier.destroy();
            mWindowSizeChangeNotifier = null;
        }
        if (mOptionMenuController != null) {
            mOptionMenuController = null;
        }
        // Each component is destroyed and then nulled, so load callbacks that arrive late find
        // null references and skip their work.
        if (mCardModel != null) {
            mCardModel.destroy();
            mCardModel = null;
        }
        if (mHeaderAdapter != null) {
            mHeaderAdapter.destroy();
            mHeaderAdapter = null;
        }
        if (mCardPanelAdapter != null) {
            mCardPanelAdapter.destroy();
            mCardPanelAdapter = null;
        }
        if (mTitleAdapter != null) {
            mTitleAdapter.destroy();
            mTitleAdapter = null;
        }
        mCardModelAdapter = null;

        // Each updater is destroyed and the list is cleared, so the next onCreateView does not add
        // a second set next to stale ones.
        for (DownloadStatusUpdater downloadStatusUpdater : mDownloadStatusUpdaterHolder) {
            downloadStatusUpdater.destroy();
        }
        mDownloadStatusUpdaterHolder.clear();

        mTransitionManager = null;
        mDrawerController = null;
        mContextMenuHandler = null;
        mCardView = null;
        mNoItemView = null;
    }

    @Override
    public void onStop() {
        // From here on, options items are ignored until the next onResume.
        mFragmentTransactionAllowed = false;
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mFragmentTransactionAllowed = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing is done before onViewCreated has stored a baseline configuration, or after the
        // fragment has detached.
        if (mActivity == null || mConfiguration == null) {
            return;
        }
        // diff returns a bitmask of the ActivityInfo.CONFIG_ flags whose values differ.
        int changes = mConfiguration.diff(newConfig);
        // Header views are redrawn for a font scale or orientation change.
        if ((changes & (ActivityInfo.CONFIG_FONT_SCALE | ActivityInfo.CONFIG_ORIENTATION)) != 0) {
            if (mHeaderAdapter != null) {
                mHeaderAdapter.invalidateViews();
            }
        }
        // Card views are only redrawn for a font scale change, because an orientation change
        // rebuilds the whole model below.
        if ((changes & ActivityInfo.CONFIG_FONT_SCALE) != 0) {
            if (mCardModelAdapter != null) {
                mCardModelAdapter.invalidateViews();
            }
        }
        if ((changes & ActivityInfo.CONFIG_ORIENTATION) != 0) {
            if (mCardView != null && mCardModel != null && mCardModelAdapter != null) {
                // The card view config and padding are recomputed for the new orientation, and
                // then the model is rebuilt in the same way as after a sort change.
                setCardViewConfig();
                mCardModel.destroy();
                mExistItems = false;
                mCardModel = new BrowserCardModel(mActivity,
                        mCategoryInfo,
                        mCategoryLoadListener,
                        mItemLoadListener,
                        mLoaderManagerWrapper,
                        createExecutorHolder(mActivity));
                mCardModel.init();
                mCardModel.setForceShowTitle(mForceShowTitle);
                mCardModelAdapter.swapModel(mCardModel);
            }
            if (mRootView != null) {
                // The last argument is true only when the new orientation is portrait.
                SystemUiVisibilitySetter.setNavibarVisibility(
                        mActivity,
                        mRootView,
                        true,
                        newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
            }
            if (mCardPanelAdapter != null) {
                // Any open popup is dismissed, because the cards it belongs to are being laid out
                // again.
                mCardPanelAdapter.dismissPopup();
            }
        }
        // A copy is stored, so the next diff compares against this state.
        mConfiguration = new Configuration(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is built, and the action bar and window background reapplied, only when the
        // activity's option menu holder reports browser menu mode.
        if (isBrowserOptionMenuMode() && mOptionMenuController != null) {
            mOptionMenuController.onCreateOptionsMenu(menu);
            setActionBar();
            setWindowBackgroundColor();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mOptionMenuController != null) {
            // History clear-all is enabled only while the no-item screen is GONE, that is, after a
            // load has found items.
            boolean enableHistoryAllClear = (mNoItemView.getVisibility() == View.GONE);
            mOptionMenuController.setHistoryAllClearEnabled(menu, enableHistoryAllClear);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // Returns false unless the fragment is resumed and in browser menu mode. The sort item
        // opens the dialog, and every other item goes to the menu controller; the return value is
        // the superclass result even when an item was handled.
        if (mFragmentTransactionAllowed && isBrowserOptionMenuMode()) {
            switch (item.getItemId()) {
            case R.id.menu_sort:
                showSortOptionsDialog();
                break;
            default:
                if (mOptionMenuController != null) {
                    mOptionMenuController.onOptionsItemSelected(item);
                }
                break;
            }
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Called after an image reload so the panel adapter can redraw its item images.
     */
    void reloadImageDrawables() {
        if (mCardPanelAdapter != null) {
            mCardPanelAdapter.reloadImageDrawables();
        }
    }

    void setSyncScrollable(Scrollable scrollable) {
        mSyncScrollable = scrollable;
    }

    /**
     * Read by setUpCardView, setCardViewConfig and the loading icon, so it should be set before
     * onViewCreated.
     */
    void setTopPaddingSize(int topPaddingSize) {
        mTopPaddingSize = topPaddingSize;
    }

    void setCategoryHeaderDisable(boolean flag) {
        mCategoryHeaderDisabled = flag;
    }

    /**
     * The dialog's tag is the one restoreSortOptionsDialog looks up. A tracker event is sent only
     * when the dialog is actually shown.
     */
    private void showSortOptionsDialog() {
        if (mCategoryInfo != null) {
            BrowserSortMenuInfo info = mCategoryInfo.getSortMenuInfo();
            SortDialogFragment.newInstance(info, mSortListener)
                    .show(getFragmentManager(), "SortDialogFragment");
            EasyTrackerWrapper tracker = EasyTrackerWrapper.getInstance();
            tracker.trackEvent(getString(R.string.category_option),
                    getString(R.string.sort_order), "", 0L);
        }
    }

    /**
     * A sort dialog restored by the fragment manager is found by tag and given this instance's
     * listener, so a choice made there reaches the current fragment.
     */
    private void restoreSortOptionsDialog() {
        SortDialogFragment dialogFragment = (SortDialogFragment) mActivity.getFragmentManager()
                .findFragmentByTag("SortDialogFragment");
        if (dialogFragment != null) {
            dialogFragment.setListener(mSortListener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mRootView must be set before setUpCardView, because setCardViewConfig does nothing while
        // it is null.
        mRootView = view;
        CardView cardView = (CardView) view.findViewById(R.id.card_view);
        mNoItemView = view.findViewById(R.id.no_videos);
        setUpCardView(mActivity, cardView, mTransitionManager);
        restoreSortOptionsDialog();
        // The size notifier listens on the window's root view and is created only when Config
        // enables it.
        if (Config.isEnableWindowSizeChangeNotifier()) {
            View rootView = view.getRootView();
            mWindowSizeChangeNotifier = new WindowSizeChangeNotifier(rootView, mOnWindowSizeChangeListener);
        }
        // This copy is the baseline for the first onConfigurationChanged diff.
        mConfiguration = new Configuration(getResources().getConfiguration());
        // Sets the first loading icon state; with no load finished yet, it is visible unless the
        // model already reports a header.
        setLoadingIconVisibility();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (mContextMenuHandler != null) {
            mContextMenuHandler.onCreateContextMenu(menu, v, menuInfo);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = false;
        // The framework offers a context item to every fragment until one handles it, so only the
        // visible fragment acts on it. The superclass is asked only when the handler did not
        // consume the item.
        if (getUserVisibleHint()) {
            if (mContextMenuHandler != null) {
                ret = mContextMenuHandler.onContextItemSelected(mActivity, item);
            }
            if (!ret) {
                ret = super.onContextItemSelected(item);
            }
        }
        return ret;
    }

    @Override
    public void onPause() {
        // The zoom level is stored only when the card view has more than one level to choose from.
        if (mCardView != null && mCardView.getLevelCount() > 1) {
            storeZoomLevel(mActivity, mCardView, mCategoryInfo);
        }
        if (mTransitionManager != null) {
            // Cancels any transition still in progress before the fragment pauses.
            mTransitionManager.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        UserSetting userSetting = UserSetting.getInstance(mActivity);
        // When network use is not accepted and this category needs it, a dialog is shown.
        // Dismissing it moves to the category list through the BrowserActivity's transition
        // manager, which also replaces mTransitionManager.
        if (!userSetting.isNetworkUsageAccepted() && mCategoryInfo.isNetworkUsage()) {
            NetworkUsageDeniedDialogFragment.show(mActivity, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (mActivity != null) {
                        mTransitionManager = ((BrowserActivity) mActivity).getBrowserTransitionManager();
                        Intent intent = new Intent("com.sonyericsson.video.action.SHOW_CATEGORIES",
                                BrowserUris.Default.getCategoriesUri());
                        mTransitionManager.start(mActivity, intent);
                    }
                }
            });
        }
        // Options items are handled again from here on.
        mFragmentTransactionAllowed = true;
        // Coming back with a loaded model that has items, the card view is asked to refresh them.
        if (mCardModel != null && mCardModel.isCategoryLoaded() && mCardView != null && mExistItems) {
            mCardView.requestUpdateItems();
        }
        // Reapplies the stored zoom level, which onPause may have just written.
        setZoomLevel(mActivity, mCardView, mCategoryInfo);
    }

    /**
     * Gets current vertical scroll position.
     *
     * @return Current vertical scroll position.
     */
    public int getCurrentScroll() {
        // Returns 0 when there is no card view.
        return mCardView != null ? mCardView.getScrollY() : 0;
    }

    /**
     * @param forceShowTitle true to always show title header.
     */
    public void setForceShowTitle(boolean forceShowTitle) {
        mForceShowTitle = forceShowTitle;
    }

    private void setUpCardView(Activity activity, CardView cardView, BrowserTransitionManager transitionManager) {
        // The transition manager is null when the activity lacks its accessor, and the fragment
        // cannot work without it.
        if (activity == null || cardView == null || transitionManager == null) {
            throw new IllegalArgumentException("Parameters should not be null");
        }
        mCardView = cardView;
        mCardView.setFocusable(false);
        BrowserCardCategoryInfo categoryInfo = mCategoryInfo;
        setCardViewConfig();
        boolean isWhiteTheme = isWhiteTheme();

        // This pool is the one createExecutorHolder calls sub; the header adapter runs its queries
        // on it.
        ExecutorService executorSub =
                ((VideoApplication) activity.getApplication()).getQueryExecutor(1);

        mCardPanelAdapter = new CustomCardPanelAdapter(activity, transitionManager, isListView(), mCardView);
        // Every updater sends download status to the panel adapter's item updater, and action
        // updates through mActionUpdateListener.
        for (DownloadStatusUpdater downloadStatusUpdater : mDownloadStatusUpdaterHolder) {
            downloadStatusUpdater.addDownloadStatusListener(mCardPanelAdapter.getUpdater());
            downloadStatusUpdater.setActionUpdateListener(mActionUpdateListener);
        }

        mContextMenuHandler = new BrowserCardItemContextMenuHandler(transitionManager,
                mCardPanelAdapter.getUpdater());
        mHeaderAdapter = new BrowserCategoryHeaderAdapter(activity, transitionManager, mLoaderManagerWrapper, executorSub, true);
        // With an external header image above the view, the category header banner is turned off.
        if (isExternalHeaderImage()) {
            mHeaderAdapter.setDisableHeaderBanner(true);
        }
        mTitleAdapter = new BrowserCategoryTitleAdapter(isListView());
        setActionBar();
        mCardView.setOnItemAttachStateChangeListener(mCardPanelAdapter.getUpdater());
        mCardView.setOnItemClickListener(mCardPanelAdapter);
        mCardView.setOnItemLongClickListener(new CardView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(CardView parent, View view, Object data) {
                // Returns false, so the long click is not consumed, once the panel adapter has
                // been destroyed.
                return (mCardPanelAdapter != null)
                        ? mCardPanelAdapter.showContextMenu(BrowserFragment.this, parent, view, (CardItem) data)
                        : false;
            }
        });
        // The zoom level is set before the adapter is attached, so the first layout uses it.
        setZoomLevel(activity, mCardView, mCategoryInfo);
        mCardView.setOnScrollChangedListener(mScrollChangedListener);
        // The model starts with no items known; mExistItems becomes true only when updateCardItem
        // sees categories.
        mExistItems = false;
        mCardModel = new BrowserCardModel(activity,
                categoryInfo,
                mCategoryLoadListener,
                mItemLoadListener,
                mLoaderManagerWrapper,
                createExecutorHolder(activity));
        mCardModel.setForceShowTitle(mForceShowTitle);
        mCardModelAdapter = new CardModelAdapter(mActivity, mCardView, mCardPanelAdapter, mHeaderAdapter,
                mTitleAdapter, new BrowserCategoryNoItemAdapter(mActivity, transitionManager, isWhiteTheme),
                isListView(), isWhiteTheme);
        mCardModelAdapter.setDisableSingleCategoryTitle(mCategoryHeaderDisabled);
        mCardModelAdapter.swapModel(mCardModel);
        mCardView.setAdapter(mCardModelAdapter);
        setUpNoItemScreen(categoryInfo);
        // Loading starts at once unless a drawer animation is running; in that case the drawer
        // callbacks call init when the drawer settles.
        if (mDrawerController == null || !mDrawerController.isDrawerAnimRunning()) {
            mCardModel.init();
        }
    }

    /**
     * Query executor 0 is used as main and executor 1 as sub; each new model gets its own holder
     * over these shared pools.
     */
    private ExecutorHolder createExecutorHolder(Activity activity) {
        ExecutorService executorSub =
                ((VideoApplication) activity.getApplication()).getQueryExecutor(1);
        ExecutorService executorMain =
                ((VideoApplication) activity.getApplication()).getQueryExecutor(0);
        return new ExecutorHolder(executorMain, executorSub);
    }

    private void setUpNoItemScreen(BrowserCardCategoryInfo categoryInfo) {
        // Only the top padding changes, to sit below the same inset as the cards.
        mNoItemView.setPadding(mNoItemView.getPaddingLeft(),
                mTopPaddingSize,
                mNoItemView.getPaddingRight(),
                mNoItemView.getPaddingBottom());

        boolean isWhiteTheme = isWhiteTheme();

        int textColor = isWhiteTheme
                ? ResourceUtils.getColor(mActivity, R.color.abc_primary_text_material_light)
                : ResourceUtils.getColor(mActivity, R.color.abc_primary_text_material_dark);
        int resId = categoryInfo.getNoItemTextResId();
        // Resource ids of -1 or below mean that nothing is set, so the layout's default text
        // stays.
        if (resId > -1) {
            TextView noItemTextView = (TextView) mNoItemView.findViewById(
                    R.id.no_videos_text);
            noItemTextView.setTextColor(textColor);
            noItemTextView.setText(resId);
        }
        String errorMessage = categoryInfo.getErrorMessage();
        TextView noItemDescView = (TextView) mNoItemView.findViewById(
                R.id.no_videos_sub_text);
        int color = isWhiteTheme
               ? ResourceUtils.getColor(mActivity, R.color.abc_secondary_text_material_light)
               : ResourceUtils.getColor(mActivity, R.color.abc_secondary_text_material_dark);
        noItemDescView.setTextColor(color);
        // An error message from the category info takes priority over the description resource.
        if (!TextUtils.isEmpty(errorMessage)) {
            noItemDescView.setText(errorMessage);
        } else {
            resId = categoryInfo.getNoItemDescResId();
            if (resId > -1) {
                noItemDescView.setText(resId);
            }
        }

        resId = categoryInfo.getNoItemButtonLabelResId();
        final Intent noItemButtonIntent = categoryInfo.getNoItemButtonIntent();
        // The button area is shown only when both a label and an intent exist. The click reads
        // mTransitionManager when it happens, so clicks after onDestroyView do nothing.
        if (resId > -1 && noItemButtonIntent != null) {
            LinearLayout buttonArea = (LinearLayout) mNoItemView
                    .findViewById(R.id.no_video_button_area);
            TextView text = (TextView) buttonArea.findViewById(R.id.no_video_button_text);
            text.setText(resId);
            buttonArea.setVisibility(View.VISIBLE);
            buttonArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mTransitionManager != null) {
                        mTransitionManager.start(mActivity, noItemButtonIntent);
                    }
                }
            });
        }

        // The loading text uses the same primary color as the no-item title.
        DelayedLoadingLinearLayout loading = (DelayedLoadingLinearLayout) mRootView.findViewById(R.id.loading_icon);
        loading.setTextColor(textColor);
    }

    /**
     * Returns null and logs when the activity does not implement the accessor.
     */
    private BrowserTransitionManager getBrowserTransitionManager(Activity activity) {
        BrowserTransitionManager ret = null;
        try {
            BrowserTransitionManagerAccessable accessor =
                    (BrowserTransitionManagerAccessable) activity;
            ret = accessor.getBrowserTransitionManager();
        } catch (ClassCastException e) {
            Logger.e("Activity does not implement BrowserTransitionManagerAccessable!");
        }
        return ret;
    }

    private boolean isBrowserOptionMenuMode() {
        OptionMenuInfoHolder holder = OptionMenuInfoHolderAccessable.Accessor.get(mActivity);
        // Returns false when the activity provides no holder.
        return holder == null ? false : holder.isBrowserOptionMenuMode();
    }

    /**
     * Grid mode only. A stored level below 0 means none is saved, so the default applies; a level
     * past the end is clamped to the last one. With 3 levels, a stored 5 gives setLevel(2).
     */
    private void setZoomLevel(Context context, CardView cardView, BrowserCardCategoryInfo info) {
        if (context != null
                && cardView != null && info != null
                && !isListView()) {
            UserSetting userSetting = UserSetting.getInstance(context);
            int level = userSetting.getBrowserGridZoomLevel(info.getUri());
            if (level < 0) {
                cardView.setLevel(getDefaultZoomLevel(context, info));
            } else if (level < cardView.getLevelCount()) {
                cardView.setLevel(level);
            } else {
                cardView.setLevel(cardView.getLevelCount() - 1);
            }
        }
    }

    private void storeZoomLevel(Context context, CardView cardView, BrowserCardCategoryInfo info) {
        if (context != null
                && cardView != null && info != null
                && !isListView()) {
            UserSetting userSetting = UserSetting.getInstance(context);
            // Written without blocking, keyed by the category URI, so each category keeps its own
            // zoom.
            userSetting.writeBrowserGridZoomLevelAsync(info.getUri(), cardView.getLevel());
        }
    }

    private int getDefaultZoomLevel(Context context, BrowserCardCategoryInfo info) {
        // The channel categories URI has its own default zoom; every other URI shares the general
        // one.
        return BrowserUris.Channel.getCategoriesUri().equals(info.getUri())
                ? context.getResources().getInteger(R.integer.browser_channel_default_zoom_level)
                : context.getResources().getInteger(R.integer.browser_default_zoom_level);
    }

    private VUServiceClient getVUServiceClient(Activity activity) {
        VUServiceClient ret = null;
        // Returns null when there is no activity or it does not implement the accessor.
        if (activity != null) {
            try {
                VUServiceClientAccessible accessor = (VUServiceClientAccessible) activity;
                ret = accessor.getVUServiceClient();
            } catch (ClassCastException e) {
                Logger.e("Can not access VUServiceClient");
            }
        }
        return ret;
    }

    private void updateCardItem() {
        // Visibility changes only once categories are loaded: the no-item screen shows for zero
        // categories and hides otherwise. The refresh request and the popup dismissal happen on
        // every call.
        if (mCardModel != null && mCardModel.isCategoryLoaded()) {
            if (mCardModel.getCategoryCount() > 0) {
                mNoItemView.setVisibility(View.GONE);
                mExistItems = true;
            } else {
                mNoItemView.setVisibility(View.VISIBLE);
                mExistItems = false;
            }
        }
        if (mCardView != null) {
            mCardView.requestUpdateItems();
        }

        if (mCardPanelAdapter != null) {
            mCardPanelAdapter.dismissPopup();
        }
    }

    private void updateCardCategory() {
        if (mCardView != null && mCardModel != null && mCardModelAdapter != null) {
            if (mTitleAdapter != null) {
                // The header title shows for category-list queries or when the model has a header.
                mTitleAdapter.setEnableHeaderTitle(mCategoryInfo.isCategoryListQuery()
                        || mCardModel.isCategoryHeaderExist());
            }
            // One or zero categories turns page mode on and more than one turns it off; snap
            // scrolling is disabled when the model has no header.
            mCardView.setPageMode(mCardModel.getCategoryCount() > 1 ? false : true);
            mCardView.setDisableSnapScroll(mCardModel.isCategoryHeaderExist() ? false : true);
            mCardModelAdapter.swapModel(mCardModel);
        }
    }

    private boolean isUpdateCardInfoType(byte type) {
        // For example, with flags 0b0101, type 0b0100 gives true and type 0b0010 gives false.
        return (mIsUpdateCardInfo & type) != 0;
    }

    private void setUpdateCardInfoType(byte type) {
        mIsUpdateCardInfo |= type;
    }

    @Override
    public void onDrawerOpened() {
        // Each drawer callback initializes a model whose init was deferred, and only once, because
        // isInitialized is checked first.
        if (mCardModel != null && !mCardModel.isInitialized()) {
            mCardModel.init();
        }
    }

    @Override
    public void onDrawerSliding(boolean slidingIsOpened, float slideOffset) {
        // While sliding, init runs only when slidingIsOpened is false.
        if (mCardModel != null && !mCardModel.isInitialized() && !slidingIsOpened) {
            mCardModel.init();
        }
    }

    @Override
    public void onDrawerClosed() {
        if (mCardModel != null && !mCardModel.isInitialized()) {
            mCardModel.init();
        }
    }

    /**
     * Scrolls to the category with the given id.
     */
    public void scrollToCategory(long categoryId) {
        // Linear search by id; the first matching category is scrolled to, and no match does
        // nothing.
        if (mCardModel == null || mCardView == null) {
            return;
        }
        for (int i = 0; i < mCardModel.getCategoryCount(); i++) {
            BrowserCardCategory category = (BrowserCardCategory) mCardModel.getCategory(i);
            if (category != null && category.getId() == categoryId) {
                mCardView.scrollToCategory(i);
                break;
            }
        }
    }

    private void setCardViewConfig() {
        // Needs the card view, activity and root view, so it does nothing before onViewCreated
        // sets mRootView.
        if (mCardView != null && mActivity != null && mRootView != null) {
            if (isListView()) {
                mCardView.setConfig(CustomCardViewConfig.createListConfig(mActivity));
            } else {
                mCardView.setConfig(CustomCardViewConfig.create(mActivity, false));
            }
            int statusBarHeight = WindowUtils.getStatusBarHeight(mActivity);
            int actionBarHeight = ActionBarWrapper.getActionBarHeight(mActivity);
            int paddingTop = mTopPaddingSize;
            int shadowTop = 0;
            // In list mode the content starts below the status and action bars: with an inset of
            // 0, a 24 px status bar and a 56 px action bar, the top padding is 80. In grid mode
            // the padding is the inset alone and the action bar height is drawn as a top shadow.
            if (isListView()) {
                paddingTop += statusBarHeight + actionBarHeight;
            } else {
                shadowTop = actionBarHeight;
            }
            mCardView.setTopShadow(shadowTop);
            mCardView.setPadding(mCardView.getPaddingLeft(),
                    paddingTop,
                    mCardView.getPaddingRight(),
                    mCardView.getPaddingBottom());
            if (isExternalHeaderImage()) {
                mCardView.setForceDrawTopEdgeScroll(true);
            }
            if (isWhiteTheme()) {
                // In the white theme the fragment's root view turns white and the dividers take
                // the divider color.
                getView().setBackgroundColor(Color.WHITE);
                mCardView.setDividerColor(ResourceUtils.getColor(mActivity, R.color.divider_color));
            }
            // Adds end and bottom padding so content is not hidden under the navigation bar.
            WindowUtils.adjustPaddingEndForNavibar(mRootView, mActivity);
            WindowUtils.adjustPaddingBottomForNavibar(mCardView, mActivity);
        }
    }

    private boolean isMoviesHome() {
        return false;
    }

    private boolean isExternalHeaderImage() {
        return mTopPaddingSize > 0;
    }


    /**
     * isMoviesHome returns false, so a category is shown as a list unless its info forces grid
     * view.
     */
    private boolean isListView() {
        boolean isGrid = isMoviesHome();
        if (mCategoryInfo != null) {
            if (mCategoryInfo.isForceGridView()) {
                isGrid = true;
            }
        }
        return !isGrid;
    }

    /**
     * The white theme is used exactly when the view is a list.
     */
    private boolean isWhiteTheme() {
        return isListView();
    }

    private void setLoadingIconVisibility() {
        if (mCardModel == null) {
            setLoadingIconVisibility(View.GONE);
        } else {
            // The icon shows only while the model has no header, no category has finished loading
            // its items and the no-item screen is not showing; without a model it is hidden.
            if (!mCardModel.isCategoryHeaderExist()
                    && mCardModel.getItemLoadedCategoryCount() <= 0
                    && (mNoItemView == null || !mNoItemView.isShown())) {
                setLoadingIconVisibility(View.VISIBLE);
            } else {
                setLoadingIconVisibility(View.GONE);
            }
        }
    }

    private void setLoadingIconVisibility(int visibility) {
        if (mRootView == null) {
            return;
        }

        View loading = mRootView.findViewById(R.id.loading_icon);
        if (loading == null) {
            return;
        }

        // The top inset is applied only when the icon is being shown.
        if (visibility == View.VISIBLE) {
            loading.setPadding(loading.getPaddingLeft(),
                    mTopPaddingSize,
                    loading.getPaddingRight(),
                    loading.getPaddingBottom());
        }
        loading.setVisibility(visibility);
    }

    private void setWindowBackgroundColor() {
        if (mActivity == null) {
            return;
        }
        // Colors the activity's fragment container: white in list mode, the landing background
        // color in grid mode.
        View view = mActivity.findViewById(R.id.browser_fragment_container);
        if (view == null) {
            return;
        }
        if (isWhiteTheme()) {
            view.setBackgroundResource(android.R.color.white);
        } else {
            view.setBackgroundResource(R.color.landing_background_color);
        }
    }

    private void setActionBar() {
        if (mActivity != null) {
            ActionBarWrapper actionBarWrapper = ActionBarWrapper.get(mActivity);
            if (actionBarWrapper != null) {
                actionBarWrapper.setTitle(getCategoryTitle());
                actionBarWrapper.setHomeAction(true, null);
                // With an external header image, the action bar's color flag is always false;
                // otherwise it is true only in list mode with browser menu mode.
                if (isExternalHeaderImage()) {
                    actionBarWrapper.setBackgroundColor(mActivity, false);
                } else {
                    boolean isEnableActionBarColor = isEnableActionBarColor();
                    actionBarWrapper.setBackgroundColor(mActivity, isEnableActionBarColor);
                }
                // Without a sync scrollable the action bar scroll is reset; with one, a settled
                // offset (0 or more) is replayed so the bar matches the cards after it is redrawn.
                if (mSyncScrollable == null) {
                    actionBarWrapper.resetScrollPosition();
                } else if (mCardView != null) {
                    if (mScrollY >= 0) {
                        mSyncScrollable.scroll(mScrollY, false);
                    }
                }
            }
        }
    }

    private String getCategoryTitle() {
        String ret = null;
        if (mCategoryInfo != null) {
            // A title resource id of -1 or below, or an empty string, falls back to the info's
            // plain title; without category info the result is null.
            int id = mCategoryInfo.getTitleResId();
            if (id > -1) {
                ret = getResources().getString(id);
            }
            if (TextUtils.isEmpty(ret)) {
                ret = mCategoryInfo.getTitle();
            }
        }
        return ret;
    }

    private boolean isEnableActionBarColor() {
        // True only in list mode while the activity is in browser menu mode.
        return isListView() && isBrowserOptionMenuMode();
    }
}
