/*
 * Picks a CardViewConfig for the current screen: create() reads smallestScreenWidthDp and
 * orientation and returns a tablet, phablet or phone variant in landscape or portrait, and
 * createListConfig() returns a single-level list layout. The device variants take grid templates,
 * tile aspects and per-level margins from LargeCustomGridTemplate. They inherit spacing, tile
 * height and header placement from Default and its DefaultLand or DefaultPort subclasses. Grid
 * tile heights go through the static sTileHeightCalculator, which the first create() call builds.
 * Before that call, getTileHeight falls back to width divided by aspect.
 */
package com.velnenor.cardview.compat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.velnenor.cardview.CardViewConfig;
import com.velnenor.cardview.Constants;
import com.velnenor.cardview.Grid;

/**
 * The CustomCardViewConfig provides CardViewConfig with custom layout
 */
public final class CustomCardViewConfig {

    /**
     * Resource type, package and name passed together to Resources.getIdentifier to find the
     * platform navigation bar height.
     */
    private static final String DIMEN = "dimen";

    private static final String ANDROID = "android";

    private static final String NAVIGATION_BAR_HEIGHT = "navigation_bar_height";

    /**
     * List layout for every case except tablet landscape: one level holding one row with one cell,
     * so getGridColumnCount reports 1.
     */
    private static final int[][][] GRID_TEMPLATE_LIST = new int[][][] {
            { // LEVEL1
              {
                0
              }
            }
    };
    /**
     * Tablet landscape list layout: one row with tiles 0 and 1 side by side, giving 2 columns.
     */
    private static final int[][][] GRID_TEMPLATE_LIST_LAND_TABLET = new int[][][] {
            { // LEVEL1
              {
                    0, 1
              }
            }
    };
    /**
     * List aspects are width over height; with 4.466 a 1080 px wide tile gets (int)(1080 / 4.466 +
     * 0.5) = 242 px. Each list aspect array has one entry, so only level 0 is valid.
     */
    private static final float[] ASPECT_LIST_PORT = {
            4.466F
    };
    private static final float[] ASPECT_LIST_LAND = {
            7.441F
    };
    private static final float[] ASPECT_LIST_PORT_TABLET = {
            7.97F
    };
    private static final float[] ASPECT_LIST_LAND_TABLET = {
            6.385F
    };
    /**
     * Fallback returned by each getMarginDp override only when its per-level margin array is null.
     */
    private static final float MARGIN_DP = 1.33F;

    /**
     * Tile spacing for every grid config through Default.getSpacingDp; ListViewConfig returns
     * LIST_SPACING_DP instead.
     */
    private static final float SPACING_DP = 4;

    // Spacing between items and category info
    private static final float CATEGORY_SPACING_DP = 60;

    // Spacing between different categories in same page
    private static final float CATEGORY_SPACING_DP_IN_SAME_PAGE_PHONE = 36.0F;

    /**
     * Returned by TabletLand and TabletPort; both phone and both phablet variants use the phone
     * value above.
     */
    private static final float CATEGORY_SPACING_DP_IN_SAME_PAGE_TABLET = 72.0F;

    /**
     * Returned by DefaultPort for all portrait grid configs; the landscape value below serves
     * DefaultLand.
     */
    private static final float CATEGORY_INFO_SPACING_PORT_DP = 60;
    private static final float CATEGORY_INFO_SPACING_LAND_DP = 5;

    // Spacing between different page
    private static final float NEXT_CATEGORY_SPACING_PHONE_DP = 135.0F;

    /**
     * Gap between pages for both tablet variants; phones and phablets use the phone value.
     */
    private static final float NEXT_CATEGORY_SPACING_TABLET_DP = 180.0F;

    /**
     * Header top-space ratios are fractions of the display height used by categoryHeaderTopSpace;
     * e.g. 0.313 of a 1920 px screen gives (int)(600.96 + 0.5) = 601 px.
     */
    private static final float CATEGORY_HEADER_TOP_SPACE_PHONE_PORT = 0.313f;

    private static final float CATEGORY_HEADER_TOP_SPACE_TABLET_PORT = 0.34f;

