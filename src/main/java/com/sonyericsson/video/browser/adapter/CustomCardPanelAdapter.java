/*
 * Adapts browser card items to a card grid or list by splitting each card into panels (image,
 * overlay, bottom, side, large side and free), each built and bound by its own internal adapter
 * chosen by the panel type index the card view passes to newView and bindView. One shared
 * BrowserCardItemUpdater is handed to every panel adapter, so the colours, update info and panel
 * refreshes they request all go through the same object. Item, action-button, thumbnail and popup
 * clicks all follow one rule: an intent or menu stored in the updater's update info for the item's
 * data wins over the one carried by the item itself, and launches go through the transition
 * manager. When the card view changes level, the image adapter swaps in larger bitmap sources for
 * the visible cards.
 */
package com.sonyericsson.video.browser.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.bitmapmanager.BitmapLoadOption;
import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.browser.BrowserTransitionManager;
import com.sonyericsson.video.browser.provider.BrowserColumns;
import com.sonyericsson.video.browser.provider.BrowserContextMenuInfo;
import com.sonyericsson.video.common.AccessibilityHelper;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.ImageResourceHelper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.PathUtils;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.vu.VUThumbnailLoader;
import com.sonyericsson.video.widget.ColorPicker;
import com.velnenor.cardview.CardView;
import com.velnenor.cardview.compat.CustomCardViewConfig;
import com.velnenor.cardview.item.CardImageView;
import com.velnenor.cardview.item.CardItem;
import com.velnenor.cardview.item.CardItemView;
import com.velnenor.cardview.item.CardPanelAdapter;
import com.velnenor.cardview.item.DrawableSource;

/**
 * Custom Card Panel adapter.
 *
 */
public class CustomCardPanelAdapter implements CardPanelAdapter, CardView.OnItemClickListener {

    /**
     * Capacity handed to both the bitmap colour cache and the resource colour cache when the
     * constructor builds them.
     */
    private static final int MAX_CACHE_COLOR = 300;

    /**
     * Panel type values double as indexes into mAdapters, so they must stay contiguous from 0 up
     * to NUM_PANEL_TYPE - 1; newView and bindView reject any type outside that range.
     */
    private static final int PANEL_TYPE_IMAGE = 0;
    private static final int PANEL_TYPE_OVERLAY = 1;
    private static final int PANEL_TYPE_BOTTOM = 2;
    private static final int PANEL_TYPE_SIDE = 3;
    private static final int PANEL_TYPE_LARGE_SIDE = 4;
    private static final int PANEL_TYPE_FREE = 5;
    private static final int NUM_PANEL_TYPE = 6;
    /**
     * Added to NUM_PANEL_TYPE in getViewTypeCount, so the card view is told 6 + 2 = 8 view types
     * although only six panel adapters exist.
     */
    private static final int NUM_PANEL_TYPE_EXTRA = 2;

    private final Activity mActivity;
    private final BrowserTransitionManager mTransitionManager;
    private final BrowserCardItemUpdater mItemUpdater;
    private final boolean mIsListMode;
    private final ResourceColorCache mResourceColorCache;

    private final BrowserPopupMenuController mBrowserPopupMenuController;

    /**
     * Indexed by panel type; filled once in the constructor and never replaced, so every panel
     * type has exactly one adapter for the adapter's lifetime.
     */
    private final InternalPanelAdapter[] mAdapters;

    private final BitmapColorCache mColorCache;

    /**
     * Per-panel contract: newView creates an empty panel view, bindView fills a view made by the
     * same adapter with one item's data, and may be called again on that view for another item.
     */
    private interface InternalPanelAdapter {
        View newView(int viewType, Context context, CardItem item);
        void bindView(int viewType, View view, CardItem item);
    }

    /**
     * Creates {@link CustomCardPanelAdapter} object.
     *
     * @param activity The activity.
     * @param transitionManager Browser transition manager.
     * @param isListMode The ListMode.
     * @param cardView The CardView
     */
    public CustomCardPanelAdapter(Activity activity, BrowserTransitionManager transitionManager,
            boolean isListMode, CardView cardView) {
        // All three are dereferenced while building the panel adapters (the image and free
        // adapters read the card view at once), so a null fails here instead of partway through
        // construction.
        if (activity == null || transitionManager == null || cardView == null) {
            throw new IllegalArgumentException("activity or intentHandler should not be null.");
        }
        mActivity = activity;
        mTransitionManager = transitionManager;
        // Created before any panel adapter because every one of them except the free adapter keeps
        // this same instance.
        mItemUpdater = new BrowserCardItemUpdater(mActivity, isListMode);
        mIsListMode = isListMode;
        mBrowserPopupMenuController = new BrowserPopupMenuController(activity,
                transitionManager);
        mAdapters = new InternalPanelAdapter[NUM_PANEL_TYPE];
        // ImagePanelAdapter is an inner class and reads mColorCache and mResourceColorCache
        // through the outer instance only when binding, so building it before those caches are
        // assigned below does not leave it holding nulls.
        mAdapters[PANEL_TYPE_IMAGE] = new ImagePanelAdapter(mActivity, mItemUpdater, cardView,
                mIsListMode);
        mAdapters[PANEL_TYPE_OVERLAY] = new OverlayPanelAdapter(mItemUpdater);
        mAdapters[PANEL_TYPE_BOTTOM] = new BottomPanelAdapter(mItemUpdater);
        // The side adapter registers the popup controller with the shared updater in its own
        // constructor.
        mAdapters[PANEL_TYPE_SIDE] = new SidePanelAdapter(mActivity,
                mTransitionManager, mItemUpdater, mBrowserPopupMenuController, mIsListMode);
        mAdapters[PANEL_TYPE_LARGE_SIDE] = new LargeBottomPanelAdapter(mActivity,
                mTransitionManager, mItemUpdater, mBrowserPopupMenuController);
        mAdapters[PANEL_TYPE_FREE] = new FreePanelAdapter(mActivity, cardView, mIsListMode);

        mColorCache = new BitmapColorCache(MAX_CACHE_COLOR);
        mResourceColorCache = new ResourceColorCache(MAX_CACHE_COLOR);
    }

