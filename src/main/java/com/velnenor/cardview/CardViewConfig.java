package com.velnenor.cardview;

public interface CardViewConfig {

    /**
     * Valid levels run from 0 to getLevelCount() - 1.
     */
    public int getLevelCount();

    public int getGridColumnCount(int level);

    /**
     * Creates a new Grid instance.
     * @param level The layout pattern to use.
     * @param mirror Mirror the layout.
     */
    public Grid createGrid(int level, boolean mirror);

    /**
     * Returns a pixel height for the given tile width at that level.
     */
    public int getTileHeight(int level, int tileWidth);

    public float getSpacingDp();

    public float categorySpacingDp();

    public float categorySpacingDpInSamePage();

    public float categoryInfoSpacingDp();

    public float getMarginDp(int level);

    public float nextCategorySpacingDp();

    public int categoryHeaderTopSpace(int height, int titleHeight, int imageHeight);

}
