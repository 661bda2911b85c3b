package com.sonyericsson.video.browser.adapter;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sonyericsson.video.browser.provider.BrowserColumns;
import com.sonyericsson.video.browser.provider.BrowserHeaderItem;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.loader.CustomCursorLoader;
import com.sonyericsson.video.loader.ObserverController;
import com.velnenor.cardview.compat.CardCategory;
import com.velnenor.cardview.item.CardItem;

import java.util.concurrent.ExecutorService;

/**
 * Provides a card category.
 */
public class BrowserCardCategory implements CardCategory {

    private final Context mContext;
    private final OnCardItemLoadListener mListener;
    private final LoaderManagerWrapper mLoaderManagerWrapper;
    private final ExecutorService mExecutor;
    private final ObserverController mController;
    private BrowserCardCategoryInfo mInfo;
    private Cursor mItemsCursor;
    private int mLoaderId;
    private boolean mIsLoadFinished;
    private boolean mForceShowTitle;
    private final LoaderManager.LoaderCallbacks<Cursor> mCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Query parameters are read from mInfo when the loader is created, so a restart picks
            // up info set later by setBrowserCardCategoryInfo.
            return new CustomCursorLoader(mContext, mInfo.getUri(),
                    mInfo.getProjection(), mInfo.getSelection(), mInfo.getSelectionArgs(),
                    mInfo.getSortOrder(), mExecutor, mController);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Both fields are set before the listener runs, so the listener sees the new item
            // count and isLoaded() true.
            mItemsCursor = data;
            mIsLoadFinished = true;
            mListener.onLoadFinished();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // After a reset the category reports zero items and not loaded until the next
            // onLoadFinished.
            mItemsCursor = null;
            mIsLoadFinished = false;
        }
    };

    /**
     * Constructor.
     *
     * @param info Category information.
     * @param context A context.
     */
    public BrowserCardCategory(BrowserCardCategoryInfo info, Context context) {
        if (info == null | context == null) {
            throw new IllegalArgumentException("Parameters should not be null");
        }
        mContext = context;
        mInfo = info;
        mListener = null;
        mLoaderManagerWrapper = null;
        mExecutor = null;
        mController = null;
        // -1 means no loader exists, so destroy() does nothing for this instance.
        mLoaderId = -1;
    }

    /**
     * Constructor.
     *
     * @param info Category information.
     * @param context A context.
     * @param listener A listener.
     * @param wrapper A LoaderManager wrapper.
     * @param executor A executor.
     */
    BrowserCardCategory(BrowserCardCategoryInfo info, Context context,
            OnCardItemLoadListener listener, LoaderManagerWrapper wrapper, ExecutorService executor) {
        if (info == null | context == null || listener == null || wrapper == null
                || executor == null) {
            throw new IllegalArgumentException("Parameters should not be null");
        }
        mContext = context;
        mInfo = info;
        mListener = listener;
        mLoaderManagerWrapper = wrapper;
        mExecutor = executor;
        mController = ObserverControllerFactory.newInstance(context, info.getUri());
        // mCallbacks is a field initializer and runs before this constructor body, so it is
        // non-null here. Loading starts as soon as the category is built.
        mLoaderId = mLoaderManagerWrapper.initLoader(null, mCallbacks);
    }

    /**
     * Destroys the loader.
     */
    void destroy() {
        if (mLoaderManagerWrapper != null && mLoaderId >= 0) {
            mLoaderManagerWrapper.destroyLoader(mLoaderId);
        }
    }

    ImageResource getImageRes() {
        return mInfo.getImageRes();
    }

    @Override
    public String getName() {
        return mInfo.getTitle();
    }

    @Override
    public int getItemCount() {
        return mItemsCursor != null ? mItemsCursor.getCount() : 0;
    }

    @Override
    public CardItem getItem(int position) {
        // Each call wraps the shared cursor at the given position. Returns null until the first
        // load finishes.
        return mItemsCursor != null ? new BrowserCardItem(mItemsCursor,
                mContext.getClassLoader(), position) : null;
    }

    @Override
    public View getHeaderView(Context context, boolean useTabletLayout) {
        return null;
    }

    /**
     * Returns the ID of this category.
     *
     * @return the ID.
     */
    public long getId() {
        return mInfo.getId();
    }

    /**
     * Sets to always show the header title.
     *
     * @param isForced True if should be shown.
     */
    public void setForceShowTitle(boolean isForced) {
        mForceShowTitle = isForced;
    }

    /**
     * Returns if the preview is shown in the header.
     *
     * @return True if a preview item view is shown.
     */
    boolean isShowPreviewInHeader() {
        return (BrowserHeaderItem.Preview.isContained(mInfo.getHeaderItemFlag()));
    }

    /**
     * Returns if the banner is shown in the header.
     *
     * @return True if a banner is shown.
     */
    boolean isShowBannerInHeader() {
        return (BrowserHeaderItem.Banner.isContained(mInfo.getHeaderItemFlag()));
    }

    /**
     * Returns if the background image is shown in Browser header view.
     *
     * @return True if a background image is shown.
     */
    boolean isShowBgImageInHeader() {
        return (BrowserHeaderItem.BgImage.isContained(mInfo.getHeaderItemFlag()));
    }

    /**
     * Returns if the preview title is shown in the header.
     *
     * @return True if the preview title is shown.
     */
    boolean isShowPreviewTitleInHeader() {
        return (BrowserHeaderItem.PreviewTitle.isContained(mInfo.getHeaderItemFlag()));
    }

    /**
     * Returns if this header view shows the title view.
     *
     * @return True if the title view is shown.
     */
    boolean shouldShowTitle() {
        // Parsed as (preview || banner || bgImage || forced) ? true : (isLoaded() ? count > 0 :
        // false). Without a header decoration or forcing, the title shows only once loading
        // finished with at least one item.
        return isShowPreviewInHeader() || isShowBannerInHeader() || isShowBgImageInHeader()
                || mForceShowTitle ? true : isLoaded() ? getItemCount() > 0 : false;
    }

    /**
     * Returns whether this header view should be removed from the view.
     *
     * @return True if this view should be hidden.
     */
    boolean shouldHide() {
        // A category with no items still stays visible if the cursor carries any extras, a header
        // decoration, or a forced title. Before the first load there is no cursor, so only
        // decorations or forcing keep it visible.
        return getItemCount() <= 0 && !hasCursorExtras() && !isShowPreviewInHeader()
                && !isShowBannerInHeader() && !isShowBgImageInHeader() && !mForceShowTitle;
    }

    /**
     * Returns whether this header view is load finished.
     *
     * @return True if this header view is load finished.
     */
    boolean isLoaded() {
        return mIsLoadFinished;
    }

    /**
     * Returns the text id of no item string.
     *
     * @return Returns the string id of no item in empty list.
     */
    int getNoItemTextResId() {
        // A value supplied in the cursor extras overrides the local resource. Any value of -1 or
        // below, including an absent key, falls back to mInfo.
        int noItemTextId = getCursorExtraInt("key_no_item_text");
        // No item text id is controlled by local resource
        if (noItemTextId <= -1) {
            noItemTextId = mInfo.getNoItemTextResId();
        }
        return noItemTextId;
    }

    /**
     * Returns the id of no item description String.
     *
     * @return id of no item description
     */
    int getNoItemDescResId() {
        int noItemDescId = getCursorExtraInt("key_no_item_desc");
        // No item desc id is controlled by local resource
        if (noItemDescId <= -1) {
            noItemDescId = mInfo.getNoItemDescResId();
        }
        return noItemDescId;
    }

    /**
     * Returns the id of no item Button String.
     *
     * @return id of no item button
     */
    int getNoItemButtonLabelResId() {
        return mInfo.getNoItemButtonLabelResId();
    }

    /**
     * Returns the error message for list.
     *
     * @return the error message
     */
    String getErrorMessage() {
        // A missing or empty message in the cursor extras falls back to the local message.
        String messageText = getCursorExtraString("key_dlna_error_message");
        if (TextUtils.isEmpty(messageText)) {
            // Error message is controlled by local resource
            messageText = mInfo.getErrorMessage();
        }
        return messageText;
    }

    /**
     * Returns the button label of this card category.
     *
     * @return the label text of button
     */
    String getShortcutButtonLabel() {
        return mInfo.getShortcutButtonLabel();
    }

    /**
     * Returns the button Intent of this card category.
     *
     * @return the Intent of button
     */
    Intent getShortcutButtonIntent() {
        return mInfo.getShortcutButtonIntent();
    }

    /**
     * Returns the Button Intent of empty view.
     *
     * @return the Button Intent of empty view.
     */
    Intent getNoItemButtonIntent() {
        return mInfo.getNoItemButtonIntent();
    }

    /**
     * Get the category header background image.
     *
     * @return category header background image resource
     */
    ImageResource getHeaderBgImage() {
        return mInfo.getHeaderBgImage();
    }

    /**
     * Return whether the header is allowed to overlap.
     *
     * @return True if header overlap is allowed.
     */
    @Override
    public boolean isAllowHeaderOverlap() {
        return mInfo.isAllowHeaderOverlap();
    }

    /**
     * Returns the type of header view.
     *
     * @return the type of header view
     */
    public BrowserColumns.Category.HeaderViewType getHeaderViewType() {
        return mInfo.getHeaderViewType();
    }

    /**
     * Returns the type of title view.
     *
     * @return the type of title view
     */
    public BrowserColumns.Category.TitleViewType getTitleViewType() {
        return mInfo.getTitleViewType();
    }

    void setBrowserCardCategoryInfo(BrowserCardCategoryInfo info) {
        if (info == null) {
            throw new IllegalArgumentException("info should not be null");
        }
        // Keep the old info for the comparison below. mInfo must be replaced before restartLoader,
        // because onCreateLoader reads the query from mInfo.
        BrowserCardCategoryInfo originInfo = mInfo;
        mInfo = info;

        // Restart only when a query input changes. Title, flags, images and button data are read
        // live from mInfo, so changing only those needs no reload. Needs the loader-enabled
        // constructor, since the public one leaves mLoaderManagerWrapper null.
        if (!mInfo.getUri().equals(originInfo.getUri())
                || !equalsTexts(mInfo.getProjection(), originInfo.getProjection())
                || !equalsText(mInfo.getSelection(), originInfo.getSelection())
                || !equalsTexts(mInfo.getSelectionArgs(), originInfo.getSelectionArgs())
                || !equalsText(mInfo.getSortOrder(), originInfo.getSortOrder())) {
            mLoaderManagerWrapper.restartLoader(mLoaderId, null, mCallbacks);
        }
    }

    /**
     * An empty Bundle counts as no extras.
     */
    private boolean hasCursorExtras() {
        Bundle extras = getCursorExtras();
        return extras != null && !extras.isEmpty();
    }

    private String getCursorExtraString(String key) {
        String ret = null;

        Bundle extras = getCursorExtras();
        if (extras != null) {
            ret = extras.getString(key);
        }

        return ret;
    }

    private Bundle getCursorExtras() {
        return mItemsCursor != null ? mItemsCursor.getExtras() : null;
    }

    private int getCursorExtraInt(String key) {
        // -1 is the "not supplied" value the callers test for. It is returned when there is no
        // cursor or the key is absent.
        int ret = -1;
        if (mItemsCursor != null) {
            Bundle extras = mItemsCursor.getExtras();
            ret = extras.getInt(key, ret);
        }
        return ret;
    }

    private static boolean equalsText(String a, String b) {
        // null and "" count as equal. For example, ("", null) gives true and ("a", null) gives
        // false.
        return TextUtils.isEmpty(a) ? TextUtils.isEmpty(b) : a.equals(b);
    }

    /**
     * A null array counts as length 0, so null equals an empty array. Elements are compared in
     * order with equalsText, so {null} equals {""} but {"a","b"} does not equal {"b","a"}.
     */
    private static boolean equalsTexts(String[] a, String[] b) {
        boolean isSame = false;
        int lengthA = a == null ? 0 : a.length;
        int lengthB = b == null ? 0 : b.length;
        if (lengthA == lengthB) {
            isSame = true;
            for (int i = 0; i < lengthA; i++) {
                if (!equalsText(a[i], b[i])) {
                    isSame = false;
                    break;
                }
            }
        }
        return isSame;
    }
}
