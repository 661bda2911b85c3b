/*
 * Produces the header title row for a category card, either as a list subheader built in code or
 * as the base adapter's title view. getView returns null when titles are turned off through
 * setEnableHeaderTitle or when the category asks for no title. Otherwise it wraps the title in a
 * horizontal LinearLayout, and for the TITLE_WITH_ICON type it puts an icon in front of it. An
 * icon comes either from a resource id at a fixed square size or from a URI decoded through
 * ImageResourceHelper, with a decode size derived from the parent card's width. The enable flag is
 * mutable state that is read on each getView call.
 */
package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.provider.BrowserColumns;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.ImageResourceHelper;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.widget.RecycleCheckImageView;
import com.velnenor.cardview.CardView;
import com.velnenor.cardview.compat.CardCategory;
import com.velnenor.cardview.compat.CardCategoryHeaderTitleAdapter;

/**
 * Adapter of Category title of Cards for Video Browser Home tab.<br>
 */
public class BrowserCategoryTitleAdapter extends CardCategoryHeaderTitleAdapter {

    /**
     * Starts enabled; a change only affects views built by later getView calls.
     */
    private boolean mIsEnable = true;
    /**
     * Fixed at construction; decides for every call between the subheader built in code and the
     * superclass title.
     */
    private final boolean mIsListSubHeader;

    /**
     * Constructor
     *
     * @param isListSubHeader true if List Subheader, false if Home header.
     */
    public BrowserCategoryTitleAdapter(boolean isListSubHeader) {
        mIsListSubHeader = isListSubHeader;
    }

    /**
     * Enables title
     *
     * @param flag True if enable title, false otherwise.
     */
    public void setEnableHeaderTitle(boolean flag) {
        mIsEnable = flag;
    }

    /**
     * The adapter holds no views or listeners of its own, so there is nothing to release.
     */
    public void destroy() {
        // Do nothing.
    }

    @Override
    public View getView(Context context, CardCategory category, CardView parent) {
        View view = null;
        if (mIsEnable) {
            BrowserCardCategory browserCardCategory = (BrowserCardCategory)category;
            if (browserCardCategory.shouldShowTitle()) {
                TextView title;
                if (mIsListSubHeader) {
                    title = getListSubHeaderTitle(context, category);
                } else {
                    // Assumes the superclass returns a TextView.
                    title = (TextView)super.getView(context, category, parent);
                }
                ImageView icon = null;
                if (BrowserColumns.Category.TitleViewType.TITLE_WITH_ICON
                        .equals(browserCardCategory.getTitleViewType())) {
                    icon = getCategoryIcon(context, browserCardCategory.getImageRes(), parent);
                }
                // The title may be null, for example for an empty name in subheader mode;
                // addToLayout then skips it, so the bar can hold only an icon or nothing at all.
                view = addToLayout(context, title, icon);
            }
        }
        return view;
    }

    /**
     * Returns null for an empty category name. Otherwise it returns a bold TextView in the primary
     * colour, sized in sp from an integer resource, with equal left/right and equal top/bottom
     * margins.
     */
    private TextView getListSubHeaderTitle(Context context, CardCategory category) {
        TextView textView = null;
        if (!TextUtils.isEmpty(category.getName())) {
            textView = new TextView(context);
            textView.setText(category.getName());
            int color = ResourceUtils.getColor(context, R.color.material_primary);
            textView.setTextColor(color);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    context.getResources().getInteger(R.integer.list_sub_header_title_sp));

            int marginLeftRight = context.getResources()
                    .getDimensionPixelSize(R.dimen.list_sub_header_title_margin_left_right);
            int marginTopBottom = context.getResources()
                    .getDimensionPixelSize(R.dimen.list_sub_header_title_margin_top_bottom);
            // LinearLayout params are used so the margins take effect inside the horizontal bar
            // built by addToLayout.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(marginLeftRight, marginTopBottom, marginLeftRight, marginTopBottom);
            textView.setLayoutParams(lp);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return textView;
    }

    private View addToLayout(Context context, TextView title, ImageView categoryIcon) {
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        // With baseline alignment off and bottom gravity, the icon and title line up on their
        // bottom edges instead of on the text baseline.
        titleBar.setBaselineAligned(false);
        // Follows the locale direction, so the icon stays on the start side in right-to-left
        // languages.
        titleBar.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        titleBar.setGravity(Gravity.BOTTOM);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleBar.setLayoutParams(lp);
        // Order matters: the icon is added before the title so it appears at the start of the row.
        addViewToLayout(titleBar, categoryIcon);
        addViewToLayout(titleBar, title);
        return titleBar;
    }

    private void addViewToLayout(LinearLayout titleBar, View view) {
        if (view != null) {
            titleBar.addView(view);
        }
    }

    /**
     * Returns null when there is no image. A resource id other than -1 wins over a URI, and if
     * neither branch applies the view is returned without an image set.
     */
    private ImageView getCategoryIcon(Context context, ImageResource imageResource,
            CardView parent) {
        ImageView categoryIcon = null;
        if (imageResource == null || imageResource.isEmpty()) {
            return categoryIcon;
        }
        categoryIcon = new RecycleCheckImageView(context);
        Resources resources = context.getResources();
        int iconSize = resources.getDimensionPixelSize(R.dimen.browser_category_icon_height);
        if (imageResource.getResourceId() != -1) {
            categoryIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            categoryIcon.setAdjustViewBounds(true);
            categoryIcon.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
            categoryIcon.setImageResource(imageResource.getResourceId());
        } else if (!TextUtils.isEmpty(imageResource.getUri())) {
            int decodeWidth = iconSize;
            // The decode width comes from the parent's width less the horizontal padding on both
            // sides, for example 720 - 2*24 = 672. This only happens once the parent has been laid
            // out with a positive width; otherwise the icon size is used.
            if (parent != null && parent.getWidth() > 0) {
                int padding = resources.getDimensionPixelSize(
                        R.dimen.category_button_padding_horizontal);
                decodeWidth = parent.getWidth() - (padding * 2);
            }
            // The layout is sized with the unclamped icon size before iconSize is reused as the
            // decode size below.
            ImageResourceHelper.setImageViewLayout(categoryIcon, iconSize, imageResource);
            // The decode size is the larger of the icon size and the decode width, capped at 500.
            // For example, a 48 px icon with a 672 px decode width becomes 672 and then 500; with
            // no parent width it stays 48.
            if (iconSize < decodeWidth) {
                iconSize = decodeWidth;
            }
            if (iconSize > 500) {
                iconSize = 500; // Maximum decode size is 500px.
            }
            // Decodes to a square target, using the same size for width and height.
            ImageResourceHelper.setImageToView(
                    resources, categoryIcon, null, imageResource, iconSize, iconSize, true, false);
        }

        return categoryIcon;
    }
}
