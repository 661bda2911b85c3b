/*
 * Supplies card categories to a card view in one of two ways: a single fixed category built
 * straight from the given info, or one category per row of a category-list query run through a
 * loader. init picks the way, and destroy tears down the loader and every category; until init
 * runs, the category list is empty and the getters report nothing. When the category cursor
 * arrives, existing categories whose ids reappear are reused with the new info, and the rest are
 * destroyed. The category listener is then told, and the item listener too when no category
 * exists. Getters hide categories that have finished loading and ask to be hidden.
 */
package com.sonyericsson.video.browser.adapter;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.sonyericsson.video.browser.provider.BrowserColumns;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.loader.CustomCursorLoader;
import com.velnenor.cardview.compat.CardCategory;
import com.velnenor.cardview.compat.CardModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This class has Loader for multiple categories. It creates and manages a
 * BrowserCardCategory for each category.
 */
public class BrowserCardModel implements CardModel {

    /**
     * Bundle keys carry the category query from createCategoriesAfterQuery to onCreateLoader, so
     * both sides must use the same keys.
     */
    private static final String KEY_URI = "uri";
    private static final String KEY_PROJECTION = "projection";
    private static final String KEY_SELECTION = "selection";
    private static final String KEY_SELECTION_ARGS = "selection_args";
    private static final String KEY_SORT_ORDER = "sort_order";

    /**
     * Holds categories in the row order of the last category cursor, or the one fixed category;
     * destroy and each new cursor result empty it first.
     */
    private final List<BrowserCardCategory> mCategories =
            new ArrayList<BrowserCardCategory>();
    private final Context mContext;
    private final OnCardCategoryLoadListener mCategoryLoadListener;
    private final OnCardItemLoadListener mItemLoadListener;
    /**
     * These callbacks serve only the category-list loader; each category is handed the loader
     * manager and the item executor for its own item loading.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> mCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {

        // Nothing is released here; categories stay until the next cursor result or destroy.
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // The list is rebuilt before notifying, so listeners reading counts see the new
            // categories.
            createCategoriesFromCursor(cursor);
            onCategoryLoaded();
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // When args is null, the loader is built with every query part null.
            Uri uri = null;
            String[] projection = null;
            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = null;
            if (args != null) {
                uri = args.getParcelable(KEY_URI);
                projection = args.getStringArray(KEY_PROJECTION);
                selection = args.getString(KEY_SELECTION, null);
                selectionArgs = args.getStringArray(KEY_SELECTION_ARGS);
                sortOrder = args.getString(KEY_SORT_ORDER, null);
            }
            // The category query runs on the category executor, while categories get the item
            // executor.
            return new CustomCursorLoader(mContext, uri, projection, selection,
                    selectionArgs, sortOrder, mExecutorHolder.getCategoryExecutor(), null);
        }
    };
    private final ExecutorHolder mExecutorHolder;
    private final BrowserCardCategoryInfo mInfo;
    private final LoaderManagerWrapper mLoaderManagerWrapper;

    /**
     * -1 means no category loader exists, either before init or on the fixed-category path;
     * destroy then skips destroyLoader.
     */
    private int mLoaderId = -1;
    private boolean mIsInit;
    private boolean mIsCategoryLoaded;
    /**
     * Read only when categories are created or refreshed, so a change reaches existing categories
     * only with the next cursor result or a new init.
     */
    private volatile boolean mForceShowTitle;

    /**
     * Constructor.
     *
     * @param context The Context.
     * @param info BrowserCardCategoryInfo
     * @param categoryLoadListener The observer to notify.
     * @param itemLoadListener The observer to notify.
     * @param loaderManagerWrapper The LoaderManager to access LoaderManager.
     * @param executorHolder The holder to access the executor.
     */
    public BrowserCardModel(Context context,
            BrowserCardCategoryInfo info,
            OnCardCategoryLoadListener categoryLoadListener,
            OnCardItemLoadListener itemLoadListener,
            LoaderManagerWrapper loaderManagerWrapper,
            ExecutorHolder executorHolder) {
        // All six arguments are required; any null fails at once instead of later inside a loader
        // callback.
        if (context == null
                || info == null
                || categoryLoadListener == null
                || itemLoadListener == null
                || loaderManagerWrapper == null
                || executorHolder == null) {
            throw new IllegalArgumentException("Parameters should not be null");
        }

        mContext = context;
        mCategoryLoadListener = categoryLoadListener;
        mItemLoadListener = itemLoadListener;
        mLoaderManagerWrapper = loaderManagerWrapper;
        mExecutorHolder = executorHolder;
        mInfo = info;
    }

