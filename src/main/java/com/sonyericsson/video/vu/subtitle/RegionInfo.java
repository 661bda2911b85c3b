/*
 * Holds one region's id, position and size as immutable ints, built by RegionDefinitionSegmentInfo
 * from 9 parsed bytes and logged by the dump in VUSubtitleDecoder.
 */
package com.sonyericsson.video.vu.subtitle;

public class RegionInfo {
    private final int mRegionId;
    private final int mRegionHorizontalPosition;
    private final int mRegionVerticalPosition;
    private final int mRegionWidth;
    private final int mRegionHeight;

    /**
     * Values are stored as given with no range checks, so negative or oversized values from a
     * caller pass straight through.
     */
    public RegionInfo(int regionId, int regionHorizontalPosition,
            int regionVerticalPosition, int regionWidth, int regionHeight) {
        mRegionId = regionId;
        mRegionHorizontalPosition = regionHorizontalPosition;
        mRegionVerticalPosition = regionVerticalPosition;
        mRegionWidth = regionWidth;
        mRegionHeight = regionHeight;
    }

    public int getRegionId() {
        return mRegionId;
    }

    public int getRegionHorizontalPosition() {
        return mRegionHorizontalPosition;
    }

    public int getRegionVerticalPosition() {
        return mRegionVerticalPosition;
    }

    public int getRegionWidth() {
        return mRegionWidth;
    }

    public int getRegionHeight() {
        return mRegionHeight;
    }
}
