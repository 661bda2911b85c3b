package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.BindViewSetter;
import com.velnenor.cardview.Constants;

/**
 * A custom button that consists of an icon, a title and a sub text placed
 * in one row.
 */
class CustomButtonView extends ViewGroup implements Constants {

    /** Padding as a ratio of the view height. */
    private static final float VERTICAL_PADDING_RATIO = 0.13f;

    private View mIcon;
    private TextView mTitle;
    private TextView mSubText;

    /**
     * Creates a custom button view with an icon, title and sub text.
     *
     * @param context the context
     */
    CustomButtonView(Context context) {
        super(context);
        mIcon = new View(context);
        addView(mIcon);

        mTitle = new TextView(context);
        mTitle.setSingleLine();
        // Title and sub text take the first and second colours from the inherited TEXT_COLOR list.
        mTitle.setTextColor(TEXT_COLOR.get(0));
        addView(mTitle);

        mSubText = new TextView(context);
        mSubText.setSingleLine();
        mSubText.setTextColor(TEXT_COLOR.get(1));
        addView(mSubText);

        setBackgroundResource(R.drawable.custom_button_selector);
    }

    /**
     * Attributes are ignored; the look is fixed by the single-argument constructor.
     */
    CustomButtonView(Context context, AttributeSet attrs) {
        this(context);
    }

    /**
     * Attributes and style are ignored as well.
     */
    CustomButtonView(Context context, AttributeSet attrs, int defStyle) {
        this(context);
    }

    /**
     * Returning false tells the framework the children don't overlap, so alpha can be applied
     * without an offscreen buffer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        // Optimization hint
        return false;
    }

    /**
     * Sets the icon for the button.
     *
     * @param resId icon resource identifier
     */
    void setIcon(int resId) {
        BindViewSetter.setIcon(mIcon, resId);
    }

    /**
     * Sets the title for the button.
     *
     * @param text title text
     */
    void setTitle(CharSequence text) {
        BindViewSetter.setText(mTitle, text);
    }

    /**
     * Sets the sub text for the button.
     *
     * @param text sub text
     */
    void setSubText(CharSequence text) {
        BindViewSetter.setText(mSubText, text);
    }

    /**
     * Horizontal padding equals vertical padding; both scale with the height only.
     */
    private int horizontalPadding(int height) {
        return verticalPadding(height);
    }

    private int verticalPadding(int height) {
        // This rounds to the nearest pixel; for example, height 50 gives 6.5 + 0.5, which is 7.
        return (int)(height * VERTICAL_PADDING_RATIO + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Both dimensions must be EXACTLY. A wrap_content or unspecified size throws, because
        // every size here is derived from the given height.
        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            // We don't support sizes determined by user content.
            throw new IllegalArgumentException("No support for dynamic view size");
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For example, 400x100 gives a padding of 13 and an inner area of 374x74.
        int innerWidth = width - horizontalPadding(height) * 2;
        int innerHeight = height - verticalPadding(height) * 2;

        // Icon height is at most the content height, its width at most the
        // content height less a padding
        int widthUsed = horizontalPadding(height);
        int rowIconHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
        // The icon width limit is the inner height less one padding; at height 100 that is 74 - 13
        // = 61.
        int rowIconWidthSpec = MeasureSpec.makeMeasureSpec(innerHeight - widthUsed,
                MeasureSpec.AT_MOST);
        mIcon.measure(rowIconWidthSpec, rowIconHeightSpec);

        // Title and sub text are at most the content height and the content
        // width less a padding. Text size is 3/4 of the content height.
        int rowTextHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
        int rowTextWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth - widthUsed,
                MeasureSpec.AT_MOST);
        // Text size is set before measuring so the measurement uses it; at inner height 74 it is
        // 55.5px.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, innerHeight * 0.75f);
        mTitle.measure(rowTextWidthSpec, rowTextHeightSpec);
        mSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, innerHeight * 0.75f);
        mSubText.measure(rowTextWidthSpec, rowTextHeightSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int x = horizontalPadding(height);
        int y = verticalPadding(height);
        // Gaps are two paddings wide. The icon starts three paddings from the left edge, which is
        // 39px at height 100.
        int innerPadding = horizontalPadding(height) * 2;

        // Place icon and title from the left, sub text aligned to the right
        x += innerPadding;
        placeChild(mIcon, x, y);
        x += mIcon.getMeasuredWidth() + innerPadding;
        placeChild(mTitle, x, y);
        // The sub text's right edge sits two paddings in from the right edge, regardless of the
        // title's width.
        placeChild(mSubText, width - innerPadding - mSubText.getMeasuredWidth(), y);
    }

    private void placeChild(View child, int left, int top) {
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }
}
