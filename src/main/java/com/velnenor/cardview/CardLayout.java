/*
 * Builds a vertical, scrolling layout of categories for a card view. Callers feed each category in
 * order through startCategory, an optional addCategoryInfo, one addCategoryItem per tile and
 * endCategory. As they do, a running y cursor (mLayoutHeight) grows and one LayoutParams entry is
 * appended for every placed view. A category with a header image starts a new group. Ending the
 * last category fixes every category and group height and builds the group arrays that the scroll
 * queries read. Header images get a ScreenTransform that derives parallax, fade and scale from the
 * scroll position, and after freeze builds a visibility index the layout answers which views meet
 * a window and where scrolls and flings should snap.
 */
package com.velnenor.cardview;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CardLayout {

    private final boolean mMirror;
    private final int mWidth;
    private final int mHeight;
    private final int mLevel;
    private final int mTileWidth;
    private final int mTileHeight;
    private final int mSpacing;
    /**
     * Gap added between two categories of the same group, while mCategorySpacing separates groups.
     */
    private final int mSpacingInSamePage;
    private final int mMargin;
    private final int mCategorySpacing;
    private final int mCategoryInfoSpacing;
    /**
     * In snap mode, how much of the next group a short group leaves showing at the screen bottom;
     * set to the screen height when the config gives no positive value, which cancels that
     * minimum.
     */
    private final int mNextCategorySpacing;

    private final Grid mGrid;
    /**
     * Running y cursor: every placement reads it and most steps advance it, so the public add
     * methods must be called in layout order.
     */
    private int mLayoutHeight;
    /**
     * Kept in add order; an index here is the same index used by getParams, the visible array and
     * the VisIndex arrays.
     */
    private List<CardView.LayoutParams> mParams = new ArrayList<CardView.LayoutParams>();
    /**
     * Stays null until freeze or buildVisibleIndex runs, so getVisibleSet needs one of them first.
     */
    private VisIndex mVisIndex;
    private final CardViewConfig mConfig;
    private final boolean mIsPageMode;
    private final boolean mIsDisableSnapScroll;
    private final int mTopOverlap;
    private final int mBottomPadding;

    int mInterpScrollY;
    int[] mCategoryTop;
    int[] mCategoryHeight;
    private int[] mGroupHeight;
    private int[] mGroupTop;
    /**
     * For each category, the index of the first category of its group; a category starts a group
     * when it has a header image.
     */
    private int[] mGroupTopCategory;
    /**
     * Header params waiting for a transform; calcCategoryHeight attaches one once the category
     * height is known, then clears this.
     */
    private CardView.LayoutParams mCategoryImageParams;

    public static final float DIRECTION_UP = 1.0f;
    public static final float DIRECTION_ANY = 0.0f;
    public static final float DIRECTION_DOWN = -1.0f;

    /**
     * Bias used by fractional snap directions: the favoured side wins unless it is seven times
     * farther away.
     */
    private static final float INTER_CATEGORY_SCROLL_FACTOR = 7.0f;

    public CardLayout(int width, int height, boolean mirror, int level, int topOverlap, int bottomPadding,
               DisplayMetrics metrics, int categoryCount, CardViewConfig config,
               boolean isPageMode, boolean isDisableSnapScroll) {
        mLevel = level;
        mWidth = width;
        mMirror = mirror;
        mHeight = height;
        mGrid = config.createGrid(level, mirror);
        mLayoutHeight = 0;
        mTopOverlap = topOverlap;
        mBottomPadding = bottomPadding;
        mConfig = config;
        mIsPageMode = isPageMode;
        mIsDisableSnapScroll = isDisableSnapScroll;
        // Each dp value becomes pixels rounded to nearest, e.g. 12 dp at density 2.625 gives 31.5
        // + 0.5, which truncates to 32.
        mSpacing = (int)(config.getSpacingDp() * metrics.density + 0.5f);
        mSpacingInSamePage = (int)(config.categorySpacingDpInSamePage() * metrics.density+0.5f);
        mMargin = (int) (config.getMarginDp(level) * metrics.density + 0.5f);
        if (mIsPageMode) {
            mCategorySpacing = (int)(config.categorySpacingDp() * metrics.density + 0.5f);
        } else {
            mCategorySpacing = mSpacing;
        }
        mCategoryInfoSpacing
                = (int) (config.categoryInfoSpacingDp() * metrics.density + 0.5f);
        if (config.nextCategorySpacingDp() > 0) {
            mNextCategorySpacing
                    = (int) (config.nextCategorySpacingDp() * metrics.density + 0.5f);
        } else {
            // Using the full screen height makes the minimum in calcCategoryHeight fall below the
            // group top, so no extra space is forced.
            mNextCategorySpacing = height;
        }

        int columns = mGrid.getColumnCount();
        // Width left for tiles after both margins and the gaps between columns, e.g. 1080 - 2*32 -
        // 2*16 = 984 for three columns, giving 328 px tiles.
        int freeWidth = gridWidth() - mMargin * 2 - mSpacing * (columns - 1);
        mTileWidth = freeWidth / columns;
        mTileHeight = config.getTileHeight(level, mTileWidth);

        // Arrays are sized by categoryCount, so every index passed to startCategory and
        // endCategory must be below it.
        mCategoryTop = new int[categoryCount];
        mCategoryHeight = new int[categoryCount];
        mGroupTopCategory = new int[categoryCount];
    }

    private boolean isWideMode() {
        return isWideMode(mWidth, mHeight);
    }

    public static boolean isWideMode(int width, int height) {
        return false;
    }

    private int gridWidth() {
        return gridWidth(mWidth, mHeight);
    }

    /**
     * In wide mode the grid keeps 66.2% of the width and the rest becomes a side strip for the
     * category header.
     */
    public static int gridWidth(int width, int height) {
        return isWideMode(width, height)
                ? (int)(width * (1.0f - CATEGORY_HEADER_SIDE_SPACE) + 0.5f)
                : width;
    }

    /**
     * When wide and not mirrored the grid sits at the right, leaving the header strip on the left.
     */
    private int gridLeft() {
        if (!isWideMode() || mMirror) {
            return 0;
        } else {
            return mWidth - gridWidth();
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getSpacing() {
        return mSpacing;
    }

    private CardView.LayoutParams placeHeaderTop(View v, int y) {
        int x = 0;
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();

        return new CardView.LayoutParams(x, y, w, h, 0, mLevel);
    }

    private static final float CATEGORY_HEADER_SIDE_SPACE = 0.338f;
    private static final float CATEGORY_HEADER_SIDE_OVERLAP = 0.05f;

    private CardView.LayoutParams placeHeaderSide() {
        int x = mMirror ? mWidth - mHeight : 0;
        int y = mLayoutHeight;
        // Header spans the side strip plus 5% of the width over the grid, e.g. width 2000: strip
        // 676 + overlap 100 = 776.
        int w = mWidth - gridWidth()
                + (int)(mWidth * CATEGORY_HEADER_SIDE_OVERLAP + 0.5f);
        int h = mHeight;

        return new CardView.LayoutParams(x, y, w, h, 0, mLevel);
    }

    public void startCategory(int index, View name, View image,
            boolean isAllowHeaderOverlap, boolean shouldMeasureHeaderView) {
        // Only a category with a header image opens a new group.
        boolean isNextGroup = (image != null);

        if (index == 0 || isNextGroup) {
            mGroupTopCategory[index] = index;
        } else {
            mGroupTopCategory[index] = mGroupTopCategory[index - 1];
        }

        // Closes the previous category before this one's top is recorded; it counts as its group's
        // last when this category opens a new group.
        if (index > 0) {
            calcCategoryHeight(index - 1, isNextGroup);
            if (isNextGroup) {
                mLayoutHeight += mCategorySpacing;
            } else {
                mLayoutHeight += mSpacingInSamePage;
            }
        }
        mCategoryTop[index] = mLayoutHeight;

        if (image != null) {
            // Re-measures only when asked to or when the view has no size yet.
            if (shouldMeasureHeaderView
                    || image.getMeasuredWidth() <= 0
                    || image.getMeasuredHeight() <= 0) {
                // Exact full width with an unspecified height, so the image picks its own height.
                image.measure(View.MeasureSpec.makeMeasureSpec(
                        mWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, 0));
            }
        }

        int titleHeight = 0;
        if (name != null) {
            if (shouldMeasureHeaderView
                    || name.getMeasuredWidth() <= 0
                    || name.getMeasuredHeight() <= 0) {
                // Wrap-content params are set before measuring so the name reports its natural
                // size.
                name.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The title can be no wider than the grid minus both margins.
                name.measure(
                        View.MeasureSpec.makeMeasureSpec(
                                gridWidth() - mMargin * 2, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, 0));
            }
            titleHeight = name.getMeasuredHeight();
        }

        if (image != null) {
            CardView.LayoutParams lp;
            if (isWideMode()) {
                lp = placeHeaderSide();
            } else {
                int y = mLayoutHeight;
                int headerHeight = image.getMeasuredHeight();
                int textTop = headerHeight;
                // With overlap allowed the config picks where the title starts; if that is below
                // the image bottom, the image moves down by the gap. E.g. header 600 and textTop
                // 700 put the image 100 px lower, while textTop 450 lets the title cover the
                // image's lower 150 px.
                if (isAllowHeaderOverlap) {
                    textTop = mConfig.categoryHeaderTopSpace(mHeight, titleHeight, headerHeight);
                    if (headerHeight < textTop) {
                        y = mLayoutHeight + (textTop - headerHeight) ;
                    }
                }

                lp = placeHeaderTop(image, y);
                // The cursor advances to the title start rather than the image bottom, which is
                // what lets the title overlap.
                mLayoutHeight += textTop;
            }
            mCategoryImageParams = lp;
            mParams.add(lp);

            // The top-scale transform grows the first header from its top-center point.
            if (hasScaleEffect(index)) {
                image.setPivotX(lp.width / 2.0f);
                image.setPivotY(0.0f);
            }
        } else if (index == 0 || ((mIsPageMode || !mIsDisableSnapScroll) && isNextGroup)) {
            // Reserves mTopOverlap pixels, which getTop later treats as the content top.
            mLayoutHeight += mTopOverlap;
        }
        if (name != null) {
            // Mirrored layouts align the title to the right margin of the grid.
            int i = mMirror ? gridWidth() - mMargin - name.getMeasuredWidth() : mMargin;
            int y = mLayoutHeight;
            int w = name.getMeasuredWidth();
            int h = name.getMeasuredHeight();
            CardView.LayoutParams lp = new CardView.LayoutParams(gridLeft() + i, y, w, h,
                    1, mLevel);
            mParams.add(lp);
            mLayoutHeight += h;
        }
    }

    public void addCategoryInfo(View info, int index) {
        if (info == null) return;

        int innerWidth = gridWidth() - mMargin * 2;
        info.measure(
                View.MeasureSpec.makeMeasureSpec(innerWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, 0));
        int w = info.getMeasuredWidth();
        int h = info.getMeasuredHeight();
        // Centred in the inner width, e.g. inner 1016 and width 400 give x = 32 + 508 - 200 = 340.
        int x = mMargin + (innerWidth / 2) - (w / 2);
        int y = mLayoutHeight + mCategoryInfoSpacing;
        CardView.LayoutParams lp = new CardView.LayoutParams(gridLeft() + x, y, w, h,
                -1, mLevel);
        mParams.add(lp);
        // mCategoryInfoSpacing is kept both above and below the info view.
        mLayoutHeight = y + h + mCategoryInfoSpacing;
    }

    public void addCategoryItem(int index) {
        // Grid cells become pixels by tile plus spacing pitch, e.g. column 1 with 328 px tiles and
        // 16 px spacing gives x = 32 + 344 = 376, and a two-column span gives 2*344 - 16 = 672
        // wide.
        int x = mMargin + mGrid.getX(index) * (mTileWidth + mSpacing);
        int y = mGrid.getY(index) * (mTileHeight + mSpacing);
        int w = mGrid.getWidth(index) * (mTileWidth + mSpacing) - mSpacing;
        int h = mGrid.getHeight(index) * (mTileHeight + mSpacing) - mSpacing;
        // Item y is relative to the cursor, which stays put until endCategory adds the whole grid
        // height.
        CardView.LayoutParams lp = new CardView.LayoutParams(gridLeft() + x, mLayoutHeight + y, w, h,
                2, mLevel);

        staggerGridItemVisibility(lp, mGrid.getX(index), mGrid.getColumnCount(), mTileHeight);

        mParams.add(lp);
    }

    /**
     * Stretches an item's visibility bounds by column so columns enter and leave view at staggered
     * scroll offsets. With 3 columns and 300 px tiles, column 0 reaches 200 px above and 0 below,
     * and column 2 the reverse.
     */
    private void staggerGridItemVisibility(CardView.LayoutParams lp, int x, int columns,
            int tileHeight) {
        lp.staggerTop = (columns - 1 - x) * tileHeight / columns;
        lp.staggerBottom = x * tileHeight / columns;
    }

    public void endCategory(int itemCount, int index) {
        int gridH = mGrid.getTotalHeight(itemCount);
        // Grid rows become pixels with no trailing gap.
        int h = gridH * (mTileHeight + mSpacing) - mSpacing;
        mLayoutHeight += h;

        // Ending the last category also closes it and builds the group arrays, so scroll queries
        // return their empty results before this call.
        if (index == mCategoryTop.length - 1) {
            calcCategoryHeight(index, true);
            calcGroupHeight();
        }
    }

    private void calcCategoryHeight(int index, boolean isGroupLast) {
        // Padding and minimum-height rules apply only when the category closes its group;
        // otherwise the height is just cursor minus top.
        if (isGroupLast) {
            int groupFirst = mGroupTopCategory[index];
            // Page mode pads the bottom and stretches every group to at least one screen from its
            // first category's top, centering a trailing info view in the added space.
            if (mIsPageMode) {
                mLayoutHeight += mBottomPadding;
                if (mLayoutHeight < mCategoryTop[groupFirst] + mHeight) {
                    adjustCategoryInfoHeight(index, mCategoryTop[groupFirst] + mHeight);
                }
                mLayoutHeight = Math.max(mLayoutHeight, mCategoryTop[groupFirst] + mHeight);
            } else if (mIsDisableSnapScroll) {
                if (index == mCategoryTop.length - 1) {
                    mLayoutHeight += mBottomPadding;
                    mLayoutHeight = Math.max(mLayoutHeight, mHeight);
                }
            } else {
                // A group taller than the screen minus padding just gets the padding.
                if ((mLayoutHeight - mCategoryTop[groupFirst]) > mHeight - mBottomPadding) {
                    mLayoutHeight += mBottomPadding;
                } else if (index == mCategoryTop.length - 1) {
                    int layoutHeight = mCategoryTop[groupFirst] + mHeight;
                    adjustCategoryInfoHeight(index, layoutHeight - mBottomPadding);
                    mLayoutHeight = layoutHeight;
                } else {
                    // Short groups grow so the next group shows only mNextCategorySpacing pixels,
                    // e.g. screen 2000, next spacing 300 and group spacing 40 give minHeight = top
                    // + 1660, so the next group starts at top + 1700.
                    int minHeight =
                            mCategoryTop[groupFirst] + mHeight - mNextCategorySpacing
                                    - mCategorySpacing;
                    int layoutHeight = Math.max(mLayoutHeight, minHeight);
                    if (layoutHeight > mCategoryTop[groupFirst] + mHeight - mBottomPadding) {
                        adjustCategoryInfoHeight(
                                index, mCategoryTop[groupFirst] + mHeight - mBottomPadding);
                    } else {
                        adjustCategoryInfoHeight(index, layoutHeight);
                    }
                    mLayoutHeight = layoutHeight;
                }
            }
        }
        // Height runs from the category's own top, so it includes any padding or stretch added to
        // close its group.
        mCategoryHeight[index] = mLayoutHeight - mCategoryTop[index];

        // Runs after the height is final because side transforms need it.
        attachCategoryImageTransform(index, mCategoryHeight[index]);
    }

    private void adjustCategoryInfoHeight(int index, int height) {
        // Acts only when the category starts its group and the last params entry begins inside it,
        // so views of earlier categories are never moved.
        if (mGroupTopCategory[index] != index || mParams.size() == 0) return;
        CardView.LayoutParams param = mParams.get(mParams.size() - 1);
        if (param.isNone() && param.y >= mCategoryTop[index]) {
            // Moves the view by half the gap, e.g. cursor 1500 with target 2000 moves it 250 px,
            // centering it in the space the caller then adds.
            int addSpaceY = (height - mLayoutHeight) / 2;
            param.y += addSpaceY;
            mLayoutHeight += addSpaceY;
        }
    }

    private void attachCategoryImageTransform(int index, int categoryHeight) {
        if (mCategoryImageParams == null) return;
        CardView.LayoutParams lp = mCategoryImageParams;

        // Wide mode uses side headers; top headers are chosen by scale effect, then by whether the
        // previous group is shorter than the screen in snap mode.
        if (isWideMode()) {
            if (hasScaleEffect(index)) {
                lp.mTransform = new HeaderTransformSideTopScale(categoryHeight);
            } else {
                lp.mTransform = new HeaderTransformSide(categoryHeight);
            }
        } else {
            if (hasScaleEffect(index)) {
                // The offset is how far the header sits below its category top, letting the
                // transform recover that top from lp.y.
                lp.mTransform = new HeaderTransformTopScale(lp.y - mCategoryTop[index]);
            } else if (!mIsDisableSnapScroll
                    && index > 0
                    && getPreviousHeight(index) < mHeight) {
                lp.mTransform = new HeaderTransformTopShortPage(lp.y - mCategoryTop[index], mCategoryTop);
            } else {
                lp.mTransform = new HeaderTransformTop(lp.y - mCategoryTop[index]);
            }
        }
        // Cleared so a later category without an image does not overwrite this header's transform.
        mCategoryImageParams = null;
    }

    private int getPreviousHeight(int index) {
        // Span from the top of the previous category's group to the bottom of that category.
        int top = index == 0 ? 0 : mCategoryTop[mGroupTopCategory[index - 1]];
        int bottom = index == 0 ? 0 : mCategoryTop[index - 1] + mCategoryHeight[index - 1];
        return bottom - top;
    }


    private void calcGroupHeight() {
        // Counts runs of equal group-top values; e.g. [0, 0, 2] makes two groups.
        int groupCount = 0;

        for (int i = 0; i < mGroupTopCategory.length; i++) {
            if (i == 0 || mGroupTopCategory[i] != mGroupTopCategory[i - 1]) {
                groupCount++;
            }
        }

        if (groupCount == mGroupTopCategory.length) {
            // When each category is its own group the arrays are shared, not copied.
            mGroupTop = mCategoryTop;
            mGroupHeight = mCategoryHeight;
        } else {
            mGroupTop = new int[groupCount];
            mGroupHeight = new int[groupCount];
            int groupIndex = -1;
            for (int i = 0; i < mGroupTopCategory.length; i++) {
                if (i == 0 || mGroupTopCategory[i] != mGroupTopCategory[i - 1]) {
                    mGroupTop[++groupIndex] = mCategoryTop[i];
                }
                if (i == mGroupTopCategory.length - 1
                        || mGroupTopCategory[i] != mGroupTopCategory[i + 1]) {
                    // A group ends at the bottom of its last category, measured from its first
                    // category's top.
                    int top = mCategoryTop[mGroupTopCategory[i]];
                    int bottom = mCategoryTop[i] + mCategoryHeight[i];
                    mGroupHeight[groupIndex] = bottom - top;
                }
            }
        }
    }

    private static final float SLOPE_MULTIPLIER = 1.5f;
    private static final float TRANSLATE_MULTIPLIER = 0.05f;

    /**
     * Keeps a side header pinned at the viewport top while its category is on screen, fading and
     * nudging it as the category leaves.
     */
    static class HeaderTransformSide implements CardView.ScreenTransform {
        private final int mCategoryHeight;

        public HeaderTransformSide(int categoryHeight) {
            mCategoryHeight = categoryHeight;
        }

        private float slope(CardView.LayoutParams lp, int scrollY, int screenHeight) {
            // above is positive while the header is below the viewport top, and below is positive
            // while the category ends above the viewport bottom; the larger one sets direction and
            // size.
            float above = lp.y - scrollY;
            float below = scrollY + screenHeight - (lp.y + mCategoryHeight);
            float sign = above > below ? 1.0f : -1.0f;
            float maxOut = Math.max(above, below);
            // E.g. screen 2000 and 400 px out gives 0.3 after the 1.5 multiplier, clamped to 0 to
            // 1.
            float normalized = maxOut / screenHeight * SLOPE_MULTIPLIER;
            return AnimUtil.clamp(0.0f, 1.0f, normalized) * sign;
        }

        @Override
        public float getTranslationY(CardView.LayoutParams lp, int scrollY, int screenHeight) {
            // Adds at most 5% of the screen in the slope's direction, e.g. 0.3 * 2000 * 0.05 = 30
            // px.
            float anim = slope(lp, scrollY, screenHeight) * screenHeight * TRANSLATE_MULTIPLIER;
            // scrollY - lp.y cancels the scroll so the header stays at the viewport top.
            float offset = scrollY - lp.y;

            return offset + anim;
        }

        @Override
        public float getScale(CardView.LayoutParams lp, int scrollY, int screenHeight) {
            return 1.0f;
        }

        @Override
        public float getAlpha(CardView.LayoutParams lp, int scrollY, int screenHeight) {
            return 1.0f - Math.abs(slope(lp, scrollY, screenHeight));
        }

        @Override
        public void getBoundingRect(Rect pos) {
            // The bounds cover the whole category so the pinned header stays in the visible set
            // while any of it is on screen.
            pos.bottom = pos.top + mCategoryHeight;
        }
    }

    private static final float SCALE_FACTOR = 0.33333333f;

    static class HeaderTransformSideTopScale extends HeaderTransformSide {
        public HeaderTransformSideTopScale(int categoryHeight) {
            super(categoryHeight);
        }

        @Override
        public float getTranslationY(CardView.LayoutParams lp, int scrollY, int screenHeight) {
            // While scrolled above the header it stays pinned to the viewport top and grows
            // instead.
            return scrollY < lp.y ? scrollY - lp.y :
                    super.getTranslationY(lp, scrollY, screenHeight);
        }

        @Override
            public float getScale(CardView.LayoutParams lp, int scrollY, int screenHeight) {
            // E.g. 600 px above the header on an 1800 px screen gives 1 + 600/3/1800, about 1.11.
            return scrollY < lp.y
                    ? 1.0f - (scrollY - lp.y) * SCALE_FACTOR / screenHeight
                    : super.getScale(lp, scrollY, screenHeight);
        }

        @Override
            public float getAlpha(CardView.LayoutParams lp, int scrollY, int screenHeight) {
            return scrollY < lp.y ? 1.0f : super.getAlpha(lp, scrollY, screenHeight);
        }
    }

    static class HeaderTransformTopScale extends HeaderTransformTop {
        private static final float SCALE_FACTOR = 1.0f;

        HeaderTransformTopScale(int offsetY) {
            super(offsetY);
        }

        @Override
        public float getTranslationY(CardView.LayoutParams lp, int scrollY, int screenHeight) {
            // getTop recovers the category top, so the header grows from the viewport top only
            // when scrolled above the category.
            float top = getTop(lp.y);
            return scrollY < top ? scrollY - top :
                    super.getTranslationY(lp, scrollY, screenHeight);
        }

        @Override
        public float getScale(CardView.LayoutParams lp, int scrollY, int screenHeight) {
            float top = getTop(lp.y);
            // Grows by the scrolled-above distance over screen height, e.g. 200 px on a 2000 px
            // screen gives 1.1.
            return scrollY < top
                    ? 1.0f - (scrollY - top) * SCALE_FACTOR / screenHeight
                    : super.getScale(lp, scrollY, screenHeight);
        }
    }

    static class HeaderTransformTop implements CardView.ScreenTransform {
        private static final float SPEED = 0.4f;
        private final int mOffsetY;

        HeaderTransformTop(int offsetY) {
            mOffsetY = offsetY;
        }

        int getTop(int y) {
            // Removes the offset set when the transform was attached, giving the category top.
            return y - mOffsetY;
        }

        @Override
        public float getTranslationY(CardView.LayoutParams lp, int scrollY, int screenHeight) {
            // Moves down at 40% of the scroll past the category top, so on screen the header rises
            // at 60% of scroll speed; 500 px of scroll shifts it 200 px.
            return (scrollY - getTop(lp.y)) * SPEED;
        }

        @Override
        public float getScale(CardView.LayoutParams lp, int scrollY, int screenHeight) {
            return 1.0f;
        }

        @Override
        public float getAlpha(CardView.LayoutParams lp, int scrollY, int screenHeight) {
            float above = scrollY - getTop(lp.y);
            // Fades by the larger part that is out of the viewport relative to header height, e.g.
            // 300 px past top on a 600 px header gives alpha 0.5.
            float below = getTop(lp.y) + lp.height - (scrollY + screenHeight);
            float maxOut = Math.max(above, below) * 1.0f / lp.height;
            return 1.0f - AnimUtil.clamp(0.0f, 1.0f, maxOut);
        }

        @Override
        public void getBoundingRect(Rect pos) {
        }
    }

    static class HeaderTransformTopShortPage implements CardView.ScreenTransform {
        private static final float SPEED = 0.4f;
        private final int mOffsetY;
        /**
         * Same array as the layout's mCategoryTop, so tops filled after this transform is built
         * are still seen.
         */
        private final int[] mCategoryTop;

        /**
         * Remembers the last category reached, so results depend on the order of earlier calls.
         */
        private int mLastCategoryIndex;

        HeaderTransformTopShortPage(int offsetY, int[] categoryTop) {
            mOffsetY = offsetY;
            mCategoryTop = categoryTop;
        }

        int getTop(int y) {
            return y - mOffsetY;
        }

        @Override
        public float getTranslationY(CardView.LayoutParams lp, int scrollY, int screenHeight) {
            // Finds the last category whose top is at or above scrollY; above the first top this
            // gives -1, treated as 0.
            int index = mCategoryTop.length - 1;
            for (int i = 0; i < mCategoryTop.length; i++) {
                if (scrollY < mCategoryTop[i]) {
                    index = i - 1;
                    break;
                }
            }
            if (index < 0) {
                index = 0;
            } else if (index >= mCategoryTop.length - 1) {
                mLastCategoryIndex = index;
                return (scrollY - getTop(lp.y)) * SPEED;
            }
            // Flips the offset when scrolling back above the remembered category.
            final int factor = index < mLastCategoryIndex ? -1 : 1;
            if (scrollY == mCategoryTop[index]) {
                mLastCategoryIndex = index;
            }
            int start = mCategoryTop[index];
            int end = mCategoryTop[index + 1];
            // Offset rises toward the midpoint between two category tops and falls back to zero at
            // the next top, e.g. tops 0 and 1000 give 120 at both 300 and 700.
            return scrollY < (start + end) / 2
                    ? (scrollY - start) * SPEED * factor : (end - scrollY) * SPEED * factor;
        }

        @Override
        public float getScale(CardView.LayoutParams lp, int scrollY, int screenHeight) {
            return 1.0f;
        }

        @Override
        public float getAlpha(CardView.LayoutParams lp, int scrollY, int screenHeight) {
            // Fades only as the header scrolls up past its top, never from below.
            float above = scrollY - getTop(lp.y);
            float out = above / lp.height;
            return 1.0f - AnimUtil.clamp(0.0f, 1.0f, out);
        }

        @Override
        public void getBoundingRect(Rect pos) {
        }
    }

    private boolean hasScaleEffect(int index) {
        return index == 0;
    }

    private int getTop() {
        return mTopOverlap;
    }

    public int getHeight() {
        // Height without the top overlap and bottom padding.
        return getBottom() - getTop();
    }

    public int getBottom() {
        return mLayoutHeight - mBottomPadding;
    }

    public CardView.LayoutParams getParams(int index) {
        return mParams.get(index);
    }

    public void getVisibleSet(int startY, int height, boolean[] visible) {
        // Only sets entries to true; the caller clears the array and sizes it to the params count.
        mVisIndex.get(mParams, startY, height, visible);
    }

    public CategoryPosition scrollPosToCategoryPos(int y) {
        if (mGroupTop == null || mGroupTop.length == 0) {
            return null; // no groups laid out yet
        }
        // Positions are relative to groups, not categories.
        int i = groupIndexFromScrollY(y);
        if (i == -1) {
            return new CategoryPosition(0, 0, 0);
        }
        int groupY = y - mGroupTop[i];
        // Fraction of the group passed, used by categoryPosToScrollPos to map between layouts of
        // different sizes.
        float frac = groupY * 1.0f / mGroupHeight[i];
        return new CategoryPosition(i, groupY, frac);
    }

    /**
     * Note that it's not equal to categoryIndexFromScrollY.
     */
    private int groupIndexFromScrollY(int y) {
        if (mGroupTop == null) {
            return -1;
        }

        // Scans down from the last group for the first top at or above y; any y above every top
        // gives group 0.
        int i;
        for (i = mGroupTop.length - 1; i > 0; i--) {
            if (y >= mGroupTop[i]) break;
        }
        return i;
    }

    public int categoryIndexFromScrollY(int y) {
        if (mCategoryTop == null) {
            return -1;
        }

        int i;
        for (i = mCategoryTop.length - 1; i > 0; i--) {
            // Takes the highest category that has started or whose bottom fits on screen, e.g.
            // screen 2000 and y 5000 pick a last category at 6000 with height 800 since 6800 <=
            // 7000.
            if (y >= mCategoryTop[i] || mCategoryTop[i] + mCategoryHeight[i] <= mHeight + y)
                break;
        }
        return i;
    }

    public int categoryPosToScrollPos(CategoryPosition cp, boolean useAbsPos) {
        if (cp == null) {
            return -1;
        }

        int i = cp.mIndex;
        int position = cp.mPosition;
        float offset = cp.mOffset;

        if (mGroupTop == null || i >= mGroupTop.length) {
            return -1;
        }

        // Absolute mode keeps the pixel offset but clamps it to the group's last pixel, e.g.
        // offset 1200 in a 1000 px group gives top + 999.
        if (useAbsPos) {
            int y = mGroupTop[i] + position;
            if (y >= mGroupTop[i] + mGroupHeight[i]) {
                y = mGroupTop[i] + mGroupHeight[i] - 1;
            }
            return y;
        } else {
            // Relative mode scales the stored fraction by this layout's group height, rounded.
            return mGroupTop[i] + (int)(mGroupHeight[i] * offset + 0.5f);
        }
    }

    public int translateScrollY(CardLayout to, int fromTop, int height) {
        // Maps the viewport center through the group fraction, e.g. center 4000 halfway through a
        // group becomes halfway through the matching group of the other layout, then the top is
        // snapped there.
        int fromY = fromTop + height / 2;
        CategoryPosition cp = scrollPosToCategoryPos(fromY);
        int toY = to.categoryPosToScrollPos(cp, false);
        int toTop = toY - height / 2;

        return to.getClosestValidScrollY(toTop, 0);
    }

    public int getClosestValidScrollY(int y, float direction) {
        if (mGroupTop == null || mGroupTop.length == 0) {
            return 0;
        }

        int groupIdx = groupIndexFromScrollY(y);
        if (groupIdx == -1) {
            return 0;
        }

        int groupY = y - mGroupTop[groupIdx];
        // The viewport would run past the group's end, so it must snap to the group or the next
        // one.
        if (groupY + mHeight > mGroupHeight[groupIdx]) {
            int snapUp;
            // snapUp shows the group end at the screen bottom, or the group top when the group is
            // shorter than the screen.
            if (mHeight > mGroupHeight[groupIdx]) {
                snapUp = mGroupTop[groupIdx];
            } else {
                snapUp = mGroupTop[groupIdx] + mGroupHeight[groupIdx] - mHeight;
            }

            if (groupIdx + 1 >= mGroupTop.length) {
                return snapUp;
            }

            int snapDown = mGroupTop[groupIdx+1];

            // Exact directions pick a side; ANY picks the nearer one, with ties going down.
            if (direction == DIRECTION_UP) {
                return snapUp;
            } else if (direction == DIRECTION_DOWN) {
                return snapDown;
            } else if (direction == DIRECTION_ANY) {
                if (y - snapUp < snapDown - y) {
                    return snapUp;
                } else {
                    return snapDown;
                }
            } else if (direction < DIRECTION_UP && direction > DIRECTION_ANY) {
                if (y - snapUp < (snapDown - y) * INTER_CATEGORY_SCROLL_FACTOR) {
                    return snapUp;
                } else {
                    return snapDown;
                }
            } else if (direction > DIRECTION_DOWN && direction < DIRECTION_ANY) {
                if ((y - snapUp) * INTER_CATEGORY_SCROLL_FACTOR < snapDown - y) {
                    return snapUp;
                } else {
                    return snapDown;
                }
            }
        } else if (groupIdx == 0 && groupY < mGroupTop[0]) {
            return mGroupTop[0];  // to snap top.
        }
        return y;
    }

    private static final int PAGE_FLING_RESISTANCE = 4000;

    public int getClosestFlingDestination(int startY, int scrollY, float direction) {
        // Both ends are snapped first so they resolve to whole groups.
        int catStart = groupIndexFromScrollY(getClosestValidScrollY(startY, 0));
        int catEnd = groupIndexFromScrollY(getClosestValidScrollY(scrollY, 0));

        if (catStart == -1 || catEnd == -1) {
            return 0;
        }

        // Page mode limits how many groups one fling may skip.
        if (mIsPageMode) {
            catEnd = getClosestGroupDestWithResistance(catStart, catEnd, scrollY);
        }

        // Moving forward lands on the target group's top; moving back shows its end, or its top if
        // it is shorter than the screen.
        if (catStart < catEnd) {
            return mGroupTop[catEnd];
        } else if (catStart > catEnd) {
            if (mGroupHeight[catEnd] < mHeight) {
                return mGroupTop[catEnd];
            } else {
                return mGroupTop[catEnd] + mGroupHeight[catEnd] - mHeight;
            }
        } else {
            // Staying in one group snaps within it using the fling direction.
            return getClosestValidScrollY(scrollY, direction);
        }
    }

    public int getCategoryTop(int index) {
        return mCategoryTop.length <= index ? 0 : mCategoryTop[index];
    }

    private int getClosestGroupDestWithResistance(int catStart, int catEnd, int scrollY) {
        // Each group skipped past the adjacent one costs 4000 px of scroll beyond the target's
        // top; e.g. start 0 and end 3 need more than 8000 px past top 3, else more than 4000 past
        // top 2, else 1.
        if (catStart + 1 < catEnd) {
            for (; catStart + 1 < catEnd; catEnd--) {
                if (scrollY - mGroupTop[catEnd] > (catEnd - catStart - 1) * PAGE_FLING_RESISTANCE) {
                    return catEnd;
                }
            }
        } else if (catStart - 1 > catEnd) {
            // Backward flings mirror this, measuring from the top of the group after the candidate
            // and settling on catStart - 1 by default.
            for (; catStart - 1 > catEnd; catEnd++) {
                if (mGroupTop[catEnd + 1] - scrollY > (catStart - catEnd - 1) * PAGE_FLING_RESISTANCE) {
                    return catEnd;
                }
            }
        }

        return catEnd;
    }

    public void freeze() {
        buildVisibleIndex();
    }

    public void buildVisibleIndex() {
        // Call after the last view is added; later additions are not in the index.
        mVisIndex = new VisIndex(mParams, mLayoutHeight);
    }

    public int getTileWidth() {
        return mTileWidth;
    }

    public int getTileHeight() {
        return mTileHeight;
    }

    /**
     * Answers window queries by binary search over two sorted arrays built from the params in add
     * order.
     */
    private static class VisIndex {
        private int[] mBottom;
        private int[] mTop;
        private static Rect sTmpRect = new Rect();

        public VisIndex(List<CardView.LayoutParams> params, int totalHeight) {
            int size = params.size();
            int[] bottom = new int[size];
            int[] top = new int[size];
            int i;

            int limit = 0;
            // Running maximum of bottoms, so it never decreases and everything before index s lies
            // above the window.
            for (i = 0; i < size; i++) {
                CardView.LayoutParams lp = params.get(i);
                limit = Math.max(limit, bottom(lp));
                bottom[i] = limit;
            }

            // Running minimum of tops from the end, also non-decreasing, so everything from index
            // e on lies below the window.
            limit = totalHeight;
            for (i = size - 1; i >= 0; i--) {
                CardView.LayoutParams lp = params.get(i);
                limit = Math.min(limit, top(lp));
                top[i] = limit;
            }

            mBottom = bottom;
            mTop = top;
        }

        private int top(CardView.LayoutParams lp) {
            if (lp.mTransform != null) {
                // Both helpers share one static scratch Rect, so each result is read before the
                // next call.
                Rect r = sTmpRect;
                r.set(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
                lp.mTransform.getBoundingRect(r);
                return r.top;
            } else {
                return lp.y - lp.staggerTop;
            }
        }

        private int bottom(CardView.LayoutParams lp) {
            if (lp.mTransform != null) {
                Rect r = sTmpRect;
                r.set(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
                lp.mTransform.getBoundingRect(r);
                return r.bottom;
            } else {
                return lp.y + lp.height + lp.staggerBottom;
            }
        }

        public void get(List<CardView.LayoutParams> params, int startY, int height, boolean[] visible) {
            // A miss gives the insertion point; with equal values any match still works, since
            // touching the edge fails the exact test below.
            int s = Arrays.binarySearch(mBottom, startY);
            if (s < 0) {
                s = -(s + 1);
            }

            int e = Arrays.binarySearch(mTop, startY + height);
            if (e < 0) {
                e = -(e + 1);
            }

            for (int i = s; i < e; i++) {
                CardView.LayoutParams lp = params.get(i);

                // Candidates between s and e still need the exact overlap test.
                if (top(lp) < startY + height
                        && bottom(lp) > startY) {
                    visible[i] = true;
                }
            }
        }
    }

    /**
     * Group index, pixel offset and fraction from scrollPosToCategoryPos, parcelable so it can be
     * saved and restored.
     */
    public static class CategoryPosition implements Parcelable {
        public static final CategoryPosition ORIGIN_POSITION = new CategoryPosition(0, 0, 0.0f);
        public static final Creator<CategoryPosition> CREATOR = new Creator<CategoryPosition>() {
            @Override
            public CategoryPosition createFromParcel(Parcel in) {
                return new CategoryPosition(in);
            }

            @Override
            public CategoryPosition[] newArray(int size) {
                return new CategoryPosition[size];
            }
        };

        private final int mIndex;
        private final float mOffset;
        private final int mPosition;

        private CategoryPosition(int index, int pos, float offset) {
            mIndex = index;
            mPosition = pos;
            mOffset = offset;
        }

        /**
         * Reads fields in the same order writeToParcel writes them: index, position, offset.
         */
        private CategoryPosition(Parcel in) {
            mIndex = in.readInt();
            mPosition = in.readInt();
            mOffset = in.readFloat();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(mIndex);
            out.writeInt(mPosition);
            out.writeFloat(mOffset);
        }

        @Override
        public String toString() {
            String indexText = "index=" + mIndex;
            String positionText = ", position=" + mPosition;
            String offsetText = ", offset=" + mOffset;
            return "{ CatPos " + indexText + positionText + offsetText + " }";
        }
    }
}
