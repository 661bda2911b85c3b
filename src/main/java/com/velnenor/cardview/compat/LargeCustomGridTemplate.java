package com.velnenor.cardview.compat;

import android.content.Context;
import android.content.res.Configuration;

import com.velnenor.cardview.Constants;

/**
 * The LargeCustomGridTemplate provides template data using CardViewConfig
 */
public class LargeCustomGridTemplate {

    /**
     * Grid templates, one per level. Each level is a single row holding the tile index of every
     * cell.
     */

    static final int[][][] PHONE_PORTRAIT = new int[][][] {
            { // LEVEL1
                    {0, 1, 2, 3}
            },
            { // LEVEL2
                    {0, 1, 2}
            },
            { // LEVEL3
                    { 0, 1}
            },
            { // LEVEL4
                    { 0}
            }
    };

    /**
     * Each level is one row, so a level's column count equals its tile count. There are four
     * levels to match the aspect and margin arrays.
     */
    static final int[][][] PHONE_LANDSCAPE = new int[][][] {
            { // LEVEL1
                    {0, 1, 2, 3, 4, 5, 6}
            },
            { // LEVEL2
                    {0, 1, 2, 3, 4}
            },
            { // LEVEL3
                    {0, 1, 2, 3}
            },
            { // LEVEL4
                    {0}
            }
    };

    static final int[][][] TABLET_PORTRAIT = new int[][][] {
            { // LEVEL1
                    {0, 1, 2, 3, 4}
            },
            { // LEVEL2
                    {0, 1, 2, 3}
            },
            { // LEVEL3
                    {0, 1, 2}
            },
            { // LEVEL4
                    {0}
            }
    };

    static final int[][][] TABLET_LANDSCAPE = new int[][][] {
            { // LEVEL1
                    {0, 1, 2, 3, 4, 5, 6}
            },
            { // LEVEL2
                    {0, 1, 2, 3, 4}
            },
            { // LEVEL3
                    {0, 1, 2, 3}
            },
            { // LEVEL4
                    {0}
            }
    };

    /**
     * Aspect ratio
     */
    static final float[] ASPECTS_PHONE = new float[] {
            1.0f,
            0.85f,
            0.73f,
            1.778f
    };

    /**
     * For level index 3, the calculator replaces this aspect with a 16:9 image height whenever a
     * side or bottom panel applies.
     */
    static final float[] ASPECTS_TABLET_PORT = new float[] {
            1.0f,
            0.87f,
            0.77f,
            1.778f
    };

    static final float[] ASPECTS_TABLET_LAND = new float[] {
            1.0f,
            0.89f,
            0.80f,
            1.778f
    };

    /** Margin in dp per level */
    static final int[] IMARGIN_DP_PHONE_PORT = new int[] {
            0, 0, 0, 0};

    /**
     * Only level index 3 gets a side margin.
     */
    static final int[] MARGIN_DP_PHONE_LAND = new int[] {
            0, 0, 0, 60
    };

    static final int[] IMARGIN_DP_TABLET_PORT = new int[] {
            0, 0, 0, 60
    };

    static final int[] MARGIN_DP_TABLET_LAND = new int[] {
            0, 0, 0, 90
    };

    static final int[] MARGIN_DP_PHABLET_LAND = new int[] {
            0, 0, 0, 90
    };

    /**
     * TileHeight calculator
     */
    static class TileHeightCalculator {

        private static final int PANEL_SIZE_DP = 56;

        /**
         * Share of the tile width taken by the image on a side panel tile
         */
        private static final float IMAGE_PANEL_RATIO = 0.667f;

        /**
         * Used when the smallest width is at least 540dp. From 600dp the side panel applies
         * instead, so it then has no effect.
         */
        private static final int PHABLET_PANEL_SIZE_DP = 72;

        private final int mLargeBottomPanelSize;

        private final boolean mIsSidePanel;

        TileHeightCalculator(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            mIsSidePanel = isSidePanel(context);
            boolean isPhablet = context.getResources()
                    .getConfiguration().smallestScreenWidthDp >= Constants.PHABLET_SMALLEST_WIDTH;
            if (mIsSidePanel) {
                mLargeBottomPanelSize = 0;
            } else {
                // Panel size in pixels, rounded: 56dp at density 3.0 gives 168px.
                mLargeBottomPanelSize = (int) ((isPhablet ? PHABLET_PANEL_SIZE_DP : PANEL_SIZE_DP)
                        * density + 0.5f);
            }
        }

        int calc(int level, float aspect, int tileWidth) {
            // This is level index 3, the fourth level. Side panel example: a 900px tile gives a
            // 600.3px image and a 338px height.
            if (level == 3) {
                if (mIsSidePanel) {
                    // Image takes part of the tile width, the panel the rest
                    float imageWidth = tileWidth * IMAGE_PANEL_RATIO;
                    // Tile height is that of a 16:9 image
                    return (int) (imageWidth * 9.0f / 16.0f + 0.5f);
                } else if (mLargeBottomPanelSize > 0) {
                    // 16:9 image with the bottom panel below it
                    float imageHeight = tileWidth * 9.0f / 16.0f;
                    // For example, a 1000px tile with a 168px panel gives 562.5 + 168, which
                    // rounds to 731.
                    return (int) (mLargeBottomPanelSize + imageHeight + 0.5f);
                }
            }
            // Any other level, or a bottom panel that rounded to 0, uses plain width over aspect.
            return (int) (tileWidth / aspect + 0.5f);
        }
    }

    static boolean isSidePanel(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= Constants.TABLET_SMALLEST_WIDTH;
    }
}