    private static final float CATEGORY_HEADER_TOP_SPACE_PHONE_LAND = 0.75f;

    private static final float CATEGORY_HEADER_TOP_SPACE_TABLET_LAND = 0.62f;

    /**
     * Used only by PhabletPort; phablet landscape keeps the phone landscape ratio through
     * PhoneLand.
     */
    private static final float CATEGORY_HEADER_TOP_SPACE_PHABLET_PORT = 0.33f;

    /**
     * Aliases to the LargeCustomGridTemplate tables; each template, aspect and margin array has
     * four levels, indexed 0 to 3, so a level passed to these configs must stay below
     * getLevelCount().
     */
    private static final int[][][] PHONE_PORTRAIT = LargeCustomGridTemplate.PHONE_PORTRAIT;

    private static final int[][][] PHONE_LANDSCAPE = LargeCustomGridTemplate.PHONE_LANDSCAPE;

    private static final int[][][] TABLET_PORTRAIT = LargeCustomGridTemplate.TABLET_PORTRAIT;

    private static final int[][][] TABLET_LANDSCAPE = LargeCustomGridTemplate.TABLET_LANDSCAPE;

    private static final float[] ASPECTS_PHONE = LargeCustomGridTemplate.ASPECTS_PHONE;

    private static final float[] ASPECTS_TABLET_PORT = LargeCustomGridTemplate.ASPECTS_TABLET_PORT;

    private static final float[] ASPECTS_TABLET_LAND = LargeCustomGridTemplate.ASPECTS_TABLET_LAND;

    /**
     * Per-level margins in dp. The phone portrait table is all zeros; the other tables are
     * non-zero only at index 3, e.g. getMarginDp(3) gives 60 on phone landscape and 0 for levels 0
     * to 2.
     */
    private static final int[] MARGIN_DP_PHONE_PORT = LargeCustomGridTemplate.IMARGIN_DP_PHONE_PORT;

    private static final int[] MARGIN_DP_PHONE_LAND = LargeCustomGridTemplate.MARGIN_DP_PHONE_LAND;

    private static final int[] MARGIN_DP_TABLET_PORT = LargeCustomGridTemplate.IMARGIN_DP_TABLET_PORT;

    private static final int[] MARGIN_DP_TABLET_LAND = LargeCustomGridTemplate.MARGIN_DP_TABLET_LAND;

    private static final int[] MARGIN_DP_PHABLET_LAND = LargeCustomGridTemplate.MARGIN_DP_PHABLET_LAND;

    static final boolean NEW_TILE_LAYOUT = true;

    /**
     * Set by the first create() call and shared by every Default instance; nothing resets it, so
     * later calls keep the panel mode and sizes read from the first context.
     */
    private static ITileHeightCalculator sTileHeightCalculator;

    /**
     * Whether Large item panel is on side or bottom
     * @param context context
     * @return true when side panel, false otherwise
     */
    public static boolean isLargeItemPanelSide(Context context) {
        // Side panel means smallestScreenWidthDp reaches the tablet threshold, the same test
        // create() uses to pick the tablet classes.
        return LargeCustomGridTemplate.isSidePanel(context);
    }

