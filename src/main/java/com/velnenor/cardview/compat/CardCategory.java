package com.velnenor.cardview.compat;

import android.content.Context;
import android.view.View;

import com.velnenor.cardview.item.CardItem;

/**
 * Represents a single 'Category' inside the card stack. The CardStack consists
 * of one (static stack) or potentially multiple (switchable stack) categories.
 * That is, there must be one category to represent the current virtual data
 * source.
 */
public interface CardCategory {

    /**
     * Each category has a name to identify it.
     * @return The name of this category.
     */
    public String getName();

    /**
     * Returns if the category header should overlap
     * with the CardView header ('actionbar') when scrolling.
     */
    public boolean isAllowHeaderOverlap();

    /**
     * Each card category needs to know how many items it contains.
     * @return The number of cards (items) in this category.
     */
    public int getItemCount();

    /**
     * Each category needs to have one header view. The view will be added
     * at the exact location in the hierarchy. No further changes will be
     * performed by the CardView itself.
     */
    public View getHeaderView(Context context, boolean isWideMode);

    /** Returns the data object for the item at the specified index. */
    public CardItem getItem(int index);
}
