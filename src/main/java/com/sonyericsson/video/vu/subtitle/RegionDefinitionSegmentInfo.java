/*
 * Parses a count-prefixed list of fixed 9-byte region records into RegionInfo objects. create
 * reads a one-byte count and then calls createRegionInfo at offsets 1, 10, 19 and so on. It hands
 * the collected list to the constructor, which copies it into the instance's own list.
 */
package com.sonyericsson.video.vu.subtitle;

import com.sonyericsson.video.common.Logger;

import java.util.ArrayList;
import java.util.List;

public class RegionDefinitionSegmentInfo {
    private static final int NUMBER_OF_REGIONS = 1;
    private static final int REGION_ID = 1;
    private static final int REGION_HORIZONTAL_POSITION = 2;
    private static final int REGION_VERTICAL_POSITION = 2;
    private static final int REGION_WIDTH = 2;
    private static final int REGION_HEIGHT = 2;
    /**
     * Nine bytes per region: a 1-byte id followed by four 2-byte fields.
     */
    private static final int REGION_INFO_SIZE = REGION_ID + REGION_HORIZONTAL_POSITION
        + REGION_VERTICAL_POSITION + REGION_WIDTH + REGION_HEIGHT;

    /**
     * Never null: it stays empty when the constructor gets null or an empty list, and
     * getRegionList hands out this same list rather than a copy.
     */
    private List<RegionInfo> mRegionList = new ArrayList<RegionInfo>();

    /**
     * Returns null only for a null or empty array. The count is one unsigned byte, so up to 255
     * regions are attempted. A region whose 9 bytes would run past the end is dropped, but the
     * offset still advances, so any later regions are dropped too. Example: a 10-byte array with
     * count 2 yields one region.
     */
    public static RegionDefinitionSegmentInfo create(byte[] data) {
        RegionDefinitionSegmentInfo regionDefinitionSegmentInfo = null;
        if (data == null) {
            Logger.e("data should not be null!");
        } else if (data.length < NUMBER_OF_REGIONS) {
            Logger.e("data is not enought to parse!");
        } else {
            int offset = 0;
            int size = NUMBER_OF_REGIONS;
            int numberOfRegions = SubtitleDataUtil.parseInt(data, offset, size);
            offset += NUMBER_OF_REGIONS;
            List<RegionInfo> regionList = null;
            if (numberOfRegions > 0) {
                regionList = new ArrayList<RegionInfo>();
                for (int i = 0; i < numberOfRegions; ++i) {
                    RegionInfo regionInfo = createRegionInfo(data, offset);
                    if (regionInfo != null) {
                        regionList.add(regionInfo);
                    }
                    offset += REGION_INFO_SIZE;
                }
            }
            regionDefinitionSegmentInfo = new RegionDefinitionSegmentInfo(
                    regionList);
        }
        return regionDefinitionSegmentInfo;
    }

    public RegionDefinitionSegmentInfo(List<RegionInfo> regionInfoList) {
        if (regionInfoList != null) {
            mRegionList.addAll(regionInfoList);
        }
    }

    private static RegionInfo createRegionInfo(byte[] data, int offset) {
        RegionInfo regionInfo = null;
        // Returns null instead of throwing when fewer than 9 bytes remain from offset, which is
        // how truncated input is tolerated.
        if (data == null || data.length - offset < REGION_INFO_SIZE) {
            regionInfo = null;
        } else {
            int size = REGION_ID;
            int regionId = SubtitleDataUtil.parseInt(data, offset, size);
            offset += REGION_ID;
            size = REGION_HORIZONTAL_POSITION;
            int regionHorizontalPosition = SubtitleDataUtil.parseInt(data, offset, size);
            offset += REGION_HORIZONTAL_POSITION;
            size = REGION_VERTICAL_POSITION;
            int regionVerticalPosition = SubtitleDataUtil.parseInt(data, offset, size);
            offset += REGION_VERTICAL_POSITION;
            size = REGION_WIDTH;
            int regionWidth = SubtitleDataUtil.parseInt(data, offset, size);
            offset += REGION_WIDTH;
            size = REGION_HEIGHT;
            int regionHeight = SubtitleDataUtil.parseInt(data, offset, size);
            offset += REGION_HEIGHT;

            regionInfo = new RegionInfo(regionId, regionHorizontalPosition,
                    regionVerticalPosition, regionWidth, regionHeight);
        }
        return regionInfo;
    }

    public List<RegionInfo> getRegionList() {
        return mRegionList;
    }
}
