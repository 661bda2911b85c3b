package com.velnenor.cardview;

/**
 * The grid is a layout pattern to align the {@link View}s in an area.
 */
public class Grid {

    private final int[] mXs;

    private final int[] mYs;

    private final int[] mWs;

    private final int[] mHs;

    private final int[] mTotalHeights;

    private final int mCount;

    private final int mColumns;

    private final boolean mMirror;

    /**
     * Creates grid layout.
     *
     * @param grid   The grid template. The index of the item must be unique and
     *               continuous number starts from 0. Items beyond the template
     *               are laid out one per cell below it.
     * @param mirror If true, the layout will be horizontally mirrored.
     */
    public Grid(int[][] grid, boolean mirror) {
        // count = highest item index + 1. Indices must run from 0 with no gaps, or some entries
        // stay unset.
        int count = -1;
        for (int y = 0; y < grid.length; ++y) {
            for (int x = 0; x < grid[y].length; ++x) {
                count = Math.max(count, grid[y][x] + 1);
            }
        }
        mXs = new int[count];
        mYs = new int[count];
        mWs = new int[count];
        mHs = new int[count];
        mTotalHeights = new int[count];

        // The reverse scan writes each item last at its top-left cell, so mXs and mYs hold that
        // cell.
        for (int y = grid.length - 1; y >= 0; --y) {
            for (int x = grid[y].length - 1; x >= 0; --x) {
                int i = grid[y][x];
                mXs[i] = x;
                mYs[i] = y;
            }
        }
        // The forward scan writes last at the bottom-right cell. For level 0, item 0 gets width 2
        // and height 2.
        for (int y = 0; y < grid.length; ++y) {
            for (int x = 0; x < grid[y].length; ++x) {
                int i = grid[y][x];
                mWs[i] = (x - mXs[i] + 1);
                mHs[i] = (y - mYs[i] + 1);
            }
        }
        int h = 0;
        // mTotalHeights[i] is the number of rows needed to hold items 0 through i.
        for (int i = 0; i < count; ++i) {
            h = Math.max(h, mYs[i] + mHs[i]);
            mTotalHeights[i] = h;
        }
        mCount = count;
        mColumns = grid[0].length;
        mMirror = mirror;
        if (mMirror) {
            for (int i = 0; i < mCount; ++i) {
                // Mirrors the left edge. With 4 columns, an item of width 2 at x 0 moves to x 2.
                mXs[i] = (mColumns - mXs[i] - mWs[i]);
            }
        }
    }

    /**
     * Returns the column count of the grid.
     */
    public int getColumnCount() {
        return mColumns;
    }

    /**
     * Returns the x position(column index) of the {@link View} specified with the index.
     * Which starts from left container.
     * @param index The index of the view.
     * @return The x position.
     */
    public int getX(int index) {
        if (index < mCount) {
            return mXs[index];
        } else {
            // Items past the template fill single cells row by row, from right to left when
            // mirrored.
            int x = (index - mCount) % mColumns;
            if (mMirror) {
                x = mColumns - x - 1;
            }
            return x;
        }
    }

    /**
     * Returns the y position(row index) of the {@link View} specified with the index.
     * Which starts from top.
     * @param index The index of the view.
     * @return The y position.
     */
    public int getY(int index) {
        // Overflow rows start below the row of the last template item. With 3 columns and 6 items
        // ending at row 2, index 6 is at row 3 and index 9 at row 4.
        return index < mCount ? mYs[index] : (index - mCount) / mColumns + 1 + mYs[mCount - 1];
    }

    /**
     * Returns the width of the {@link View}.
     * @param index The index of the view.
     * @return The width.
     */
    public int getWidth(int index) {
        return index < mCount ? mWs[index] : 1;
    }

    /**
     * Returns the height of the {@link View}.
     * @param index The index of the view.
     * @return The height.
     */
    public int getHeight(int index) {
        return index < mCount ? mHs[index] : 1;
    }

    /**
     * Returns total height of specified count of items.
     * @param itemCount The item count of the grid.
     * @return The height.
     */
    public int getTotalHeight(int itemCount) {
        int i = itemCount - 1;
        // Zero items give height 0. Overflow items add one row per mColumns items.
        return i == -1 ? 0 : i < mCount ? mTotalHeights[i] : (i - mCount) / mColumns + 1 + mTotalHeights[mCount - 1];
    }
}