    /**
     * Exposes the shared updater so callers can feed update info that the click handlers and image
     * binding consult.
     */
    public BrowserCardItemUpdater getUpdater() {
        return mItemUpdater;
    }

    /**
     * Refresh drawable cache.
     */
    public void refresh() {
        // Delegates to the shared updater, which every panel adapter that holds it uses.
        mItemUpdater.clearView();
    }

    /**
     * Destroy the adapter.
     */
    public void destroy() {
        // Only the updater is released; the panel adapters and caches are left as they are.
        mItemUpdater.destroy();
    }

    /**
     * Reload image drawables regardless whether cached or not.
     */
    public void reloadImageDrawables() {
        mItemUpdater.reloadImageDrawables();
    }

    /**
     * Close the BrowsePopupMenu containing Context Menu Item.
     */
    public void dismissPopup() {
        mBrowserPopupMenuController.dismiss();
    }

    /**
     * Dispatch to showing context menu view.
     *
     * @param fragment The Fragment to get context menu info.
     * @param parent The CardView that has item view.
     * @param itemView The item view to be handled for context menu showing.
     * @param item The target item of {@link CardItem} interface.
     * @return true if context menu is shown, false if not.
     */
    public boolean showContextMenu(Fragment fragment, CardView parent, View itemView,
            CardItem item) {
        // A null item casts without error; the check on the next line handles it.
        BrowserCardItem browserItem = (BrowserCardItem) item;
        boolean isContextMenuShown = false;
        if (browserItem != null && isContextMenuValid(browserItem)) {
            // Registering makes the fragment the view's context menu creator just for this call,
            // and unregistering right after stops an ordinary long press on the same view from
            // opening the menu later.
            fragment.registerForContextMenu(itemView);
            itemView.showContextMenu();
            fragment.unregisterForContextMenu(itemView);
            isContextMenuShown = true;
        }
        return isContextMenuShown;
    }

    @Override
    public View newView(final int panelType, final Context context, final CardItem item) {
        // Panel types outside 0..5 yield no view at all, for example a type of 6 or -1 returns
        // null.
        if (panelType >= 0 && panelType < mAdapters.length) {
            return mAdapters[panelType].newView(panelType, context, item);
        } else {
            return null;
        }
    }

    @Override
    public void bindView(final int panelType, final View view, final CardItem item) {
        // Mirrors newView: an unknown panel type is silently ignored, so the view keeps whatever
        // it showed before.
        if (panelType >= 0 && panelType < mAdapters.length) {
            mAdapters[panelType].bindView(panelType, view, item);
        }
    }

    @Override
    public int getViewTypeCount() {
        return NUM_PANEL_TYPE + NUM_PANEL_TYPE_EXTRA;
    }

    /**
     * For every other item the item's own view type is passed through unchanged.
     */
    @Override
    public int getItemViewType(final CardItem item) {
        // Free panel items are reported with a special view type.
        if (item.getItemViewType() == BrowserColumns.Item.ViewType.CENTER_TITLE_THUMBNAIL) {
            return -2;
        } else {
            return item.getItemViewType();
        }
    }

    @Override
    public float getImagePanelAspect(final CardItem item) {
        // Ratios chosen here line up with the default drawables picked in
        // getDefaultThumbnailResId, so the placeholder fits the panel shape.
        int itemViewType = item.getItemViewType();
        float aspect;
        // In grid mode every item is square (1.0); in list mode multi and square thumbnails are
        // square, NO_THUMBNAIL gets 0.0, and everything else gets 1.7777778, that is 16 divided by
        // 9.
        if (isNormalWidthRatio(itemViewType)) {
            aspect = 1.0f;
        } else if (isNoThumbnailWidthRatio(itemViewType)) {
            aspect = 0.0f;
        } else {
            aspect = 1.7777778f;
        }
        return aspect;
    }

    private boolean isNormalWidthRatio(final int itemViewType) {
        // True for every type when not in list mode, so grid cards are always treated as normal
        // width.
        return !mIsListMode
                || (itemViewType == BrowserColumns.Item.ViewType.MULTI_THUMBNAIL
                        || itemViewType == BrowserColumns.Item.ViewType.SQUARE_THUMBNAIL);
    }

    private boolean isNoThumbnailWidthRatio(final int itemViewType) {
        // Only list mode can have a thumbnail-less panel; in grid mode NO_THUMBNAIL falls under
        // the normal ratio instead.
        return mIsListMode && itemViewType == BrowserColumns.Item.ViewType.NO_THUMBNAIL;
    }

