/*
 * Adapts the shared side panel layout for large cards: it passes GRAVITY_TOP to the base class,
 * reads popup button size and margins from large-card dimension resources, and sizes the content
 * type icon from the item height. That icon is then laid out by the common setter with extra
 * vertical padding.
 */
package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.video.R;

/**
 * Panel view implementation for large card DynamicView.
 */
class CustomLargeSidePanelView extends CustomSidePanelView {

    /**
     * Icon height as a share of the item height, e.g. 200 px gives (int)(200 * 0.186) = 37 px.
     */
    private static final float CONTENT_TYPE_ICON_SIZE_RATIO = 0.186f;

    /** Extra vertical padding for the content type icon */
    private static final int CONTENT_TYPE_ICON_SIZE_PADDING_IN_DP = 10;

    CustomLargeSidePanelView(Context context) {
        super(context, GRAVITY_TOP);
    }

    @Override
    protected int getPopupButtonIconHeight(int itemHeight) {
        int popupHeight = getResources().getDimensionPixelSize(R.dimen.large_card_item_popup_icon_height);
        // A zero dimension falls back to the base class height for this item height.
        if (popupHeight == 0) {
            popupHeight = super.getPopupButtonIconHeight(itemHeight);
        }
        return popupHeight;
    }

    @Override
    protected int getPopupButtonHorizontalMargin() {
        return getResources().getDimensionPixelSize(R.dimen.large_card_item_popup_icon_margin_horizontal);
    }

    @Override
    protected int getPopupButtonVerticalMargin() {
        return getResources().getDimensionPixelSize(R.dimen.large_card_item_popup_icon_margin_vertical);
    }

    /**
     * Only the item height is used; the other three arguments are ignored.
     */
    @Override
    protected int contentTypeIconHeight(int itemHeight, int unUse1, int unUse2, int unUse3) {
        return (int) (itemHeight * CONTENT_TYPE_ICON_SIZE_RATIO);
    }

    @Override
    protected void layoutContentTypeIcon(View contentTypeIcon, TextView title, int width,
            int height, int horizontalPadding, int verticalPadding, boolean isMirror,
            boolean isStartOfTitle) {
        float density = getResources().getDisplayMetrics().density;
        // Converts the dp padding to px with rounding, so density 2.0 gives 20 px, which is added
        // to the vertical padding passed to the common layout.
        int adjustPadding = (int)(CONTENT_TYPE_ICON_SIZE_PADDING_IN_DP * density + 0.5f);
        PanelViewLayoutSetter.layoutContentTypeIcon(contentTypeIcon, title, width, height, horizontalPadding,
                verticalPadding + adjustPadding, isMirror, isStartOfTitle);
    }
}
