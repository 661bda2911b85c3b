/*
 * Draws a fixed-size panel of a centered square image above one or two text rows, choosing which
 * rows show and how large their text is from which configured tile size the panel has. setTitle
 * stores the texts and whether title and subtitle are non-empty. onMeasure accepts only EXACTLY
 * specs and matches the exact size against the parallel width and height lists to get a level.
 * setTextTitle then turns that level into row visibility and a row height, sizes the fonts and
 * measures the rows. onLayout stacks the image and the visible rows as one vertically centered
 * group, each centered horizontally.
 */
package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.video.common.BindViewSetter;
import com.velnenor.cardview.Constants;
import com.velnenor.cardview.FontUtil;
import com.velnenor.cardview.item.FastTextView;

import java.util.List;

/**
 * A CustomView designed for Free Panel.
 */
class CustomFreePanelView extends ViewGroup implements Constants {

    /**
     * Share of the panel height used for each padding; horizontal padding uses this same
     * height-based value.
     */
    private static final float VERTICAL_PADDING_RATIO = 0.03f;

    /**
     * Level 1 rows get the inner height divided by this.
     */
    private static final int TEXT_HEIGHT_NORMAL_RATIO = 10;

    /**
     * Scales the normal share up for the default level, e.g. inner height 182 gives (int)(18.2 *
     * 1.586) = 28 px.
     */
    private static final float TEXT_HEIGHT_LEVEL_1_RATIO = 1.586f;

    /**
     * Level 2 rows get the inner height divided by this, and levels 3 and 4 scale that share by
     * TEXT_HEIGHT_LEVEL_2_RATIO.
     */
    private static final int TEXT_HEIGHT_SMALL_RATIO = 11;

    /**
     * e.g. inner height 182 gives (int)(16.545 * 1.355) = 22 px at levels 3 and 4.
     */
    private static final float TEXT_HEIGHT_LEVEL_2_RATIO = 1.355f;

    /**
     * Maximum size of panel image in px.
     */
    private static final int IMAGE_LIMIT_SIZE = 500;

    /**
     * Panel image is at most the inner size divided by this ratio.
     */
    private static final int IMAGE_LIMIT_SIZE_RATIO = 3;

    /** Tile width of each level */
    private List<Integer> mTileWidths;

    /** Tile height of each level */
    private List<Integer> mTileHeights;

    /**
     * Single-line title row, shown at every level except 3 and 4 when the title is non-empty.
     */
    private final TextView mTitle;

    /**
     * Subtitle row of up to two lines, shown only at levels 1 and 2.
     */
    private final TextView mTitle2;

    /**
     * One-line row holding the title and subtitle joined by a space, shown only at levels 3 and 4
     * in place of the other two rows.
     */
    private final TextView mLongTitle;

    /**
     * Whether setTitle gave a non-empty title and subtitle. A level shows only these rows.
     */
    private boolean mHasTitle;

    /**
     * Set by setTitle from the subtitle; at levels 3 and 4 either flag alone is enough to show the
     * combined row.
     */
    private boolean mHasTitle2;

    private final ImageView mImageView;

    /**
     * The two lists are kept by reference and read in parallel by getCardViewLevel, where index i
     * pairs a tile width with a tile height and is the level for that size.
     */
    CustomFreePanelView(Context context, List<Integer> tileWidths,
            List<Integer> tileHeights) {
        super(context);
        mTileWidths = tileWidths;
        mTileHeights = tileHeights;
        mTitle = new FastTextView(context);
        mTitle.setMaxLines(1);
        mTitle.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        PanelViewLayoutSetter.setupTitleTextView(mTitle);
        addView(mTitle);
        mTitle2 = new FastTextView(context);
        mTitle2.setMaxLines(2);
        mTitle2.setSingleLine(false);
        mTitle2.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        PanelViewLayoutSetter.setupTitleTextView(mTitle2);
        addView(mTitle2);
        mLongTitle = new FastTextView(context);
        mLongTitle.setMaxLines(1);
        mLongTitle.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        PanelViewLayoutSetter.setupTitleTextView(mLongTitle);
        addView(mLongTitle);
        mImageView = new ImageView(context);
        addView(mImageView);
    }

    /**
     * The attribute set is ignored; the panel takes its settings only from the tile lists.
     */
    CustomFreePanelView(Context context, List<Integer> tileWidths,
            List<Integer> tileHeights, AttributeSet attr) {
        this(context, tileWidths, tileHeights);
    }

    CustomFreePanelView(Context context, List<Integer> tileWidths,
            List<Integer> tileHeights, AttributeSet attr, int defStyle) {
        this(context, tileWidths, tileHeights);
    }

