/*
 * Chooses one of four CardViewConfig variants from the display width and orientation. A width
 * above 680 dp, converted with the display density, selects the large templates, which add one
 * column at every level. Landscape variants raise category spacing to 200, and the large landscape
 * variant also raises the margin to 10. All other spacing values, and the level count taken from
 * TEMPLATE_NORMAL, are shared through Default; both template arrays hold four levels.
 */
package com.velnenor.cardview;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * All possible levels can be implemented. each level defines a template grid.
 * <p>
 * Each level has the tile aspects (normal layout).
 * <li>level 0 aspects 1.0 ("square")
 * <li>level 1 aspects 0.76 ("land normal")
 * <li>level 2 aspects 0.73 ("land wide")
 * <li>level 3 aspects 2.0 ("landscape")
 */
public class DefaultCardViewConfig {

    // Level 0:                 Level 1:
    // 0   0   1   2            0   0   1
    // 0   0   3   4            0   0   2
    // 5   6   7   8            3   4   5
    private static final int[][][] TEMPLATE_NORMAL = {
            {
                    { 0, 0, 1, 2, },
                    { 0, 0, 3, 4, },
                    { 5, 6, 7, 8, },
            },
            {
                    { 0, 0, 1, },
                    { 0, 0, 2, },
                    { 3, 4, 5, },
            },
            {
                    { 0, 1, },
            },
            {
                    { 0, },
            },
    };
    /**
     * Each number is an item index, and a repeated number marks cells that one item spans, as Grid
     * reads them.
     */
    private static final int[][][] TEMPLATE_LARGE = {
            {
                    { 0, 0, 1, 2, 3, },
                    { 0, 0, 4, 5, 6, },
                    { 7, 8, 9, 10, 11, },
            },
            {
                    { 0, 0, 1, 2, },
                    { 0, 0, 3, 4, },
                    { 5, 6, 7, 8, },
            },
            {
                    { 0, 1, 2, },
            },
            {
                    { 0, 1, },
            },
    };

    /**
     * Width-to-height ratio of a tile per level, used as the divisor in getTileHeight.
     */
    private static final float[] ASPECTS_NORMAL = { 1.0f, 0.76f, 0.73f, 2.0f };

    private static final float[] ASPECTS_LARGE = { 1.0f, 0.79f, 0.77f, 2.0f };

    private static final float MAX_WIDTH_NORMAL_DP = 680;

    private static boolean isLarge(Resources res, int width) {
        float dpR = res.getDisplayMetrics().density;
        // Example: with density 2.0 the threshold is 1360 px, so a width of 1400 px counts as
        // large.
        return width > dpR * MAX_WIDTH_NORMAL_DP;
    }

    private static boolean isLandscape(Resources res) {
        Configuration config = res.getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static CardViewConfig fromWidth(Resources res, int width) {
        if (isLarge(res, width)) {
            return isLandscape(res) ? new LargeLandscape() : new Large();
        }
        else {
            return isLandscape(res) ? new NormalLandscape() : new Normal();
        }
    }

    private abstract static class Default implements CardViewConfig {

        @Override
        public int getLevelCount() {
            // Large variants also take the count from TEMPLATE_NORMAL, which works because both
            // arrays have four levels.
            return TEMPLATE_NORMAL.length;
        }

        @Override
        public int getGridColumnCount(int level) {
            // The column count is the length of the first row of the level's template.
            return TEMPLATE_NORMAL[level][0].length;
        }

        @Override
        public Grid createGrid(int level, boolean mirror) {
            return new Grid(TEMPLATE_NORMAL[level], mirror);
        }

        @Override
        public int getTileHeight(int level, int tileWidth) {
            // Adding 0.5 before truncation rounds to the nearest pixel. Example: width 300 at
            // normal level 1 gives 300 / 0.76 = 394.7, plus 0.5 is 395.2, truncated to 395.
            return (int) (tileWidth / getTileAspect(level) + 0.5f);
        }

        public float getTileAspect(int level) {
            return ASPECTS_NORMAL[level];
        }

        @Override
        public float getSpacingDp() {
            return 4;
        }

        @Override
        public float getMarginDp(int level) {
            return 1.33f;
        }

        /**
         * Define the top space between category header and it's contents(items or image).
         * @return The offset in pixels.
         */
        @Override
        public int categoryHeaderTopSpace(int height, int titleHeight, int imageHeight) {
            // Only height is used. Example: height 200 gives 75.0 + 0.5 = 75.5, truncated to 75.
            return (int) (0.375f * height + 0.5f);
        }

        @Override
        public float categorySpacingDp() {
            return 60;
        }

        @Override
        public float categorySpacingDpInSamePage() {
            return 36;
        }

        /**
         * Padding dp value for category info.
         * @return dp of category info
         */
        @Override
        public float categoryInfoSpacingDp() {
            return 60;
        }

        @Override
        public float nextCategorySpacingDp() {
            return 180;
        }
    }

    private static class Normal extends Default {}

    /**
     * Swaps in TEMPLATE_LARGE and ASPECTS_LARGE; the spacing values stay those of Default.
     */
    private static class Large extends Default {

        @Override
        public int getGridColumnCount(int level) {
            return TEMPLATE_LARGE[level][0].length;
        }

        @Override
        public Grid createGrid(int level, boolean mirror) {
            return new Grid(TEMPLATE_LARGE[level], mirror);
        }

        @Override
        public float getTileAspect(int level) {
            return ASPECTS_LARGE[level];
        }
    }

    private static class NormalLandscape extends Normal {

        @Override
        public float categorySpacingDp() {
            return 200.0f;
        }
    }

    /**
     * Extends Large, so it keeps the large templates and aspects and changes only the spacing and
     * margin.
     */
    private static class LargeLandscape extends Large {

        @Override
        public float categorySpacingDp() {
            return 200.0f;
        }

        @Override
        public float getMarginDp(int level) {
            return 10.0f;
        }
    }
}