    /**
     * Creates a CustomCardViewConfig for CardList
     *
     * @param context Context
     * @param isFixHeaderHeight Whether header height is fixed
     */
    public static CardViewConfig create(Context context, boolean isFixHeaderHeight) {
        int orientation = context.getResources().getConfiguration().orientation;
        int smallestWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        // Only the first call builds the calculator; later calls reuse it, even after rotation or
        // with another context.
        if (sTileHeightCalculator == null) {
            // The calculator reads density, side-panel mode and bottom panel size from this
            // context once, at construction.
            LargeCustomGridTemplate.TileHeightCalculator calc =
                    new LargeCustomGridTemplate.TileHeightCalculator(context);
            // Adapter that forwards each call to the captured calculator, so Default.getTileHeight
            // sees only ITileHeightCalculator.
            sTileHeightCalculator = new ITileHeightCalculator() {
                @Override
                public int calc(int level, float aspect, int tileWidth) {
                    return calc.calc(level, aspect, tileWidth);
                }
            };
        }
        // The tablet threshold is tested before the phablet one, so a width meeting both gets a
        // tablet class; below both, the phone classes apply. Only ORIENTATION_LANDSCAPE selects a
        // landscape variant; any other orientation value gets portrait.
        return smallestWidth >= Constants.TABLET_SMALLEST_WIDTH ?
                isLandscape(orientation) ? new TabletLand(context, isFixHeaderHeight)
                        : new TabletPort(context, isFixHeaderHeight) :
                smallestWidth >= Constants.PHABLET_SMALLEST_WIDTH ?
                        isLandscape(orientation) ? new PhabletLand(context, isFixHeaderHeight)
                                : new PhabletPort(context, isFixHeaderHeight) :
                        isLandscape(orientation) ? new PhoneLand(context, isFixHeaderHeight)
                                : new PhonePort(context, isFixHeaderHeight);

    }

    /**
     * Creates a CustomCardViewConfig for ListView
     *
     * @param context Context
     */
    public static CardViewConfig createListConfig(Context context) {
        // List configs pass false for isFixHeaderHeight, so they never read the hardware display
        // size.
        return new ListViewConfig(context);
    }