    /**
     * Should be called when it starts to be used.
     */
    public void init() {
        // Repeated calls do nothing until destroy clears mIsInit.
        if (!mIsInit) {
            // The info decides whether it describes a query returning category rows or a single
            // category to show directly.
            if (mInfo.isCategoryListQuery()) {
                mLoaderId = createCategoriesAfterQuery(mInfo);
            } else {
                mLoaderId = createCategories(mInfo);
            }
            mIsInit = true;
        }
    }

    /**
     * Release resource.
     */
    public void destroy() {
        if (mIsInit) {
            // Only the query path owns a loader id to destroy.
            if (mLoaderId != -1) {
                mLoaderManagerWrapper.destroyLoader(mLoaderId);
            }
            for (BrowserCardCategory category : mCategories) {
                category.destroy();
            }
            // After clearing, a later init builds everything afresh.
            mCategories.clear();
            mIsInit = false;
        }
    }

    /**
     * Returns the initialized state.
     *
     * @return True when it's initialized.
     */
    public boolean isInitialized() {
        return mIsInit;
    }

    @Override
    public int getCategoryCount() {
        // The count is recomputed on each call, so it can shrink as categories finish loading and
        // turn out to be hidden.
        return getShowingCategories().size();
    }

    @Override
    public CardCategory getCategory(int index) {
        List<BrowserCardCategory> showingCategories = getShowingCategories();
        int size = showingCategories.size();
        // An index out of range yields null rather than throwing; with 2 showing categories, index
        // 2 or -1 returns null.
        return size > 0 && index >= 0 && index < size ? showingCategories.get(index) : null;
    }

    /**
     * Returns true if contains any item including category header.
     *
     * @return True if contains any item including category header.
     */
    public boolean hasItem() {
        // Only showing categories count, so a loaded hidden category with items does not make this
        // true.
        for (BrowserCardCategory category : getShowingCategories()) {
            if (category.getItemCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns all the categories except loaded ones that should be hidden.
     *
     * @return List of BrowserCardCategory.
     */
    private List<BrowserCardCategory> getShowingCategories() {
        List<BrowserCardCategory> categories = new ArrayList<BrowserCardCategory>();
        for (BrowserCardCategory category : mCategories) {
            // A category still loading is kept even if it would hide, and is dropped only once
            // loaded with shouldHide true; loaded and visible, or not yet loaded, both stay.
            if (!category.isLoaded() || !category.shouldHide()) {
                categories.add(category);
            }
        }
        return categories;
    }

    private int createCategoriesAfterQuery(BrowserCardCategoryInfo info) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_URI, info.getUri());
        args.putStringArray(KEY_PROJECTION, info.getProjection());
        args.putString(KEY_SELECTION, info.getSelection());
        args.putStringArray(KEY_SELECTION_ARGS, info.getSelectionArgs());
        args.putString(KEY_SORT_ORDER, info.getSortOrder());
        // The returned loader id is kept in mLoaderId so destroy can release it.
        return mLoaderManagerWrapper.initLoader(args, mCallbacks);
    }

    private int createCategories(BrowserCardCategoryInfo info) {
        // Builds the one category from the same info, without any category query.
        BrowserCardCategory category = new BrowserCardCategory(info, mContext, mItemLoadListener,
                mLoaderManagerWrapper, mExecutorHolder.getItemExecutor());
        category.setForceShowTitle(mForceShowTitle);
        mCategories.add(category);
        // This notifies listeners synchronously, before init has set mIsInit.
        onCategoryLoaded();
        return -1;
    }

    private void createCategoriesFromCursor(Cursor cursor) {
        // Old categories are set aside so ones whose id reappears can be reused with updated info
        // instead of being recreated.
        List<BrowserCardCategory> destroyCategoryList = new ArrayList<BrowserCardCategory>(
                mCategories);
        mCategories.clear();
        // A null or empty cursor leaves no categories and destroys every old one; onCategoryLoaded
        // then also signals the item listener.
        if (cursor != null && cursor.moveToFirst()) {
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                BrowserCardCategoryInfo info =
                        createBrowserCardCategoryInfoFromCursor(mContext, cursor);

                // With old ids [5, 7] and new rows [7, 9], 7 is reused, 9 is created and 5 is
                // destroyed; a reused entry is removed, so a second row with id 7 gets a new
                // category.
                int index = search(destroyCategoryList, info.getId());
                if (index >= 0) {
                    BrowserCardCategory removedCategory = destroyCategoryList.remove(index);
                    removedCategory.setBrowserCardCategoryInfo(info);
                    mCategories.add(removedCategory);
                } else {
                    BrowserCardCategory category = new BrowserCardCategory(info, mContext,
                            mItemLoadListener, mLoaderManagerWrapper,
                            mExecutorHolder.getItemExecutor());
                    mCategories.add(category);
                }
            }
        }
        // The current flag is applied to reused and new categories alike.
        for (BrowserCardCategory category : mCategories) {
            category.setForceShowTitle(mForceShowTitle);
        }
        // Only categories whose ids did not reappear remain here to be destroyed.
        for (BrowserCardCategory category : destroyCategoryList) {
            category.destroy();
        }
    }

