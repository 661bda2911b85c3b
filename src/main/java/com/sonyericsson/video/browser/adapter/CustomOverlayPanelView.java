/*
 * Lays out an overlay panel whose children are all created in code: a background view, a single
 * line title, a given number of sub text rows with icons, and a content type icon. onMeasure
 * splits the height after padding into weighted rows, the title weighted 1.4 and each sub row 1.0,
 * derives the title text size from its row height, and sizes the content type icon from that text
 * size. onLayout then places the title, the sub rows beneath it and the icon, mirroring
 * horizontally for right-to-left layouts. The background view can be shown at once, faded in, or
 * hidden.
 */
package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.video.common.BindViewSetter;
import com.sonyericsson.video.common.ImageResource;
import com.velnenor.cardview.Constants;
import com.velnenor.cardview.FontUtil;
import com.velnenor.cardview.item.FastTextView;

/**
 * Overlay panel showing a title, optional sub text rows with icons and a content type icon,
 * laid out with vertical padding, over a background that can fade in.
 */
/* package */ class CustomOverlayPanelView
        extends ViewGroup
        implements Constants {

    private static final float SUB_TEXT_HEIGHT_WEIGHT = 1.0f;
    private static final float TITLE_TEXT_HEIGHT_WEIGHT = 1.4f;
    private static final float VERTICAL_PADDING_RATIO = 0.08f;
    private static final int DEFAULT_SUB_TEXT_NUM = 1;
    private static final float CONTENT_TYPE_ICON_RATIO = 1.2f;
    /** Fade animation duration in milliseconds. */
    private static final long FADE_DURATION_MS = 650;

    /**
     * Handed to the URI based icon bind in setContentTypeIcon, with its flag set only while that
     * call runs.
     */
    private final OnIconSetListenerImpl mIconSetListener = new OnIconSetListenerImpl(this);
    private final TextView mTitle;
    private final TextView[] mSubTexts;
    private final View[] mSubIcons;
    private View mContentTypeIcon;
    /**
     * Sum of the row weights, fixed at construction because the number of sub rows cannot change
     * afterwards.
     */
    private final float mTotalHeightWeight;
    /**
     * Only read during measure and layout; changing it does not request a new layout by itself.
     */
    private boolean mIsSubRowEnable;
    private final View mBackground;

    CustomOverlayPanelView(Context context) {
        // The XML constructors ignore attrs and defStyle and build a panel with one sub row.
        this(context, DEFAULT_SUB_TEXT_NUM);
    }

    CustomOverlayPanelView(Context context, AttributeSet attrs) {
        this(context, DEFAULT_SUB_TEXT_NUM);
    }

    CustomOverlayPanelView(Context context, AttributeSet attrs, int defStyle) {
        this(context, DEFAULT_SUB_TEXT_NUM);
    }

    CustomOverlayPanelView(Context context, int subTextNum) {
        super(context);
        // The background is added first, so it is drawn below every other child.
        mBackground = new View(context);
        addView(mBackground);

        mTitle = new FastTextView(context);
        mTitle.setSingleLine();
        PanelViewLayoutSetter.setupTitleTextView(mTitle);
        addView(mTitle);

        // The sub text and icon arrays share one length; every row starts GONE until it is given
        // content.
        mSubTexts = new TextView[subTextNum];
        mSubIcons = new View[subTextNum];
        for (int i = 0; i < mSubTexts.length; i++) {
            TextView tv = new FastTextView(context);
            tv.setSingleLine();
            PanelViewLayoutSetter.setupSubTextView(tv);
            addView(tv);
            mSubTexts[i] = tv;
            mSubTexts[i].setVisibility(View.GONE);

            View v = new View(context);
            addView(v);
            mSubIcons[i] = v;
            mSubIcons[i].setVisibility(View.GONE);
        }

        mContentTypeIcon = createView(context);
        addView(mContentTypeIcon);

        // Example: one sub row gives 1.4 + 1.0 = 2.4.
        mTotalHeightWeight = calcTotalWeight();
        mIsSubRowEnable = true;
    }

    /**
     * Children do not overlap in a way that needs an offscreen buffer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    void setTitle(CharSequence charSequence) {
        BindViewSetter.setText(mTitle, charSequence);
    }

    void setEnableSubRow(boolean enable) {
        mIsSubRowEnable = enable;
    }

    void setSubText(int row, CharSequence charSequence) {
        // There is no range check; row must be between 0 and the sub text count minus one, or the
        // array access throws.
        BindViewSetter.setText(mSubTexts[row], charSequence);
    }

    void setSubIcon(int row, ImageResource imageResource) {
        if (imageResource != null) {
            BindViewSetter.setIcon(mSubIcons[row], imageResource.getResourceId());
        } else {
            BindViewSetter.setIcon(mSubIcons[row], -1);
        }
    }

    void setContentTypeIcon(ImageResource imageResource) {
        // The tag is cleared before every bind, whichever branch follows.
        mContentTypeIcon.setTag(null);
        if (imageResource != null) {
            if (!TextUtils.isEmpty(imageResource.getUri())) {
                mIconSetListener.setIconSetting(true);
                BindViewSetter.setIcon(getContext(), mContentTypeIcon,
                        Uri.parse(imageResource.getUri()),
                        imageResource.getMimeType(),
                        imageResource.getImageWidth(),
                        imageResource.getImageHeight(),
                        mIconSetListener);
                mIconSetListener.setIconSetting(false);
            } else {
                BindViewSetter.setIcon(mContentTypeIcon, imageResource.getResourceId());
            }
        } else {
            BindViewSetter.setIcon(mContentTypeIcon, -1);
        }
    }

    private int verticalPadding(int height) {
        // Rounds 8% of the height to the nearest pixel, e.g. 200px gives 16px.
        return (int) (height * VERTICAL_PADDING_RATIO + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Both dimensions must be EXACTLY; any other mode throws instead of measuring.
        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalArgumentException("No support for dynamic view size");
        }

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        final int tableVerticalPadding = verticalPadding(height);
        final int tableHorizontalPadding = tableVerticalPadding;
        final int textSpacingCount = 2; // (top & bottom edge padding) = 2 paddings
        final int availableWidth = width - tableHorizontalPadding * 2;
        // Subtracts the top and bottom padding plus one padding per gap between sub rows. Example:
        // height 200 and one sub row give 200 - (2 + 0) * 16 = 168.
        final int availableHeight = height - (textSpacingCount + textSpacingCount())
                * tableVerticalPadding;

        int rowHeight;
        if (mIsSubRowEnable) {
            // The title row takes its weighted share, e.g. 168 * 1.4 / 2.4 = 98; with sub rows
            // disabled it takes all 168px.
            rowHeight = (int) (availableHeight * TITLE_TEXT_HEIGHT_WEIGHT
                    / mTotalHeightWeight + 0.5f);
        } else {
            rowHeight = availableHeight;
        }
        // The title's text size is derived from the row height, then read back below to size the
        // content type icon.
        FontUtil.textSizeFromViewHeight(mTitle, rowHeight);

        final float textSize = mTitle.getTextSize();

        final int contentIconHeight = (int) ((textSize * CONTENT_TYPE_ICON_RATIO));
        final int contentIconWidth = BindViewSetter.getIconWidth(mContentTypeIcon,
                contentIconHeight);
        final int titleHeightSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
        // Leaves room for the trailing padding and the content type icon, e.g. width 400 gives 400
        // - 32 - 16 - icon width.
        final int titleWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth - tableHorizontalPadding
                - contentIconWidth, MeasureSpec.EXACTLY);

        // The background gets the panel's own exact specs, so it covers the whole panel.
        mBackground.measure(widthMeasureSpec, heightMeasureSpec);
        mTitle.measure(titleWidthSpec, titleHeightSpec);
        if (mIsSubRowEnable) {
            // Each sub row gets a weight of 1.0, e.g. 168 / 2.4 = 70px. Sub rows are not measured
            // when disabled.
            int subTextRowHeight = (int) (availableHeight * SUB_TEXT_HEIGHT_WEIGHT
                    / mTotalHeightWeight + 0.5f);
            PanelViewLayoutSetter.measureSubText(mSubTexts, mSubIcons, availableWidth,
                    subTextRowHeight);
        }

        final int contentTypeIconWidth = MeasureSpec.makeMeasureSpec(contentIconWidth,
                MeasureSpec.EXACTLY);
        final int contentTypeIconHeight = MeasureSpec.makeMeasureSpec(contentIconHeight,
                MeasureSpec.EXACTLY);
        mContentTypeIcon.measure(contentTypeIconWidth, contentTypeIconHeight);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;

        final int verticalPadding = verticalPadding(height);
        final int horizontalPadding = verticalPadding;
        // Margin between text rows.
        final int textMargin = verticalPadding / 2;
        final boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        final int textTop = verticalPadding;
        int textLeft = horizontalPadding;

        if (isRtl) {
            // In right-to-left layouts the title is aligned to the right padding edge instead of
            // the left one.
            textLeft = width - horizontalPadding - mTitle.getMeasuredWidth();
        }
        PanelViewLayoutSetter.placeChild(mTitle, textLeft, textTop);

        if (mIsSubRowEnable) {
            int y = textTop + mTitle.getMeasuredHeight();
            // The margin under the title is added only when there is more than one sub row.
            if (mSubTexts.length > 1) {
                y += textMargin;
            }

            PanelViewLayoutSetter.layoutSubText(mSubTexts, mSubIcons, y, width, horizontalPadding,
                    horizontalPadding/2, textMargin, isRtl);
        }

        // The background is placed at the origin with its measured size, i.e. the full panel.
        PanelViewLayoutSetter.placeChild(mBackground, 0, 0);
        PanelViewLayoutSetter.layoutContentTypeIcon(mContentTypeIcon, mTitle, width, height,
                horizontalPadding, verticalPadding, isRtl, false);
    }

    private View createView(Context context) {
        View v = new View(context);
        v.setVisibility(View.GONE);
        return v;
    }

    /**
     * Starts from the title weight and adds 1.0 per sub row, e.g. three rows give 4.4.
     */
    private float calcTotalWeight() {
        float result = TITLE_TEXT_HEIGHT_WEIGHT;
        for (int i = 0; i < mSubTexts.length; i++) {
            result += SUB_TEXT_HEIGHT_WEIGHT;
        }
        return result;
    }

    private int textSpacingCount() {
        // Number of gaps between the sub texts.
        return Math.max(0, mSubTexts.length - 1);
    }

    public void clearPanelBackgroundColor() {
        // Cancelling first stops a running fade from changing the alpha after the view is hidden.
        mBackground.animate().cancel();
        mBackground.setVisibility(View.GONE);
    }

    public void setPanelBackgroundColor(int color) {
        mBackground.setVisibility(View.VISIBLE);
        // Any running fade is cancelled and the alpha is reset, so the colour appears at full
        // opacity at once.
        mBackground.animate().cancel();
        mBackground.setAlpha(1.0f);
        mBackground.setBackgroundColor(color);
    }

    public void startBackgroundColorAnimation(int color) {
        // Does nothing while the background is already visible, so neither the colour nor a
        // running fade is touched.
        if (mBackground.getVisibility() != View.VISIBLE) {
            mBackground.setVisibility(View.VISIBLE);
            mBackground.setBackgroundColor(color);
            startAnimation();
        }
    }

    /**
     * This method does a fade animation for background color.
     */
    private void startAnimation() {
        // The alpha starts at 0 and animates to 1 over FADE_DURATION_MS.
        mBackground.setAlpha(0.0f);
        mBackground.animate().alpha(1.0f).setDuration(FADE_DURATION_MS).start();
    }
}