    private static boolean isLandscape(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Keeps PhoneLand's templates, aspects and spacings and changes only the margins, e.g. level 3
     * gets 90 dp instead of 60.
     */
    private static class PhabletLand extends PhoneLand {
        PhabletLand(Context context, boolean isFixHeaderHeight) {
            super(context, isFixHeaderHeight);
        }

        @Override
        public float getMarginDp(int level) {
            return MARGIN_DP_PHABLET_LAND != null ? MARGIN_DP_PHABLET_LAND[level] : MARGIN_DP;
        }
    }

    /**
     * Same as PhonePort except the header top-space ratio, 0.33 instead of 0.313.
     */
    private static class PhabletPort extends PhonePort {
        PhabletPort(Context context, boolean isFixHeaderHeight) {
            super(context, isFixHeaderHeight);
        }

        @Override
        protected float getCategoryHeaderTopSpaceRatio() {
            return CATEGORY_HEADER_TOP_SPACE_PHABLET_PORT;
        }
    }

    private static class TabletLand extends DefaultLand {
        /**
         * Level count, column count and grids all come from this one table, so its levels must
         * line up with ASPECTS_TABLET_LAND and MARGIN_DP_TABLET_LAND.
         */
        private static final int[][][] TEMPLATE = TABLET_LANDSCAPE;

        TabletLand(Context context, boolean isFixHeaderHeight) {
            super(context, isFixHeaderHeight);
        }

        @Override
        public int getLevelCount() {
            return TEMPLATE.length;
        }

        @Override
        public int getGridColumnCount(int level) {
            // Column count is the length of the first row; every LargeCustomGridTemplate level has
            // one row, so level 0 here yields 7.
            return TEMPLATE[level][0].length;
        }

        @Override
        public Grid createGrid(int level, boolean mirror) {
            return new Grid(TEMPLATE[level], mirror);
        }

        @Override
        public float getTileAspect(int level) {
            return ASPECTS_TABLET_LAND[level];
        }

        @Override
        protected float getCategoryHeaderTopSpaceRatio() {
            return CATEGORY_HEADER_TOP_SPACE_TABLET_LAND;
        }

        @Override
        public float categorySpacingDpInSamePage() {
            return CATEGORY_SPACING_DP_IN_SAME_PAGE_TABLET;
        }

        @Override
        public float nextCategorySpacingDp() {
            return NEXT_CATEGORY_SPACING_TABLET_DP;
        }

        @Override
        public float getMarginDp(int level) {
            return MARGIN_DP_TABLET_LAND != null ? MARGIN_DP_TABLET_LAND[level] : MARGIN_DP;
        }
    }

    private static class TabletPort extends DefaultPort {
        /**
         * Pairs TABLET_PORTRAIT with ASPECTS_TABLET_PORT; level 0 has 5 columns and level 3 has
         * one.
         */
        private static final int[][][] TEMPLATE = TABLET_PORTRAIT;

        TabletPort(Context context, boolean isFixHeaderHeight) {
            super(context, isFixHeaderHeight);
        }

        @Override
        public int getLevelCount() {
            return TEMPLATE.length;
        }

        @Override
        public int getGridColumnCount(int level) {
            return TEMPLATE[level][0].length;
        }

        @Override
        public Grid createGrid(int level, boolean mirror) {
            return new Grid(TEMPLATE[level], mirror);
        }

        @Override
        public float getTileAspect(int level) {
            return ASPECTS_TABLET_PORT[level];
        }

        @Override
        protected float getCategoryHeaderTopSpaceRatio() {
            return CATEGORY_HEADER_TOP_SPACE_TABLET_PORT;
        }

        @Override
        public float categorySpacingDpInSamePage() {
            return CATEGORY_SPACING_DP_IN_SAME_PAGE_TABLET;
        }

        @Override
        public float nextCategorySpacingDp() {
            return NEXT_CATEGORY_SPACING_TABLET_DP;
        }

        @Override
        public float getMarginDp(int level) {
            return MARGIN_DP_TABLET_PORT != null ? MARGIN_DP_TABLET_PORT[level] : MARGIN_DP;
        }
    }

    private static class PhoneLand extends DefaultLand {
        /**
         * Uses ASPECTS_PHONE, the same aspect table as phone portrait, with the wider
         * PHONE_LANDSCAPE template.
         */
        private static final int[][][] TEMPLATE = PHONE_LANDSCAPE;

        PhoneLand(Context context, boolean isFixHeaderHeight) {
            super(context, isFixHeaderHeight);
        }

        @Override
        public int getLevelCount() {
            return TEMPLATE.length;
        }

        @Override
        public int getGridColumnCount(int level) {
            return TEMPLATE[level][0].length;
        }

        @Override
        public Grid createGrid(int level, boolean mirror) {
            return new Grid(TEMPLATE[level], mirror);
        }

        @Override
        public float getTileAspect(int level) {
            return ASPECTS_PHONE[level];
        }

        @Override
        protected float getCategoryHeaderTopSpaceRatio() {
            return CATEGORY_HEADER_TOP_SPACE_PHONE_LAND;
        }

        @Override
        public float categorySpacingDpInSamePage() {
            return CATEGORY_SPACING_DP_IN_SAME_PAGE_PHONE;
        }

        @Override
        public float nextCategorySpacingDp() {
            return NEXT_CATEGORY_SPACING_PHONE_DP;
        }

        @Override
        public float getMarginDp(int level) {
            return MARGIN_DP_PHONE_LAND != null ? MARGIN_DP_PHONE_LAND[level] : MARGIN_DP;
        }
    }

    private static class PhonePort extends DefaultPort {
        private static final int[][][] TEMPLATE = PHONE_PORTRAIT;

        PhonePort(Context context, boolean isFixHeaderHeight) {
            super(context, isFixHeaderHeight);
        }

        @Override
        public int getLevelCount() {
            return TEMPLATE.length;
        }

        @Override
        public int getGridColumnCount(int level) {
            return TEMPLATE[level][0].length;
        }

        @Override
        public Grid createGrid(int level, boolean mirror) {
            return new Grid(TEMPLATE[level], mirror);
        }

        @Override
        public float getTileAspect(int level) {
            return ASPECTS_PHONE[level];
        }

        @Override
        public float categorySpacingDpInSamePage() {
            return CATEGORY_SPACING_DP_IN_SAME_PAGE_PHONE;
        }

        @Override
        protected float getCategoryHeaderTopSpaceRatio() {
            return CATEGORY_HEADER_TOP_SPACE_PHONE_PORT;
        }

        @Override
        public float nextCategorySpacingDp() {
            return NEXT_CATEGORY_SPACING_PHONE_DP;
        }

        @Override
        public float getMarginDp(int level) {
            return MARGIN_DP_PHONE_PORT != null ? MARGIN_DP_PHONE_PORT[level] : MARGIN_DP;
        }
    }

    /**
     * Base for every config: holds the optional hardware display height and supplies spacing and
     * tile height; subclasses provide templates, aspects and header placement.
     */
    private static abstract class Default implements CardViewConfig {

        /**
         * Physical display height in px when header height is fixed, otherwise 0; it is also 0
         * when no display is found, and categoryHeaderTopSpace then uses the height passed in.
         */
        int mDisplayHeight;

        Default(Context context, boolean isFixHeaderHeight) {
            if (isFixHeaderHeight) {
                // calculate display height on Hardware
                mDisplayHeight = getHwDisplayHeight(context);
            }
        }

        @Override
        public float getSpacingDp() {
            return SPACING_DP;
        }

        @Override
        public float categorySpacingDp() {
            return CATEGORY_SPACING_DP;
        }

        @Override
        public int getTileHeight(int level, int tileWidth) {
            float aspect = getTileAspect(level);
            // The shared calculator returns a 16:9-based height for level 3 and width / aspect
            // otherwise; the fallback rounds the same way, e.g. 300 / 0.85 + 0.5 gives 353.
            if (sTileHeightCalculator != null) {
                return sTileHeightCalculator.calc(level, aspect, tileWidth);
            } else {
                return (int) (tileWidth / aspect + 0.5f);
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        private int getHwDisplayHeight(Context context) {
            int ret = 0;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null && wm.getDefaultDisplay() != null) {
                Point size = new Point();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // The getRealSize() API is available from 4.2 (API level 17)
                    wm.getDefaultDisplay().getRealSize(size);
                    ret = size.y;
                } else {
                    // Add the navigation bar height to the visible display size
                    wm.getDefaultDisplay().getSize(size);
                    ret = size.y + getNavigationBarHeightIfNeeded(context);
                }
            }
            return ret;
        }

        /**
         * Adds the bar only in portrait or on tablets; phone landscape gets 0.
         */
        private int getNavigationBarHeightIfNeeded(Context context) {
            int ret = 0;
            if (context != null && context.getResources() != null) {
                Configuration config = context.getResources().getConfiguration();
                if (config != null && (config.orientation == Configuration.ORIENTATION_PORTRAIT
                        || isTablet(config))) {
                    try {
                        int resourceId = context.getResources().getIdentifier(
                                NAVIGATION_BAR_HEIGHT, DIMEN, ANDROID);
                        // getIdentifier returns 0 when the resource is absent, leaving the height
                        // at 0; a NotFoundException from the lookup also ends with 0.
                        if (resourceId > 0) {
                            ret = context.getResources().getDimensionPixelSize(resourceId);
                        }
                    } catch (Resources.NotFoundException e) {
                        // nop
                    }
                }
            }
            return ret;
        }

        /**
         * Shared by ListViewConfig and the navigation bar check; applies the same tablet threshold
         * as create().
         */
        boolean isTablet(Configuration config) {
            return (config.smallestScreenWidthDp >= Constants.TABLET_SMALLEST_WIDTH);
        }

        /** @return tile aspect ratio of the given level */
        public abstract float getTileAspect(int level);

    }

    private static abstract class DefaultLand extends Default {
        DefaultLand(Context context, boolean isFixHeaderHeight) {
            super(context, isFixHeaderHeight);
        }

        @Override
        public int categoryHeaderTopSpace(int height, int titleHeight, int headerHeight) {
            // Rounds height × ratio to the nearest pixel, preferring the hardware height when one
            // was captured; e.g. 1080 × 0.75 + 0.5 gives 810.
            int itemAreaPos = (int) ((mDisplayHeight > 0 ? mDisplayHeight : height)
                    * getCategoryHeaderTopSpaceRatio() + 0.5f);

            // Exclude the title bar height when it fits inside the top space
            if (titleHeight > 0 && titleHeight < itemAreaPos) {
                // With titleHeight 56 the result drops to 754; a title of 810 or more leaves 810,
                // and zero or negative titles are ignored.
                itemAreaPos -= titleHeight;
            }

            return itemAreaPos;
        }

        @Override
        public float categoryInfoSpacingDp() {
            return CATEGORY_INFO_SPACING_LAND_DP;
        }

        /** Abstract method @return category header top space ratio */
        protected abstract float getCategoryHeaderTopSpaceRatio();
    }

    private static abstract class DefaultPort extends Default {
        DefaultPort(Context context, boolean isFixHeaderHeight) {
            super(context, isFixHeaderHeight);
        }

        @Override
        public int categoryHeaderTopSpace(int height, int titleHeight, int headerHeight) {
            // Portrait keeps the full rounded result and does not subtract the title height,
            // unlike the landscape version.
            int itemAreaPos = (int) ((mDisplayHeight > 0 ? mDisplayHeight : height)
                    * getCategoryHeaderTopSpaceRatio() + 0.5f);
            return itemAreaPos;
        }

        @Override
        public float categoryInfoSpacingDp() {
            return CATEGORY_INFO_SPACING_PORT_DP;
        }

        /** Abstract method @return category header top space ratio */
        protected abstract float getCategoryHeaderTopSpaceRatio();
    }

    /**
     * Single-level list layout that bypasses the shared tile height calculator and returns zero
     * for margins, header space and page gap.
     */
    private static class ListViewConfig extends Default {

        private static final float LIST_SPACING_DP = 1.0F;

        /**
         * Both flags are read once at construction, so a configuration change needs a new
         * ListViewConfig.
         */
        private final boolean mIsTablet;

        private final boolean mIsLandscape;

        ListViewConfig(Context context) {
            super(context, false);
            mIsTablet = isTablet(context.getResources().getConfiguration());
            mIsLandscape = isLandscape(
                    context.getResources().getConfiguration().orientation);
        }

        @Override
        public int getLevelCount() {
            return mIsTablet && mIsLandscape ? GRID_TEMPLATE_LIST_LAND_TABLET.length
                    : GRID_TEMPLATE_LIST.length;
        }

        @Override
        public int getGridColumnCount(int level) {
            // Reads the first row of level 0 whatever level is passed; both list tables have a
            // single level.
            return mIsTablet && mIsLandscape ? GRID_TEMPLATE_LIST_LAND_TABLET[0][0].length
                    : GRID_TEMPLATE_LIST[0][0].length;
        }

        @Override
        public Grid createGrid(int level, boolean mirror) {
            return mIsTablet && mIsLandscape
                    ? new Grid(GRID_TEMPLATE_LIST_LAND_TABLET[level], mirror)
                    : new Grid(GRID_TEMPLATE_LIST[level], mirror);
        }

        @Override
        public float getTileAspect(int level) {
            // Tablet-ness comes from smallestScreenWidthDp and the orientation from the
            // configuration; every list aspect array has one entry, so level must be 0.
            return mIsTablet ? (mIsLandscape ? ASPECT_LIST_LAND_TABLET[level]
                    : ASPECT_LIST_PORT_TABLET[level])
                    : (mIsLandscape ? ASPECT_LIST_LAND[level] : ASPECT_LIST_PORT[level]);
        }

        @Override
        public int categoryHeaderTopSpace(int height, int titleHeight, int headerHeight) {
            return 0;
        }

        @Override
        public float categoryInfoSpacingDp() {
            return 0F;
        }

        @Override
        public float getSpacingDp() {
            return LIST_SPACING_DP;
        }

        @Override
        public float categorySpacingDpInSamePage() {
            return LIST_SPACING_DP;
        }

        @Override
        public float nextCategorySpacingDp() {
            return 0F;
        }

        @Override
        public int getTileHeight(int level, int tileWidth) {
            float aspect = getTileAspect(level);
            // Plain width / aspect rounding, e.g. 1080 px at 4.466 gives 242 px.
            return (int) (tileWidth / aspect + 0.5f);
        }

        @Override
        public float getMarginDp(int level) {
            return 0F;
        }
    }

    interface ITileHeightCalculator {
        /**
         * Returns a tile height in px for a level index, an aspect (width over height) and a tile
         * width in px.
         */
        int calc(int level, float aspect, int tileWidth);
    }

}
