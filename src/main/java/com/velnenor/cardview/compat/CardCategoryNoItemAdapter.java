package com.velnenor.cardview.compat;

import android.view.View;

import com.velnenor.cardview.CardView;

/**
 * CardCategoryNoItemAdapter is to create the layout that is shown
 * when a CardCategory has no item.
 */
public interface CardCategoryNoItemAdapter {

    /**
     * Returns the view that will be shown when a CardCategory has no item.
     * @param category the CardCategory.
     * @param cardView the CardView that use this adapter.
     * @return the view that will be shown when a CardCategory has no item.
     */
    View getView(CardCategory category, CardView cardView);

}