    @Override
    public void onItemClick(final CardView parent, final View view, final Object object) {
        // The cast happens before the null test, which is fine because casting null does not
        // throw.
        BrowserCardItem item = (BrowserCardItem) object;
        if (object != null) {
            // update here to use Intent in updateData callback.
            Intent intent = null;
            // The update info is looked up by the item's data string, so items with the same data
            // share one entry.
            BrowserCardItemUpdateInfo updateInfo = mItemUpdater.getUpdateInfo(item.getData());
            if (updateInfo != null && updateInfo.isValid("intent")) {
                intent = updateInfo.getIntent();
            } else {
                intent = item.getIntent();
            }
            // With no intent from either source the click does nothing, including no tracking.
            if (intent != null) {
                try {
                    mTransitionManager.start(mActivity, intent);
                } catch (ActivityNotFoundException e) {
                    Logger.e("Activity to be launched not found. " + e.getMessage());
                }
                // Tracking runs after the try block, so it still happens when the launch failed
                // with ActivityNotFoundException.
                EasyTrackerWrapper.getInstance().trackScreen(item.getTrackEvent());
                EasyTrackerWrapper.getInstance().trackEvent(item.getTrackEvent());
            }
        }
    }

    /**
     * A menu info with zero items counts as invalid, so neither the context menu nor the popup
     * button appears for it.
     */
    private static boolean isContextMenuValid(final BrowserCardItem item) {
        BrowserContextMenuInfo contextMenuInfo = item.getBrowserContextMenuInfo();
        return (contextMenuInfo != null
                && contextMenuInfo.getNumOfContextMenuItems() > 0);
    }

    /**class definition Panel Adapters
     *
     */
    private static class SidePanelAdapter implements InternalPanelAdapter {

        /**
         * Side panel adapter, also the base for the large bottom adapter; it binds titles, two
         * sub-text rows with icons, an optional action button and an optional popup menu button.
         */
        private final Activity mActivity;
        private final BrowserTransitionManager mTransitionManager;
        private final BrowserCardItemUpdater mItemUpdater;
        private final boolean mIsListMode;
        private final BrowserPopupMenuController mBrowserPopupMenuController;
        private final boolean mIsLargePanelSide;

        SidePanelAdapter(final Activity activity,
                final BrowserTransitionManager transitionManager,
                final BrowserCardItemUpdater itemUpdater, final BrowserPopupMenuController
                contextMenuController, final boolean isListMode) {
            mActivity = activity;
            mTransitionManager = transitionManager;
            mItemUpdater = itemUpdater;
            mIsListMode = isListMode;
            mBrowserPopupMenuController = contextMenuController;
            // Each construction re-registers the controller with the shared updater; the outer
            // class creates two instances (this one and the large bottom one) and both pass the
            // same controller.
            mItemUpdater.setBrowserPopupMenuController(contextMenuController);
            // Read once, so the grid side panel style is fixed for the adapter's lifetime.
            mIsLargePanelSide = CustomCardViewConfig.isLargeItemPanelSide(activity);
        }

        @Override
        public View newView(final int viewType, final Context context, final CardItem item) {
            ISidePanelCustomizable ret;
            // List mode takes precedence over the large side setting when choosing the panel view
            // class.
            if (mIsListMode) {
                ret = new CustomListSidePanelView(context);
            } else if (mIsLargePanelSide) {
                 ret = new CustomLargeSidePanelView(context);
            } else {
                ret = new CustomSidePanelView(context);
            }
            View view = (View) ret;
            // A fixed id lets other code locate the side panel inside a card view.
            view.setId(R.id.side_panel);
            return view;
        }

        @Override
        public void bindView(final int viewType, final View view, final CardItem item) {
            ISidePanelCustomizable sideView = (ISidePanelCustomizable) view;
            BrowserCardItem browserItem = (BrowserCardItem) item;
            sideView.setTitle(item.getTitle());
            sideView.setTitle2(item.getTitle2());
            // In list mode the ...ForList variants of the sub texts and icons are shown; otherwise
            // the regular ones, index 0 and 1 being the two rows.
            sideView.setSubText(0, mIsListMode ? item.getSubText1ForList() : item.getSubText1());
            sideView.setSubText(1, mIsListMode ? item.getSubText2ForList() : item.getSubText2());
            sideView.setSubIcon(0, mIsListMode ? browserItem.getSubTextIcon1ForList() : browserItem
                    .getSubTextIcon1());
            sideView.setSubIcon(1, mIsListMode ? browserItem.getSubTextIcon2ForList() : browserItem
                    .getSubTextIcon2());
            createActionButton(item, sideView);
            createPopupButton(item, sideView);
            // The content type icon goes on the side panel only when the view type does not show
            // it as an overlay; otherwise null is set, which clears an icon left from a previous
            // item.
            ImageResource contentTypeIcon = null;
            if (!BrowserColumns.Item.ViewType.isOverlayIconSupported(item.getItemViewType())) {
                contentTypeIcon = browserItem.getContentTypeIcon();
            }
            sideView.setContentTypeIcon(contentTypeIcon);
            // Colour is applied before the panel update so that the updater works on an already
            // coloured view.
            mItemUpdater.setColor(item.getData(), view);
            mItemUpdater.updateSidePanel(item.getData(), view);
        }

