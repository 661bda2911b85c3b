/*
 * Static helpers that measure and place the sub-text rows, sub icons, title and content-type icon
 * of a card panel. measureSubText must run before layoutSubText or layoutSubTextHorizontally,
 * because both read measured sizes. Every placement goes through placeChild, which lays a child
 * out at its measured size. The isFlicked and isMirror flags flip positions to count from the
 * right edge. The setup methods set a text color, taken from Constants.TEXT_COLOR (index 0 for
 * titles, 1 for sub text) or passed in by the caller, plus locale text direction.
 */
package com.sonyericsson.video.browser.adapter;

import android.view.View;
import android.widget.TextView;

import com.sonyericsson.video.common.BindViewSetter;
import com.velnenor.cardview.Constants;
import com.velnenor.cardview.FontUtil;

/**
 * A utility class to setup sub-text, title-text, content-type-icon views layout parameters and measure/layout the data.
 */
final class PanelViewLayoutSetter {

    /**
     * subTexts[i] pairs with subIcons[i], so subIcons must be at least as long as subTexts. A row
     * whose text and icon are both GONE is not measured at all.
     */
    static void measureSubText(final TextView[] subTexts, final View[] subIcons, final int subRowWidth, final int subRowHeight) {
        if (subTexts == null || subIcons == null) {
            throw new IllegalArgumentException("Views should not be null.");
        }
        int subRowHeightSpec = View.MeasureSpec.makeMeasureSpec(subRowHeight, View.MeasureSpec.EXACTLY);

        for (int i = 0; i < subTexts.length; i++) {
            TextView text = subTexts[i];
            View icon = subIcons[i];

            if (text.getVisibility() != View.GONE || icon.getVisibility() != View.GONE) {
                // Setup font text size
                FontUtil.textSizeFromViewHeight(text,
                        subRowHeight);

                // Setup icon size
                int subIconHeight = subRowHeight;
                // The icon width is derived from the icon and the row height, which the icon also
                // uses as its exact height.
                int subIconWidth = BindViewSetter.getIconWidth(icon, subIconHeight);

                // Measure
                int subTextWidthSpec = View.MeasureSpec.makeMeasureSpec(subRowWidth
                        - subIconWidth, View.MeasureSpec.AT_MOST);
                // The text may use at most the row width left beside the icon: a row width of 300
                // with a 40-wide icon gives the text up to 260.
                text.measure(subTextWidthSpec, subRowHeightSpec);

                int subIconWidthSpecIcon = View.MeasureSpec.makeMeasureSpec(
                        subIconWidth,
                        View.MeasureSpec.EXACTLY);
                int subIconHeightSpecIcon = View.MeasureSpec.makeMeasureSpec(
                        subIconHeight,
                        View.MeasureSpec.EXACTLY);
                icon.measure(subIconWidthSpecIcon, subIconHeightSpecIcon);
            }
        }
    }

    /**
     * Rows are stacked downward from panelY. Left-aligned rows start at the padding; with
     * isFlicked they are right-aligned against panelWidth minus the padding.
     */
    static void layoutSubText(final TextView[] subTexts, final View[] subIcons, int panelY, final int panelWidth, final int panelHorizontalPadding, final int subIconMarginRight, final int subTextSpacing, final boolean isFlicked) {
        if (subTexts == null || subIcons == null) {
            throw new IllegalArgumentException("Views should not be null.");
        }
        for (int i = 0; i < subTexts.length; i++) {
            TextView text = subTexts[i];
            View icon = subIcons[i];

            int subTextDefaultX = isFlicked ? panelWidth - panelHorizontalPadding - text.getMeasuredWidth()
               : panelHorizontalPadding;
            int subIconDefaultX = isFlicked ? panelWidth - panelHorizontalPadding - icon.getMeasuredWidth()
               : panelHorizontalPadding;

            // A visible icon pushes the text away from it by the icon width plus the margin.
            // Unflicked, with padding 16, icon 24 and margin 8, the text starts at x = 48.
            subTextDefaultX = (icon.getVisibility() == View.VISIBLE)
               ? ( isFlicked ? subTextDefaultX - icon.getMeasuredWidth() - subIconMarginRight
                               : subTextDefaultX + icon.getMeasuredWidth() + subIconMarginRight )
               : subTextDefaultX;

            if (text.getVisibility() == View.VISIBLE) {
                placeChild(text, subTextDefaultX, panelY);
            }

            if (icon.getVisibility() == View.VISIBLE) {
              placeChild(icon, subIconDefaultX, panelY);
            }

            // The next row moves down by this text's measured height plus spacing, whether or not
            // the text is visible.
            panelY += text.getMeasuredHeight() + subTextSpacing;
        }
    }