    private static int search(List<BrowserCardCategory> categoryList, long id) {
        // Linear scan returning the first category with the id, or -1.
        for (int i = 0, size = categoryList.size(); i < size; i++) {
            if (categoryList.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Creates a BrowserCardCategoryInfo from the current row of the cursor.
     *
     * @param context Context
     * @param cursor The cursor.
     * @return The created BrowserCardCategoryInfo.
     */
    public static BrowserCardCategoryInfo createBrowserCardCategoryInfoFromCursor(Context context,
            Cursor cursor) {
        // A missing _id gives -1, which matches no category id of a real row.
        long id = CursorHelper.getLong(cursor, "_id", -1);
        String itemUri = CursorHelper.getString(cursor, "items_uri");
        BrowserCardCategoryInfo.Builder builder =
                new BrowserCardCategoryInfo.Builder(id, Uri.parse(itemUri));

        builder.setTitle(CursorHelper.getString(cursor, "title"));
        builder.setImageRes(ImageResource.createInstance(cursor, "icon"));

        // Each missing resource id defaults to -1.
        builder.setNoItemTextResId(
                CursorHelper.getInt(cursor, "no_item_text", -1));
        builder.setNoItemDescResId(
                CursorHelper.getInt(cursor, "no_item_description", -1));
        builder.setNoItemButtonLabelResId(
                CursorHelper.getInt(cursor, "no_item_button_label", -1));
        builder.setShortcutButtonLabel(
                CursorHelper.getString(cursor, "shortcut_button_label"));

        // Both button intents are rebuilt from blobs with the context class loader; when no holder
        // results, the intent stays unset.
        IntentHolder holder = IntentHolder.create(
                CursorHelper.getBlob(cursor, "shortcut_button_intent"),
                context.getClassLoader());
        if (holder != null) {
            builder.setShortcutButtonIntent(holder.getIntent());
        }
        holder = IntentHolder.create(
                CursorHelper.getBlob(cursor, "no_item_button_intent"),
                context.getClassLoader());
        if (holder != null) {
            builder.setNoItemButtonIntent(holder.getIntent());
        }
        // Defaults to 0 when the column is absent.
        long headerItemsFlag = CursorHelper.getLong(cursor,
                "header_items", 0);
        builder.setHeaderItemsFlag(headerItemsFlag);

        int overlap = CursorHelper.getInt(cursor, "allow_header_overlap", 0);
        // Any nonzero value allows overlap.
        builder.setAllowHeaderOverlap(overlap != 0);

        // The item query parts travel as extras of the stored intent; without it, projection,
        // selection, selection args and sort order stay unset.
        byte[] intentBlob = CursorHelper.getBlob(cursor, "intent");
        IntentHolder intentHolder = IntentHolder.create(intentBlob, context.getClassLoader());
        if (intentHolder != null) {
            Intent intent = intentHolder.getIntent();
            builder.setProjection(intent.getStringArrayExtra("key_projection"));
            builder.setSelection(intent.getStringExtra("key_selection"));
            builder.setSelectionArgs(intent.getStringArrayExtra("key_selection_args"));
            builder.setSortOrder(intent.getStringExtra("key_sort_order"));
        }

        ImageResource headerBgImage =
                ImageResource.createInstance(cursor, "header_bg_image");
        builder.setHeaderBgImage(headerBgImage);

        // A missing header view type falls back to the id of HORIZONTAL.
        int headerViewTypeId =
                CursorHelper.getInt(cursor, "header_view_type",
                        BrowserColumns.Category.HeaderViewType.HORIZONTAL.getId());
        BrowserColumns.Category.HeaderViewType headerViewType =
                BrowserColumns.Category.HeaderViewType.valueOf(headerViewTypeId);
        builder.setHeaderViewType(headerViewType);

        // A missing title view type falls back to id 0.
        int titleViewTypeId =
                CursorHelper.getInt(cursor, "title_view_type", 0);
        BrowserColumns.Category.TitleViewType titleViewType =
                BrowserColumns.Category.TitleViewType.valueOf(titleViewTypeId);
        builder.setTitleViewType(titleViewType);

        return builder.build();
    }

    /**
     * Returns true if preview is shown.
     *
     * @return True if preview is shown.
     */
    public boolean isShowPreviewInHeader() {
        // Unlike the count getters, this checks all categories, hidden ones included.
        if (mCategories.size() > 0) {
            for (BrowserCardCategory category : mCategories) {
                if (category.isShowPreviewInHeader()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if banner, preview or background image is shown.
     *
     * @return True if banner, preview or background image is shown.
     */
    public boolean isCategoryHeaderExist() {
        // Also checks every category, hidden ones included, for banner, preview or background
        // image.
        if (mCategories.size() > 0) {
            for (BrowserCardCategory category : mCategories) {
                if (category.isShowBannerInHeader() ||
                        category.isShowPreviewInHeader() ||
                        category.isShowBgImageInHeader()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return true if Category is loaded.
     *
     * @return True if Category is loaded.
     */
    public boolean isCategoryLoaded() {
        return mIsCategoryLoaded;
    }

    private void onCategoryLoaded() {
        // The listener runs before the flag is set, so a listener calling isCategoryLoaded during
        // the first notification sees false.
        mCategoryLoadListener.onLoadFinished();
        mIsCategoryLoaded = true;

        // With no categories there are no item queries to wait for.
        if (mCategories.size() == 0) {
            // No category was found. Skip loading item query.
            mItemLoadListener.onLoadFinished();
        }
    }

    /**
     * Returns the number of loaded category.
     *
     * @return the number of loaded category.
     */
    public int getItemLoadedCategoryCount() {
        int loaded = 0;
        // Counts showing categories that are loaded; a loaded category that hides is not counted.
        for (BrowserCardCategory category : getShowingCategories()) {
            if (category.isLoaded()) {
                loaded++;
            }
        }
        return loaded;
    }

    /**
     * Sets whether the titles of the categories are always shown.
     *
     * @param forceShowTitle true to always show the titles.
     */
    public void setForceShowTitle(boolean forceShowTitle) {
        // Existing categories are not updated here; the value applies when categories are next
        // created or refreshed.
        mForceShowTitle = forceShowTitle;
    }
}