        /**
         * One listener is shared by all side panels; it finds the item from the view tag written
         * in createActionButton instead of capturing it.
         */
        private final View.OnClickListener mActionButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                BrowserCardItem item = (BrowserCardItem) view.getTag(R.id.tag_card_item);
                if (item != null) {
                    // update here to use Intent in updateData callback.
                    Intent intent = null;
                    BrowserCardItemUpdateInfo updateInfo = mItemUpdater.getUpdateInfo(item
                            .getData());
                    // The update info's button intent is used only when the info marks
                    // "button_intent" as valid; otherwise the item's own button intent is used.
                    if (updateInfo != null && updateInfo.isValid("button_intent")) {
                        intent = updateInfo.getButtonIntent();
                    } else {
                        intent = item.getButtonIntent();
                    }
                    if (intent != null) {
                        try {
                            mTransitionManager.start(mActivity, intent);
                        } catch (ActivityNotFoundException e) {
                            Logger.e("Activity to be launched not found. " + e.getMessage());
                        }
                    }
                }
            }
        };

        private void createActionButton(final CardItem item, final ISidePanelCustomizable
                sideView) {
            BrowserCardItem bci = (BrowserCardItem) item;
            // Tag and listener stay null when the item has no button icon, so a view rebound from
            // an item with a button stops launching that item's intent.
            CardItem actionItem = null;
            View.OnClickListener listener = null;
            ImageResource imageResource = bci.getButtonIcon();
            if (imageResource != null) {
                listener = mActionButtonClickListener;
                actionItem = item;
            }
            sideView.setButtonIcon(imageResource);
            // The panel may have no button view; then only the icon setter is called and nothing
            // is tagged.
            if (sideView.getButtonIcon() != null) {
                sideView.getButtonIcon().setTag(R.id.tag_card_item, actionItem);
                sideView.getButtonIcon().setOnClickListener(listener);
            }
        }

        /**
         * Shared like the action listener; it reads the item from the button tag and prefers the
         * update info's menu when "context_menu_info" is marked valid.
         */
        private final View.OnClickListener mPopUpMenuButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                BrowserCardItem browserItem = (BrowserCardItem) view.getTag(R.id.tag_card_item);
                if (browserItem != null) {
                    BrowserContextMenuInfo contextMenuInfo = null;
                    final BrowserCardItemUpdateInfo updateInfo = mItemUpdater
                            .getUpdateInfo(browserItem.getData());
                    if (updateInfo != null
                            && updateInfo.isValid("context_menu_info")) {
                        contextMenuInfo = updateInfo.getContextMenuInfo();
                    } else {
                        contextMenuInfo = browserItem.getBrowserContextMenuInfo();
                    }
                    if (contextMenuInfo != null) {
                        mBrowserPopupMenuController.showPopupMenu(view, contextMenuInfo);
                    }
                }
            }
        };

        private void createPopupButton(final CardItem item, final ISidePanelCustomizable sideView) {
            // The button is first reset to untagged, without listener and hidden, so a rebound
            // view only shows it if the new item has a non-empty context menu.
            if (sideView.getPopupButtonIcon() != null) {
                sideView.getPopupButtonIcon().setTag(R.id.tag_card_item, null);
                sideView.getPopupButtonIcon().setOnClickListener(null);
                sideView.getPopupButtonIcon().setVisibility(View.GONE);
                BrowserCardItem browserItem = (BrowserCardItem) item;
                if (isContextMenuValid(browserItem)) {
                    sideView.getPopupButtonIcon().setTag(R.id.tag_card_item, item);
                    sideView.getPopupButtonIcon().setOnClickListener(mPopUpMenuButtonClickListener);
                    sideView.getPopupButtonIcon().setVisibility(View.VISIBLE);
                    sideView.getPopupButtonIcon().setContentDescription(
                            AccessibilityHelper.getPopupButtonDescription(mActivity));
                }
            }
        }
    }

    /**
     * Image panel adapter; it is not static because it uses the outer activity, transition
     * manager, colour caches and width-ratio checks, and it listens for card view level changes to
     * upgrade bitmap sizes.
     */
    private class ImagePanelAdapter implements InternalPanelAdapter, CardView.OnLevelChangedListener {

        private final Context mContext;
        private final BitmapManager mBitmapManager;
        private final VUThumbnailLoader mVUThumbnailLoader;
        private final BrowserCardItemUpdater mItemUpdater;
        private final boolean mIsListMode;
        private final CardView mCardView;
        /**
         * One load option per card view level, indexed by level; normal options serve single
         * thumbnails and small ones the tiles of a multi-thumbnail panel.
         */
        private final BitmapLoadOption[] mNormalLoadOptions;
        private final BitmapLoadOption[] mSmallLoadOptions;

        ImagePanelAdapter(final Context context, final BrowserCardItemUpdater itemUpdater,
                final CardView cardView, final boolean isListMode) {
            mContext = context;
            mBitmapManager = BitmapManager.getInstance();
            mIsListMode = isListMode;
            mVUThumbnailLoader = new VUThumbnailLoader();
            mItemUpdater = itemUpdater;
            mCardView = cardView;
            // Registering here means level changes reach onLevelChanged as soon as this adapter
            // exists.
            mCardView.setOnLevelChangedListener(this);
            // Options are built for every level up front, so binding only indexes the arrays by
            // the current level.
            int length = cardView.getLevelCount();
            mNormalLoadOptions = new BitmapLoadOption[length];
            mSmallLoadOptions = new BitmapLoadOption[length];
            for (int i = 0; i < length; i++) {
                mNormalLoadOptions[i] = createLoadOption(
                        cardView, i, BitmapOptionSizeRetriever.Type.Normal, mIsListMode);
                mSmallLoadOptions[i] = createLoadOption(
                        cardView, i, BitmapOptionSizeRetriever.Type.Small, mIsListMode);
            }
        }

        private BitmapLoadOption createLoadOption(CardView cardView,
                int level, BitmapOptionSizeRetriever.Type type, boolean isListMode) {
            // The size depends on how many grid columns the level has, as computed by
            // BitmapOptionSizeRetriever.
            int columnCount = cardView.getGridColumnCount(level);
            int w = BitmapOptionSizeRetriever.get(mContext, type, columnCount,
                    isListMode);
            // Height equals width, so every load option asks for a square box.
            int h = w;
            return new BitmapLoadOption.Builder(w, h)
            .setBoxFit(false, true, false)
            .build();
        }

        @Override
        public View newView(final int viewType, final Context context, final CardItem item) {
            View v;
            // The view class follows the item's own view type, not the panel type argument, and
            // bindView switches on the same values so each view gets the cast it expects.
            switch (item.getItemViewType()) {
                case BrowserColumns.Item.ViewType.MULTI_THUMBNAIL:
                    v = new CustomImagePanelView(context);
                    break;
                case BrowserColumns.Item.ViewType.OVERLAY_CONTENT_TYPE:
                    v = new OverlayCardImageView(context, mIsListMode);
                    break;
                case BrowserColumns.Item.ViewType.NORMAL_THUMBNAIL_WITH_OVERLAY_PROGRESS_BAR:
                    v = new ProgressBarCardImageView(context,
                            ProgressBarCardImageView.ProgressBarPosition.OVERLAY);
                    break;
                case BrowserColumns.Item.ViewType.NORMAL_THUMBNAIL_WITH_BOTTOM_PROGRESS_BAR:
                    v = new ProgressBarCardImageView(context,
                            ProgressBarCardImageView.ProgressBarPosition.BOTTOM);
                    break;
                default:
                    v = new CardImageView(context);
                    break;
            }
            v.setId(R.id.image_panel);
            return v;
        }

        @Override
        public void bindView(final int viewType, final View view, final CardItem item) {
            BrowserCardItem bcItem = (BrowserCardItem) item;
            // Each case must match the view class newView created for the same view type, since
            // every bind helper casts the view to that class.
            switch (item.getItemViewType()) {
                case BrowserColumns.Item.ViewType.MULTI_THUMBNAIL:
                    bindMultiThumbnailView(view, bcItem);
                    break;
                case BrowserColumns.Item.ViewType.OVERLAY_CONTENT_TYPE:
                    bindOverlayContentTypeView(view, bcItem);
                    break;
                case BrowserColumns.Item.ViewType.NORMAL_THUMBNAIL_WITH_OVERLAY_PROGRESS_BAR:
                    // fall through
                case BrowserColumns.Item.ViewType.NORMAL_THUMBNAIL_WITH_BOTTOM_PROGRESS_BAR:
                    bindNormalThumbnailWithProgressBarView(view, bcItem);
                    break;
                default:
                    bindView(view, bcItem);
                    break;
            }
        }

        private void bindMultiThumbnailView(final View view, final BrowserCardItem bcItem) {
            int defaultResId = getDefaultThumbnailResId(bcItem.getItemViewType());
            CustomImagePanelView civ = (CustomImagePanelView) view;
            // Every tile is hidden first; only tiles whose path and MIME type are both non-empty
            // are shown again, so a rebound panel drops tiles the new item lacks.
            for (int i = 0; i < CustomImagePanelView.NUM_OF_IMAGE_VIEW; i++) {
                CardImageView iv = civ.getImageViewByIndex(i);
                iv.setVisibility(View.GONE);
                String path = bcItem.getThumbnailPathByIndex(i);
                String mimeType = bcItem.getThumbnailMimeTypeByIndex(i);
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(mimeType)) {
                    iv.setBackgroundResource(defaultResId);
                    int level = mCardView.getLevel();
                    // The small option for the current level is used, so tiles load at the size
                    // for the level in force when binding.
                    BitmapLoadOption option = mSmallLoadOptions[level];
                    BitmapManagerDrawableSource ds = new BitmapManagerDrawableSource(
                            BitmapManager.getInstance(),
                            option,
                            path, mimeType, mVUThumbnailLoader, mContext.getResources());
                    iv.setDrawableSource(ds);
                    iv.setVisibility(View.VISIBLE);
                }
            }
        }

        private void bindOverlayContentTypeView(final View view, final BrowserCardItem bcItem) {
            OverlayCardImageView iv = (OverlayCardImageView) view;
            ImageResource contentType = bcItem.getContentTypeIcon();
            iv.setOverlayResource(contentType);
            // After setting the overlay icon the common single-thumbnail binding runs as well.
            bindView(view, bcItem);
        }

        private void bindNormalThumbnailWithProgressBarView(final View view,
                final BrowserCardItem bcItem) {
            ProgressBarCardImageView progressBarView = (ProgressBarCardImageView) view;
            // Progress and overlay icon are set first, then the shared binding loads the
            // thumbnail.
            progressBarView.setProgress(bcItem.getProgress());
            ImageResource contentType = bcItem.getContentTypeIcon();
            progressBarView.setOverlayResource(contentType);
            bindView(view, bcItem);
        }

        private void bindView(final View view, final BrowserCardItem bcItem) {
            CardImageView iv = (CardImageView) view;
            // Scale type chooses the branch below: FIT_CENTER allows a thumbnail overlay, CENTER
            // uses a fixed background colour, any other type uses the item's colour.
            DrawableSource ds = getDrawableSource(bcItem);
            ImageView.ScaleType scaleType = getThumbnailScaleType(bcItem);
            iv.setScaleType(scaleType);
            int defaultResId = getDefaultThumbnailResId(bcItem.getItemViewType());
            // A value of -1 comes only from a NO_THUMBNAIL item in list mode, and then the image
            // view is hidden and nothing is loaded.
            if (defaultResId == -1) {
                iv.setVisibility(View.GONE);
            } else {
                iv.setBackgroundResource(defaultResId);
                if (ImageView.ScaleType.FIT_CENTER.equals(scaleType)) {
                    ImageResource overlayResource = bcItem.getThumbnailOverlay();
                    DrawableSource overlayDrawable = null;

                    BrowserCardItemUpdateInfo updateInfo = mItemUpdater.getUpdateInfo(
                            bcItem.getData());
                    // An overlay from the update info replaces the item's own overlay whenever it
                    // is non-null.
                    if (updateInfo != null && updateInfo.getThumbnailOverlay() != null) {
                        overlayResource = updateInfo.getThumbnailOverlay();
                    }

                    Drawable thumbnailBackground =
                            new ColorDrawable(getBackgroundColor(bcItem));
                    float scaleRate = 1.0f;
                    // Only a positive resource id produces an overlay drawable, but the scale rate
                    // is taken from the overlay resource either way.
                    if (overlayResource != null) {
                        if (overlayResource.getResourceId() > 0) {
                            overlayDrawable =
                                    new ResourceDrawableSource(overlayResource.getResourceId());
                        }
                        scaleRate = overlayResource.getScaleRate();
                    }
                    iv.setDrawableSource(ds, overlayDrawable, thumbnailBackground);
                    if (bcItem.getColorHolder() != null) {
                        iv.setImageBackgroundColor(getBackgroundColor(bcItem));
                    }

                    // Scaling is only applied when it differs from 1.0, for example a rate of 0.5
                    // is passed on while 1.0 leaves the view untouched.
                    if (scaleRate != 1.0f) {
                        iv.setScaleOverlay(scaleRate);
                    }
                } else if (ImageView.ScaleType.CENTER.equals(scaleType)) {
                    // thumbnail background
                    Drawable thumbnailBackground = new ColorDrawable(ResourceUtils.getColor(
                            mContext, R.color.default_image_background_color));
                    iv.setDrawableSource(ds, null, thumbnailBackground);
                } else {
                    Drawable thumbnailBackground =
                            new ColorDrawable(getBackgroundColor(bcItem));
                    iv.setDrawableSource(ds, null, thumbnailBackground);
                    if (bcItem.getColorHolder() != null) {
                        iv.setImageBackgroundColor(getBackgroundColor(bcItem));
                    }
                }

                // The click listener is built per bind and captures bcItem, so it always launches
                // for the item bound at that moment.
                if (bcItem.getThumbnailIntent() != null) {
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            Intent intent = null;
                            // update here to use Intent in updateData callback.
                            BrowserCardItemUpdateInfo updateInfo =
                                    mItemUpdater.getUpdateInfo(bcItem.getData());
                            // A "thumbnail_intent" marked valid in the update info overrides the
                            // item's thumbnail intent at click time, not at bind time.
                            if (updateInfo != null &&
                                    updateInfo.isValid("thumbnail_intent")) {
                                intent = updateInfo.getThumbnailIntent();
                            } else {
                                intent = bcItem.getThumbnailIntent();
                            }
                            if (intent != null) {
                                try {
                                    mTransitionManager.start(mActivity, intent);
                                } catch (ActivityNotFoundException e) {
                                    Logger.e("Activity to be launched not found. "
                                            + e.getMessage());
                                }
                            }
                        }
                    };
                    iv.setOverlayClickListener(onClickListener);
                }
            }
        }

        /**
         * Picks the thumbnail source: a positive resource id yields a resource source, a URI
         * yields a bitmap source, and no thumbnail at all falls back to the item's own data path.
         */
        private DrawableSource getDrawableSource(final BrowserCardItem item) {
            DrawableSource ds = null;
            ImageResource imageResource = item.getThumbnail();
            if (imageResource != null) {
                if (imageResource.getResourceId() > 0) {
                    // In grid mode, when the item has no colour yet, the resource source also gets
                    // the updater, the item's data and the shared resource colour cache.
                    if (mIsListMode || item.getColorHolder() != null) {
                        ds = new ResourceDrawableSource(imageResource.getResourceId());
                    } else {
                        ds = new ResourceDrawableSource(imageResource.getResourceId(),
                                mItemUpdater, item.getData(), mResourceColorCache);
                    }
                } else {
                    String mimeType = imageResource.getMimeType();
                    // An empty MIME type is replaced by "image/jpeg" so the bitmap path is still
                    // attempted.
                    if (TextUtils.isEmpty(mimeType)) {
                        mimeType = "image/jpeg";
                    }
                    ds = getBitmapDrawableSource(item, imageResource.getUri(), mimeType,
                            imageResource.getDefaultImageResourceId());
                }
            } else {
                ds = getBitmapDrawableSource(item, null, null, -1);
            }
            return ds;
        }

        /**
         * Returns null when no usable path and MIME type pair can be found, or when the item's own
         * file is DTCP-IP content.
         */
        private DrawableSource getBitmapDrawableSource(final BrowserCardItem item,
                final String path, final String mimeType, int defaultImageResourceId) {
            String imagePath = path;
            String imageMimeType = mimeType;
            BitmapManagerDrawableSource ds = null;
            // With no explicit path, the item's data is used as the image when PathUtils accepts
            // it, together with the item's MIME type rather than the one passed in.
            if (TextUtils.isEmpty(path) && PathUtils.isValidPath(item.getData())) {
                imageMimeType = item.getMimeType();
                if (VideoTypeChecker.isDtcpIpContent(imageMimeType)) {
                    return null;
                }
                imagePath = item.getData();
            }
            if (!TextUtils.isEmpty(imageMimeType) && !TextUtils.isEmpty(imagePath)) {
                int level = mCardView.getLevel();
                // The normal option for the current level is used; onLevelChanged later compares
                // its width against the next level's option.
                BitmapLoadOption option = mNormalLoadOptions[level];
                if (mIsListMode) {
                    ds = new BitmapManagerDrawableSource(
                            BitmapManager.getInstance(),
                            option,
                            imagePath, imageMimeType, mVUThumbnailLoader, mContext.getResources());
                } else {
                    // Grid mode also hands over the colour cache, updater and item data, plus a
                    // flag that is true only when the item has no colour holder yet.
                    ds = new BitmapManagerDrawableSource(
                            BitmapManager.getInstance(),
                            option,
                            imagePath, imageMimeType, mVUThumbnailLoader, mContext.getResources(),
                            mColorCache, mItemUpdater, item.getData(),
                            item.getColorHolder() == null, defaultImageResourceId);
                }
            }
            return ds;
        }

        /**
         * Follows the same three cases as getImagePanelAspect: square panels get the light icon in
         * list mode and the dark one in grid mode, list NO_THUMBNAIL gets -1, and the rest get the
         * 16:9 placeholder.
         */
        private int getDefaultThumbnailResId(final int itemViewType) {
            int defaultResId = -1;
            if (isNormalWidthRatio(itemViewType)) {
                if (mIsListMode) {
                    defaultResId = R.drawable.mv_mycollection_vu_default_image_light_theme_icn;
                } else {
                    defaultResId = R.drawable.mv_mycollection_vu_default_image_dark_theme_icn;
                }
            } else if (isNoThumbnailWidthRatio(itemViewType)) {
                defaultResId = -1;
            } else {
                defaultResId = R.drawable.default_image_16_9_icn;
            }
            return defaultResId;
        }

        private ImageView.ScaleType getThumbnailScaleType(final CardItem item) {
            ImageView.ScaleType ret = null;
            BrowserCardItem bci = (BrowserCardItem) item;
            if (mIsListMode) {
                ret = bci.getThumbnailScaleTypeForList();
            } else {
                ret = bci.getThumbnailScaleType();
            }
            // CENTER_CROP is used whenever the item gives no scale type for the current mode.
            if (ret == null) {
                ret = ImageView.ScaleType.CENTER_CROP;
            }
            return ret;
        }

        @Override
        public void onLevelChanged(final int level) {
            // Only views currently attached to the card view are revisited; views created later
            // are bound with the new level anyway.
            int count = mCardView.getChildCount();
            CardItemView view;
            CardImageView iv;
            DrawableSource lastDs;
            for (int i = 0; i < count; i++) {
                View child = mCardView.getChildAt(i);
                if (child instanceof CardItemView) {
                    view = (CardItemView) child;
                    iv = (CardImageView) view.findViewById(R.id.image_panel);
                    if (iv != null) {
                        lastDs = iv.getDrawableSource();
                        // Resource and other sources are skipped; only bitmap sources depend on
                        // the level's load size.
                        if (lastDs instanceof BitmapManagerDrawableSource) {
                            CardItem item = view.getItem();
                            replaceDrawableSource(iv, item, (BitmapManagerDrawableSource) lastDs);
                        }
                    }
                }
            }
        }

        private void replaceDrawableSource(final CardImageView iv, final CardItem item,
                final BitmapManagerDrawableSource lastDs) {
            BitmapLoadOption lastOption = lastDs.getBitmapLoadOption();
            // A fresh source is built with the current level, since getBitmapDrawableSource reads
            // mCardView.getLevel().
            DrawableSource ds = getDrawableSource((BrowserCardItem) item);
            if (ds != null) {
                BitmapLoadOption option = ((BitmapManagerDrawableSource) ds)
                        .getBitmapLoadOption();
                if (isNeedReplace(lastOption, option)) {
                    Drawable thumbnailBackground =
                            new ColorDrawable(getBackgroundColor(item));
                    iv.replaceDrawableSource(ds, thumbnailBackground);
                }
            }
        }

        private boolean isNeedReplace(final BitmapLoadOption src, final BitmapLoadOption dest) {
            // Replacing only when the new width is larger means a move from a 200 wide option to
            // 300 reloads, while 300 to 200 keeps the existing bitmap.
            return (src.getWidth() < dest.getWidth());
        }

        private int getBackgroundColor(final CardItem item) {
            // 0xFF000000 is opaque black in ARGB; it is used whenever the item has no colour
            // holder.
            int defaultColor = 0xFF000000;
            int extractedColor = defaultColor;
            BrowserCardItem bci = (BrowserCardItem) item;
            ColorPicker.ColorHolder colorHolder = bci.getColorHolder();
            if (colorHolder != null) {
                extractedColor = colorHolder.mDarkColor;
            }
            return extractedColor;
        }

    }

    /**
     * Bottom panel adapter: a title plus two sub-text rows with their icons, always the non-list
     * variants, coloured and refreshed through the shared updater.
     */
    private static class BottomPanelAdapter implements InternalPanelAdapter {

        private final BrowserCardItemUpdater mItemUpdater;

        BottomPanelAdapter(final BrowserCardItemUpdater itemUpdater) {
            mItemUpdater = itemUpdater;
        }

        @Override
        public View newView(final int viewType, final Context context, final CardItem item) {
            View view = new CustomOverlayPanelView(context, 2);
            view.setId(R.id.bottom_panel);
            return view;
        }

        @Override
        public void bindView(final int viewType, final View view, final CardItem item) {
            CustomOverlayPanelView overlayView = (CustomOverlayPanelView) view;
            BrowserCardItem browserItem = (BrowserCardItem) item;
            overlayView.setTitle(item.getTitle());
            overlayView.setSubText(0, item.getSubText1());
            overlayView.setSubText(1, item.getSubText2());
            overlayView.setSubIcon(0, browserItem.getSubTextIcon1());
            overlayView.setSubIcon(1, browserItem.getSubTextIcon2());
            ImageResource contentType = null;
            // As in the side panel, a null icon is set when the view type shows the icon as an
            // overlay, which clears any icon from an earlier item.
            if (!BrowserColumns.Item.ViewType.isOverlayIconSupported(item.getItemViewType())) {
                contentType = browserItem.getContentTypeIcon();
            }
            overlayView.setContentTypeIcon(contentType);
            mItemUpdater.setColor(item.getData(), overlayView);
            mItemUpdater.updateBottomPanel(item.getData(), overlayView);
        }

    }

    /**
     * Free panel adapter, the only one that does not use the shared updater; it shows two titles
     * and a thumbnail loaded at a fixed size.
     */
    private static class FreePanelAdapter implements InternalPanelAdapter {

        private final Activity mActivity;
        private final CardView mCardView;
        private final int mBitmapOptionSize;

        FreePanelAdapter(final Activity activity, final CardView cardView,
                boolean isListMode) {
            mActivity = activity;
            mCardView = cardView;
            // The bitmap size is computed once from the default level's column count, so level
            // changes do not resize free panel thumbnails.
            mBitmapOptionSize = BitmapOptionSizeRetriever.get(activity,
                    BitmapOptionSizeRetriever.Type.Small,
                    cardView.getGridColumnCount(cardView.getDefaultLevel()), isListMode);
        }

        @Override
        public View newView(final int viewType, final Context context, final CardItem item) {
            // The panel is given the card view's tile widths and heights when created.
            return new CustomFreePanelView(context, mCardView.getTileWidths(),
                    mCardView.getTileHeights());
        }

        @Override
        public void bindView(final int viewType, final View view, final CardItem item) {
            BrowserCardItem browserCardItem = (BrowserCardItem) item;
            CustomFreePanelView freePanelView = (CustomFreePanelView) view;
            freePanelView.setTitle(item.getTitle(), item.getTitle2());
            ImageResource imageResource = browserCardItem.getThumbnail();
            if (imageResource != null) {
                ImageResourceHelper.setImageToView(mActivity.getResources(),
                        freePanelView.getImageView(), null, imageResource,
                        mBitmapOptionSize, mBitmapOptionSize, false, true);
            }
        }

    }

    /**
     * Overlay panel adapter: title and content type icon only, with the sub row turned off.
     */
    private static class OverlayPanelAdapter implements InternalPanelAdapter {

        private final BrowserCardItemUpdater mItemUpdater;

        OverlayPanelAdapter(final BrowserCardItemUpdater itemUpdater) {
            mItemUpdater = itemUpdater;
        }

        @Override
        public View newView(final int viewType, final Context context, final CardItem item) {
            View view = new CustomOverlayPanelView(context, 1);
            view.setId(R.id.overlay_panel);
            return view;
        }

        @Override
        public void bindView(final int viewType, final View view, final CardItem item) {
            CustomOverlayPanelView overlayView = (CustomOverlayPanelView) view;
            overlayView.setTitle(item.getTitle());
            BrowserCardItem browserItem = (BrowserCardItem) item;
            ImageResource contentType = null;
            if (!BrowserColumns.Item.ViewType.isOverlayIconSupported(item.getItemViewType())) {
                contentType = browserItem.getContentTypeIcon();
            }
            overlayView.setContentTypeIcon(contentType);
            // Disabling the sub row is what separates this panel from the bottom panel, which uses
            // the same view class.
            overlayView.setEnableSubRow(false);
            mItemUpdater.setColor(item.getData(), overlayView);
            mItemUpdater.updateOverlayPanel(item.getData(), overlayView);
        }

    }

    /**
     * Reuses every side panel binding and click handler but supplies its own view; it is always
     * built with list mode off, so the regular, non-list texts and icons are bound.
     */
    private static class LargeBottomPanelAdapter extends SidePanelAdapter {

        LargeBottomPanelAdapter(Activity activity, BrowserTransitionManager transitionManager,
                BrowserCardItemUpdater itemUpdater, BrowserPopupMenuController contextMenuController) {
            super(activity, transitionManager, itemUpdater, contextMenuController, false);
        }

        @Override
        public View newView(int viewType, Context context, CardItem item) {
            // The large side setting of the parent is ignored here because newView is fully
            // replaced.
            View view = new CustomLargeBottomPanelView(context);
            view.setId(R.id.large_bottom_panel);
            return view;
        }
    }

}