    /**
     * Everything sits on the single line panelY: all non-GONE icons are placed first, then the
     * texts continue from where the icons ended.
     */
    static void layoutSubTextHorizontally(final TextView[] subTexts, final View[] subIcons, final int panelY, final int panelWidth, final int panelHorizontalPadding, final int separatorMargin, final int separatorWidth, final boolean isFlicked) {
        if (subTexts == null || subIcons == null) {
            throw new IllegalArgumentException("Views should not be null.");
        }

        // In flicked mode the cursor starts at the right edge and is moved left past each child
        // before placing it.
        int subIconDefaultX = isFlicked ? panelWidth - panelHorizontalPadding
               : panelHorizontalPadding;
        /*** Layout icon ***/
        for (int i = 0; i < subTexts.length; i++) {
            View icon = subIcons[i];

            if (icon.getVisibility() != View.GONE) {
                // Flicked, with width 400, padding 16, a 24-wide icon and margin 8: the icon goes
                // at 360 and the cursor moves on to 352. Unflicked, the icon is placed first and
                // the cursor then moves right by width plus margin.
                subIconDefaultX -= isFlicked ? icon.getMeasuredWidth() : 0;
                placeChild(icon, subIconDefaultX, panelY);
                subIconDefaultX += isFlicked ? -separatorMargin : icon.getMeasuredWidth() + separatorMargin;
            }
        }

        // Texts start at the cursor left by the last icon and are separated by separatorWidth
        // instead of separatorMargin.
        int subTextDefaultX = subIconDefaultX;
        /*** Layout text ***/
        for (int i = 0; i < subTexts.length; i++) {
            TextView text = subTexts[i];

            if (text.getVisibility() != View.GONE) {
                subTextDefaultX -= isFlicked ? text.getMeasuredWidth() : 0;
                placeChild(text, subTextDefaultX, panelY);
                subTextDefaultX += isFlicked ? -separatorWidth : text.getMeasuredWidth() + separatorWidth;
            }
        }
    }

    /**
     * Uses measured sizes, so the child must already be measured.
     */
    static void placeChild(final View child, final int x, final int y) {
        if (child == null) {
            throw new IllegalArgumentException("View should not be null.");
        }

        // Place child
        child.layout(x, y, x + child.getMeasuredWidth(),
                y + child.getMeasuredHeight());
    }

    static void setupTitleTextView(final TextView tv) {
        int textHighlightColor = Constants.TEXT_COLOR.get(0).intValue();

        setupTextView(tv, textHighlightColor);
    }

    static void setupTitleTextView(final TextView tv, final int textColor) {
        setupTextView(tv, textColor);
    }

    static void setupSubTextView(final TextView tv) {
        int textHighlightColor = Constants.TEXT_COLOR.get(1).intValue();

        setupTextView(tv, textHighlightColor);
    }

    static void setupSubTextView(final TextView tv, final int textColor) {
        setupTextView(tv, textColor);
    }

    /**
     * The icon goes on the left when exactly one of isMirror and isStartOfTitle is true, otherwise
     * on the right.
     */
    static void layoutContentTypeIcon(final View contentTypeIconView, final TextView titleTextView, final int panelWidth, final int panelHeight,
            final int paddingHorizontal, final int paddingVertical, final boolean isMirror, final boolean isStartOfTitle) {
        if (contentTypeIconView.getVisibility() == View.VISIBLE) {

            // Get content type icon position
            int typeIconX = ( !isStartOfTitle && isMirror ) || ( isStartOfTitle && !isMirror) ? paddingHorizontal
               : panelWidth - paddingHorizontal - contentTypeIconView.getMeasuredWidth();

            // Center the icon vertically on the title's capital letters
            int titleHeight = FontUtil.charHeight('A', titleTextView.getPaint());

            // Centers the icon on the middle of the capital letters: baseline 40, padding 10, cap
            // height 20 and icon height 16 give y = 40 + 10 - 10 - 8 = 32.
            int typeIconY = titleTextView.getBaseline() + paddingVertical - titleHeight / 2
                    - contentTypeIconView.getMeasuredHeight() / 2;

            placeChild(contentTypeIconView, typeIconX, typeIconY);
        }
    }

    /**
     * The icon is pinned at the top padding, on the right unless flicked, where it moves to the
     * left padding.
     */
    static void layoutContentTypeIconFromEnd(final View contentTypeIconView, final int panelWidth, final int panelHeight, final int paddingLeft, final int paddingVertical,
            final boolean isFlicked) {
        if (contentTypeIconView.getVisibility() == View.VISIBLE) {

            // Get content type icon position
            int typeIconX = !isFlicked ? panelWidth - paddingLeft - contentTypeIconView.getMeasuredWidth()
               : paddingLeft;
            int typeIconY = paddingVertical;

            placeChild(contentTypeIconView, typeIconX, typeIconY);
        }
    }

    /**
     * Throws on a null view; all four public setup variants end here.
     */
    private static void setupTextView(final TextView tv, final int textHighlightColor) {
        if (tv == null) {
            throw new IllegalArgumentException("View should not be null.");
        }

        // Set text color
        tv.setTextColor(textHighlightColor);
        tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
    }
}
