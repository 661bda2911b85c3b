package com.velnenor.cardview.compat;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.velnenor.cardview.CardView;
import com.velnenor.cardview.Constants;
import com.velnenor.cardview.FontUtil;

/**
 * CardCategoryHeaderTitleAdapter is to create the layout for the title of the category header.
 */
public abstract class CardCategoryHeaderTitleAdapter {

    /**
     * Returns the title view of the category header.
     * @param context the context that the view will be created with.
     * @param category cardCategory may be needed for the view.
     * @param cardView the CardView that use this adapter.
     * @return the view that represents the title of the category header.
     */
    public View getView(Context context, CardCategory category, CardView cardView) {
        if (context == null || category == null || cardView == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        return getDefaultView(context, category, cardView);
    }

    /**
     * Returns null when the category name is null or empty, so callers must accept a missing title
     * view.
     */
    static View getDefaultView(Context context, CardCategory category, CardView cardView) {
        TextView titleView;
        if (TextUtils.isEmpty(category.getName())) {
            titleView = null;
        } else {
            titleView = new TextView(context);
            FontUtil.applyTypefaceThin(titleView);
            titleView.setText(category.getName());
            // 33 is in scaled pixels, so the size follows the user's font scale setting.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.CATEGORY_NAME_TEXT_SIZE);
            // Fully opaque white in ARGB, fixed whatever theme the adapter was built with.
            titleView.setTextColor(Constants.CATEGORY_NAME_TEXT_COLOR);
        }

        return titleView;
    }
}
