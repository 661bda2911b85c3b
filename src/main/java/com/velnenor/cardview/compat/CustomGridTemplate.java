/*
 * Holds grid templates and tile aspect ratios for phone and tablet in portrait and landscape, four
 * levels each, in the same table shapes that CustomCardViewConfig reads. Each level's aspect sits
 * at the same index of the matching aspect array. In the three-row levels a lead tile 0 covers a
 * 2×2 block.
 */
package com.velnenor.cardview.compat;

/**
 * The CustomGridTemplate provides template data using CardViewConfig
 */
public class CustomGridTemplate {

    /**
     * Grid templates, one per level. Each row lists the tile index of every cell; a tile that
     * spans several cells repeats its index in each of them.
     */

    static final int[][][] PHONE_PORTRAIT = new int[][][] {
            { // LEVEL1
              {
                      0, 0, 1, 2
              }, {
                      0, 0, 3, 4
              }, {
                      5, 6, 7, 8
              }
            },
            { // LEVEL2
              {
                      0, 0, 1
              }, {
                      0, 0, 2
              }, {
                      3, 4, 5
              }
            },
            { // LEVEL3
              {
                    0, 1
              }
            },
            { // LEVEL4
              {
                    0
              }
            }
    };

    /**
     * Level 1 is 7 columns by 3 rows: tile 0 covers the 2×2 block at top left and tiles 1 to 17
     * take one cell each, 18 tiles in all.
     */
    static final int[][][] PHONE_LANDSCAPE = new int[][][] {
            { // LEVEL1
              {
                      0, 0, 1, 2, 3, 4, 5
              }, {
                      0, 0, 6, 7, 8, 9, 10
              }, {
                      11, 12, 13, 14, 15, 16, 17
              }
            },
            { // LEVEL2
              {
                      0, 0, 1, 2, 3
              }, {
                      0, 0, 4, 5, 6
              }, {
                      7, 8, 9, 10, 11
              }
            },
            { // LEVEL3
              {
                    0, 1, 2, 3
              }
            },
            { // LEVEL4
              {
                    0, 1
              }
            }
    };

    /**
     * Level 1 is 5 columns by 3 rows with 12 tiles; level 2 drops to 4 columns and 9 tiles and
     * keeps the 2×2 lead tile.
     */
    static final int[][][] TABLET_PORTRAIT = new int[][][] {
            { // LEVEL1
              {
                      0, 0, 1, 2, 3
              }, {
                      0, 0, 4, 5, 6
              }, {
                      7, 8, 9, 10, 11
              }
            },
            { // LEVEL2
              {
                      0, 0, 1, 2
              }, {
                      0, 0, 3, 4
              }, {
                      5, 6, 7, 8
              }
            },
            { // LEVEL3
              {
                    0, 1, 2
              }
            },
            { // LEVEL4
              {
                    0, 1
              }
            },
    };

    /**
     * Level 1 spans 8 columns and 21 tiles; a column count read from the first row's length counts
     * the lead tile's two cells.
     */
    static final int[][][] TABLET_LANDSCAPE = new int[][][] {
            { // LEVEL1
              {
                      0, 0, 1, 2, 3, 4, 5, 6
              }, {
                      0, 0, 7, 8, 9, 10, 11, 12
              }, {
                      13, 14, 15, 16, 17, 18, 19, 20
              }
            },
            { // LEVEL2
              {
                      0, 0, 1, 2, 3, 4
              }, {
                      0, 0, 5, 6, 7, 8
              }, {
                      9, 10, 11, 12, 13, 14
              }
            },
            { // LEVEL3
              {
                    0, 1, 2, 3, 4
              }
            },
            { // LEVEL4
              {
                    0, 1, 2
              }
            },
    };

    /**
     * Aspect ratio
     */
    static final float[] ASPECTS_PHONE = new float[] {
            1.0f,
            0.85f,
            0.73f,
            2.0f
    };

    /**
     * Aspect is width over height, so the 2.0 at index 3 makes a 400 px wide tile 200 px tall when
     * height is width / aspect.
     */
    static final float[] ASPECTS_TABLET_PORT = new float[] {
            1.0f,
            0.87f,
            0.77f,
            2.0f
    };

    /**
     * Differs from the tablet portrait table only at index 1, 0.89 instead of 0.87.
     */
    static final float[] ASPECTS_TABLET_LAND = new float[] {
            1.0f,
            0.89f,
            0.77f,
            2.0f
    };

}