    /**
     * Returning false lets the framework apply alpha to each child separately rather than through
     * an offscreen layer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Sets text to panel view.
     *
     * @param title set to title
     * @param subTitle set to subTitle as second title
     */
    void setTitle(CharSequence title, CharSequence subTitle) {
        BindViewSetter.setText(mTitle, title);
        BindViewSetter.setText(mTitle2, subTitle);
        // These flags, not the texts, decide row visibility, and that only changes when
        // setTextTitle next runs from onMeasure.
        mHasTitle = !TextUtils.isEmpty(title);
        mHasTitle2 = !TextUtils.isEmpty(subTitle);
        // With a subtitle the combined row reads title, a space, then subtitle; without one it
        // holds the title alone.
        if (!TextUtils.isEmpty(subTitle)) {
            BindViewSetter.setText(mLongTitle, title + " " + subTitle);
        } else {
            BindViewSetter.setText(mLongTitle, title);
        }
    }

    ImageView getImageView() {
        return mImageView;
    }

    /**
     * Derived from the height, not the width, so side padding grows with panel height.
     */
    private int horizontalPadding(int totalHeight) {
        return verticalPadding(totalHeight);
    }

    /**
     * Rounds to nearest: height 200 gives (int)(6.0 + 0.5) = 6 px.
     */
    private int verticalPadding(int totalHeight) {
        return (int) (totalHeight * VERTICAL_PADDING_RATIO + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        // Levels are matched by exact size, so any non-exact spec is rejected with an exception.
        if (wMode != MeasureSpec.EXACTLY || hMode != MeasureSpec.EXACTLY) {
            throw new IllegalArgumentException("No support for dynamic view size");
        }

        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        // For a 300 x 200 panel the padding is 6, so inner width is 300 - 12 = 288.
        int innerWidth = wSize - horizontalPadding(hSize) * 2;
        // Three vertical paddings are subtracted, so the same panel has inner height 200 - 18 =
        // 182.
        int innerHeight = hSize - verticalPadding(hSize) * 3;

        // Sets row visibility and measures the visible rows; onLayout reads both, so this runs on
        // every measure pass.
        setTextTitle(getCardViewLevel(wSize, hSize), innerWidth, innerHeight);

        // If imageSize exceed limit, set limit size.
        int imageSize = IMAGE_LIMIT_SIZE;
        // The image is capped at a third of each inner dimension as well as at 500 px; for 288 x
        // 182 that is min(500, 96, 60) = 60.
        int imageLimitSizeW = innerWidth / IMAGE_LIMIT_SIZE_RATIO;
        int imageLimitSizeH = innerHeight / IMAGE_LIMIT_SIZE_RATIO;
        if (imageSize > imageLimitSizeW) {
            imageSize = imageLimitSizeW;
        }
        if (imageSize > imageLimitSizeH) {
            imageSize = imageLimitSizeH;
        }
        // The same EXACTLY spec is used for width and height, so the image is always square.
        final int imageWidthSpec = MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY);
        mImageView.measure(imageWidthSpec, imageWidthSpec);

        setMeasuredDimension(wSize, hSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A fixed 5 px subtracted from the free height before halving, which moves the group up by
        // about 2 px.
        int imagePadding = 5;
        int width = r - l;
        int height = b - t;
        int singlePadding = verticalPadding(height);

        int childWidth = width;
        int childHeight = height;
        int groupHeight;
        // Sums the heights of the rows the level shows: the combined row only, title plus
        // subtitle, or otherwise the title alone.
        if (mTitle.getVisibility() == View.GONE && mTitle2.getVisibility() == View.GONE
                && mLongTitle.getVisibility() == View.VISIBLE) {
            groupHeight = mImageView.getMeasuredHeight() + mLongTitle.getMeasuredHeight();
        } else if (mTitle.getVisibility() == View.VISIBLE
                && mTitle2.getVisibility() == View.VISIBLE
                && mLongTitle.getVisibility() == View.GONE) {
            groupHeight = mImageView.getMeasuredHeight() + mTitle.getMeasuredHeight() + mTitle2.getMeasuredHeight();
        } else {
            groupHeight = mImageView.getMeasuredHeight() + mTitle.getMeasuredHeight();
        }

        // Offset in vertical
        int offsetH = (childHeight - groupHeight - imagePadding) / 2;
        // Centers the group vertically, e.g. height 200 with a 60 px image and a 28 px title gives
        // (200 - 88 - 5) / 2 = 53; a negative result falls back to the padding.
        int startTop = offsetH < 0 ? singlePadding : offsetH;
        int startLeft = (childWidth - mImageView.getMeasuredWidth()) / 2;
        PanelViewLayoutSetter.placeChild(mImageView, startLeft, startTop);
        startTop += mImageView.getMeasuredHeight();
        // Rows stack directly below the image in title, subtitle, combined order, skipping hidden
        // ones.
        if (mTitle.getVisibility() == View.VISIBLE) {
            startLeft = (childWidth - mTitle.getMeasuredWidth()) / 2;
            PanelViewLayoutSetter.placeChild(mTitle, startLeft, startTop);
            startTop += mTitle.getMeasuredHeight();
        }
        if (mTitle2.getVisibility() == View.VISIBLE) {
            startLeft = (childWidth - mTitle2.getMeasuredWidth()) / 2;
            PanelViewLayoutSetter.placeChild(mTitle2, startLeft, startTop);
        }
        // Shares the subtitle's top; setTextTitle never shows the combined row together with the
        // title or subtitle.
        if (mLongTitle.getVisibility() == View.VISIBLE) {
            startLeft = (childWidth - mLongTitle.getMeasuredWidth()) / 2;
            PanelViewLayoutSetter.placeChild(mLongTitle, startLeft, startTop);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Returns the index of the first tile whose width and height both equal the panel size, or 0
     * when the lists differ in length or nothing matches.
     */
    private int getCardViewLevel(int width, int height) {
        // Default set to level 0
        int level = 0;
        if (mTileWidths.size() == mTileHeights.size()) {
            for (int i = 0; i < mTileWidths.size(); i++) {
                if ((mTileWidths.get(i) == width) && (mTileHeights.get(i) == height)) {
                    level = i;
                    break;
                }
            }
        }

        return level;
    }

    /**
     * Turns a level into visible rows and a row height taken from the inner height cHeight, sets
     * each visible row's text size to fit that height, and measures it at the full inner width
     * cWidth with the height as an upper bound.
     */
    void setTextTitle(final int level, final int cWidth, final int cHeight) {
        int rowTextHeight;
        switch (level) {
            case 1:
                rowTextHeight = cHeight / TEXT_HEIGHT_NORMAL_RATIO;
                mTitle.setVisibility(mHasTitle ? View.VISIBLE : View.GONE);
                mTitle2.setVisibility(mHasTitle2 ? View.VISIBLE : View.GONE);
                mLongTitle.setVisibility(View.GONE);
                break;
            case 2:
                // Level 2 uses a smaller share than level 1: 182 / 11 = 16 px against 182 / 10 =
                // 18 px.
                rowTextHeight = cHeight / TEXT_HEIGHT_SMALL_RATIO;
                mTitle.setVisibility(mHasTitle ? View.VISIBLE : View.GONE);
                mTitle2.setVisibility(mHasTitle2 ? View.VISIBLE : View.GONE);
                mLongTitle.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
                // Divides in float before scaling, so the share is not truncated first.
                rowTextHeight = (int) (cHeight / (float) TEXT_HEIGHT_SMALL_RATIO * TEXT_HEIGHT_LEVEL_2_RATIO);
                mTitle.setVisibility(View.GONE);
                mTitle2.setVisibility(View.GONE);
                mLongTitle.setVisibility(mHasTitle || mHasTitle2 ? View.VISIBLE : View.GONE);
                break;
            default:
                // Level 0 and any level above 4 show only the title, in the largest row.
                rowTextHeight = (int) (cHeight / (float) TEXT_HEIGHT_NORMAL_RATIO * TEXT_HEIGHT_LEVEL_1_RATIO);
                mTitle.setVisibility(mHasTitle ? View.VISIBLE : View.GONE);
                mTitle2.setVisibility(View.GONE);
                mLongTitle.setVisibility(View.GONE);
                break;
        }
        final int rowWidthSpec = MeasureSpec.makeMeasureSpec(cWidth, MeasureSpec.EXACTLY);
        final int rowTextHeightSpec = MeasureSpec.makeMeasureSpec(rowTextHeight,
                MeasureSpec.AT_MOST);
        if (mTitle.getVisibility() == View.VISIBLE) {
            FontUtil.textSizeFromViewHeight(mTitle, rowTextHeight);
            mTitle.measure(rowWidthSpec, rowTextHeightSpec);
        }
        if (mTitle2.getVisibility() == View.VISIBLE) {
            FontUtil.textSizeFromViewHeight(mTitle2, rowTextHeight);
            mTitle2.measure(rowWidthSpec, rowTextHeightSpec);
        }
        if (mLongTitle.getVisibility() == View.VISIBLE) {
            FontUtil.textSizeFromViewHeight(mLongTitle, rowTextHeight);
            mLongTitle.measure(rowWidthSpec, rowTextHeightSpec);
        }
    }
}
