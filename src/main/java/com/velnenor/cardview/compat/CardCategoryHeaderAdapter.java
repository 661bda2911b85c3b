package com.velnenor.cardview.compat;

import android.content.Context;
import android.view.View;

import com.velnenor.cardview.CardView;

/**
 * CardCategoryHeaderAdapter is to create the layout for the whole category header.
 */
public abstract class CardCategoryHeaderAdapter {

    /**
     * Returns the view that represents the whole category header.
     * @param context the context that the view will be created with.
     * @param category cardCategory may be needed for the view.
     * @param cardView the CardView that use this adapter.
     * @return the view that represents the whole category header.
     */
    public View getView(Context context, CardCategory category, CardView cardView) {
        // All three arguments are required. Any null throws before the category is asked for a
        // header, so getHeaderView never receives a null context.
        if (context == null || category == null || cardView == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        // Wide mode is always false here, and cardView is only checked, never passed on.
        return category.getHeaderView(context, false);
    }
}
