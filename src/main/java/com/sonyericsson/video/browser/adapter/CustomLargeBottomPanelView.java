package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Panel view implementation for large card DynamicView.
 *
 * Places the content type icon at the end of the panel, vertically centered,
 * lays out the title horizontally,
 * vertical spacing is always set
 */
class CustomLargeBottomPanelView extends CustomSidePanelView {

    /** Ratio of Action Icon size to item height */
    private static final float ACTION_ICON_SIZE_RATIO = 0.7f;

    /** Padding in DP for top, bottom padding */
    private static final float VERTICAL_PADDING_DP = 8.0f;

    /** Max line for Title textView */
    private static final int TITLE_MAX_LINE = 1;

    /** Size in DP for Content Type Icon. (Video icon) */
    private static final int CONTENT_TYPE_ICON_SIZE_IN_DP = 40;

    /** ContentType icon right margin */
    private static final int CONTENT_TYPE_ICON_RIGHT_PADDING_IN_DP = 8;

    /** vertical padding of the panel. */
    private final int mVerticalPaddingPx;

    CustomLargeBottomPanelView(Context context) {
        super(context, TITLE_MAX_LINE, TITLE_MAX_LINE);
        // Converts dp to px by truncating; 8 dp at density 2.625 gives 21 px.
        mVerticalPaddingPx = (int)(VERTICAL_PADDING_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected int verticalPadding(int itemHeight) {
        // Padding is fixed in dp and ignores the item height.
        return mVerticalPaddingPx;
    }

    @Override
    protected int textMargin(int itemHeight) {
        // Always has a spacing
        return verticalPadding(itemHeight) / 2;
    }

    @Override
    protected int totalTextHeight(int itemHeight, int textMargin) {
        return itemHeight - textMargin;
    }

    @Override
    protected int titleViewHeight(int totalTextHeight) {
        // The title gets about 7/12 of the text height and the subtext the other 5/12. For 120 px
        // that is 70 + 50.
        float titleHeightRatio = 0.5833333f;
        int titleHeight = (int)(titleHeightRatio * totalTextHeight + 0.5f);
        return titleHeight;
    }

    @Override
    protected int subTextViewHeight(int totalTextHeight) {
        float titleHeightRatio = 0.5833333f;
        int subHeight = (int)((1 - titleHeightRatio) * totalTextHeight + 0.5f);
        return subHeight;
    }

    @Override
    protected int getActionIconHeight(int itemHeight) {
        return (int)(itemHeight * ACTION_ICON_SIZE_RATIO);
    }

    @Override
    protected int contentTypeIconHeight(int itemHeight, int unUse1, int unUse2, int unUse3) {
        float density = getResources().getDisplayMetrics().density;
        return contentTypeIconHeightByDensity(density, itemHeight);
    }

    @Override
    protected void layoutContentTypeIcon(View contentTypeIcon, TextView title, int width,
            int height, int horizontalPadding, int verticalPadding, boolean isMirror,
            boolean isStartOfTitle) {
        float density = getResources().getDisplayMetrics().density;

        // Layout from right-end, vertical center
        int endMargin = (int)(CONTENT_TYPE_ICON_RIGHT_PADDING_IN_DP * density + 0.5f);
        // Centres the icon using the same clamped height that contentTypeIconHeight reports, so
        // measure and layout agree.
        int top = height / 2 - contentTypeIconHeightByDensity(density, height) / 2;
        PanelViewLayoutSetter.layoutContentTypeIconFromEnd(contentTypeIcon, width, height, endMargin, top,
                isMirror);
    }

    @Override
    protected void layoutSubText(TextView[] subTexts, View[] subContentTypeIcons, int y,
            int width, int horizontalPadding, int subContentTypeIconMargin, int subTextMargin,
            boolean isMirror) {
        // Horizontal layout for longTitle
        PanelViewLayoutSetter.layoutSubTextHorizontally(subTexts, subContentTypeIcons, y, width,
                horizontalPadding, subContentTypeIconMargin, subTextMargin, isMirror);
    }

    @Override
    protected boolean isContentTypeIconStartOfTitle() {
        return false;
    }

    @Override
    protected boolean isTitleLayoutHorizontally() {
        return true;
    }

    @Override
    protected int textSpacingCount() {
        // No spacing rows are reserved, since the title runs horizontally.
        return 0;
    }

    /**
     * Convert CONTENT_TYPE_ICON_SIZE_IN_DP to pixel.<p>
     * The result is limited to totalHeight minus the vertical paddings.
     * @param density display density.
     * @param totalHeight height of the panel.
     * @return converted pixel dimension.
     */
    private int contentTypeIconHeightByDensity(float density, int totalHeight) {
        // Caps the icon at the panel height minus both paddings. At density 3, 40 dp is 120 px,
        // but a 100 px panel with 24 px padding allows only 52.
        int maxHeight = totalHeight - verticalPadding(totalHeight) * 2;
        int iconHeight = (int)(CONTENT_TYPE_ICON_SIZE_IN_DP * density + 0.5f);
        return Math.min(iconHeight, maxHeight);
    }

}
