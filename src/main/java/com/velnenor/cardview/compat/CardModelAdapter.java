package com.velnenor.cardview.compat;

import android.content.Context;
import android.view.View;

import com.velnenor.cardview.CardAdapter;
import com.velnenor.cardview.CardView;
import com.velnenor.cardview.item.CardItem;
import com.velnenor.cardview.item.CardItemView;
import com.velnenor.cardview.item.CardItemViewCache;
import com.velnenor.cardview.item.CardPanelAdapter;
import com.velnenor.cardview.item.ItemSelectorDrawableCreator;
import com.velnenor.cardview.item.LargeCardItemView;

/**
 * This is an adapter to plug the old version CardModel to the new version
 * CardModel.
 */
public class CardModelAdapter extends CardAdapter {

    /**
     * Stays null until swapModel is called. Every accessor treats a null model as zero categories.
     */
    private CardModel mModel;

    private final CardView mCardView;

    private final CardPanelAdapter mItemPanelAdapter;

    private final CardCategoryHeaderAdapter mCategoryHeaderAdapter;

    private final CardCategoryHeaderTitleAdapter mCategoryHeaderTitleAdapter;

    private final CardCategoryNoItemAdapter mCategoryNoItemAdapter;

    private CardItemViewCache mItemViewCache;

    private final Context mContext;

    private final boolean mIsLargeSidePanel;

    private final boolean mIsListMode;

    private final boolean mIsWhiteTheme;

    private boolean mIsDisableSingleCategoryTitle;

    /**
     * Constructs an CardModelAdapter instance which replace the old CardModel
     * mechanism.
     *
     * @param context the context that the CardView will be created with.
     * @param cardView the CardView that use this adapter.
     * @param itemPanelAdapter an item panel adapter.
     * @param categoryHeaderAdapter a category header adapter to create category header view.
     * @param categoryHeaderTitleAdapter a category header title adapter to create category title view.
     * @param categoryNoItemAdapter a category NoItem adapter to create NoItem view.
     * @param isListMode if true the CardView is in List mode, otherwise is in Grid mode.
     * @param isWhiteTheme if true the CardView is in White Theme, otherwise is in Black Theme.
     */
    public CardModelAdapter(Context context, CardView cardView, CardPanelAdapter itemPanelAdapter,
            CardCategoryHeaderAdapter categoryHeaderAdapter, CardCategoryHeaderTitleAdapter categoryHeaderTitleAdapter,
            CardCategoryNoItemAdapter categoryNoItemAdapter, boolean isListMode, boolean isWhiteTheme) {

        // categoryNoItemAdapter may be null; footers are then never created.
        if (context == null || cardView == null || itemPanelAdapter == null
                || categoryHeaderAdapter == null || categoryHeaderTitleAdapter == null) {

            throw new IllegalArgumentException("Parameters should not be null.");
        }

        mContext = context;
        mCardView = cardView;
        mItemPanelAdapter = itemPanelAdapter;
        mCategoryHeaderAdapter = categoryHeaderAdapter;
        mCategoryHeaderTitleAdapter = categoryHeaderTitleAdapter;
        mCategoryNoItemAdapter = categoryNoItemAdapter;
        // The cache is sized by the panel adapter's view type count. It is shared by all item
        // views and rebuilt in invalidateViews.
        mItemViewCache = (CardItemViewCache)CardItemView.createCache(mItemPanelAdapter.getViewTypeCount());
        mIsLargeSidePanel = CustomCardViewConfig.isLargeItemPanelSide(mContext);
        mIsListMode = isListMode;
        mIsWhiteTheme = isWhiteTheme;
        ItemSelectorDrawableCreator.clearDrawable();
    }

    /** Swap the cards model. */
    public void swapModel(CardModel model) {
        mModel = model;
        // Notifies so the CardView queries counts and views again. Passing null empties the stack.
        notifyDataSetChanged();
    }

    @Override
    public int getCategoryCount() {
        return mModel == null ? 0 : mModel.getCategoryCount();
    }

    @Override
    public View getCategoryBackground(int position, Context context, boolean isWideMode) {
        // Categories never get a background view from this adapter.
        return null;
    }

    @Override
    public View getCategoryDecoration(int position, Context context, boolean isWideMode) {
        final CardCategory category = getCategory(position);
        return category != null ?
                mCategoryHeaderAdapter.getView(context, category, mCardView) : null;
    }

    @Override
    public View getHeaderView(int position, Context context) {
        //Only show heading text for multiple Categories
        if (mIsDisableSingleCategoryTitle && getCategoryCount() < 2) {
            return null;
        }
        final CardCategory category = getCategory(position);
        return category != null ?
                mCategoryHeaderTitleAdapter.getView(context, category, mCardView) : null;
    }

    @Override
    public View getFooterView(int position, Context context) {
        View view = null;
        CardCategory category = getCategory(position);
        // A footer appears only for a category with zero items and only when a no-item adapter was
        // supplied; otherwise it is null.
        if (category != null && mCategoryNoItemAdapter != null) {
            int itemCount = category.getItemCount();
            if (itemCount == 0) {
                view = mCategoryNoItemAdapter.getView(category, mCardView);
            }
        }
        return view;
    }

    @Override
    public int getItemCount(int position) {
        final CardCategory category = getCategory(position);
        return category!=null ? category.getItemCount() : 0;
    }

    @Override
    public CardItemView getItemView(int categoryPosition, int itemPosition, Context context) {
        final CardCategory category = getCategory(categoryPosition);
        final CardItemView cardItemView;
        if (category == null) {
            cardItemView = null;
        } else {
            final CardItem item = category.getItem(itemPosition);
            // A new item view is built on every call; only the shared cache is reused. It uses the
            // adapter's own context, not the passed one.
            cardItemView = new LargeCardItemView(mContext, mItemPanelAdapter, mItemViewCache,
                    mIsListMode, mIsWhiteTheme, mIsLargeSidePanel);
            cardItemView.setItem(item);
        }
        return cardItemView;
    }

    @Override
    public Object getItemData(View cardItemView) {
        // Views that are not CardItemViews yield null instead of throwing.
        return cardItemView instanceof CardItemView ?
                ((CardItemView)cardItemView).getItem() : null;
    }

    /**
     * Returns if the categories header should overlap
     * with the CardView header ('actionbar') when scrolling.
     */
    @Override
    public boolean isAllowHeaderOverlap(int index) {
        final CardCategory category = getCategory(index);

        // An index with no category never allows overlap.
        return category != null ? category.isAllowHeaderOverlap() : false;
    }

    /** Hides the category title when there is only a single category. */
    public void setDisableSingleCategoryTitle(boolean disableBlackTitle) {
        mIsDisableSingleCategoryTitle = disableBlackTitle;
    }

    private CardCategory getCategory(int index) {
        CardCategory category = null;
        // A null model, a negative index or an index past the count yields null, so the model only
        // ever sees indices in range.
        if (mModel != null && index >= 0 && index < mModel.getCategoryCount()) {
            category = mModel.getCategory(index);
        }
        return category;
    }

    public void invalidateViews() {
        // Replaces the cache so no cached item views carry over. The view type count is read
        // again.
        mItemViewCache = (CardItemViewCache)CardItemView.createCache(mItemPanelAdapter.getViewTypeCount());
        notifyDataSetChanged();
    }
}
