/*
 * Parses one fixed 8-byte record into an immutable holder of an object id, a region id and a
 * horizontal and vertical position. create reads the fields in order as big-endian unsigned values
 * through SubtitleDataUtil.parseInt. VUSubtitleDecoder later uses the object id and the positions
 * to place each decoded object on the page.
 */
package com.sonyericsson.video.vu.subtitle;

import com.sonyericsson.video.common.Logger;

public class RegionCompositionObjectInfo {
    /**
     * Bytes consumed per record: 2 for the object id, 1 for the region id, 1 skipped byte, then 2
     * and 2 for the positions.
     */
    static final int REGION_COMPOSITION_OBJECT_SIZE = 8;
    private static final int OBJECT_HORIZONTAL_POSITION = 2;
    private static final int OBJECT_VERTICAL_POSITION = 2;
    private static final int REF_TO_OBJECT_ID = 2;
    private static final int REF_TO_REGION_ID = 1;

    private final int mHorizontalPosition;
    private final int mVerticalPosition;
    private final int mObjectId;
    private final int mRegionId;

    /**
     * Logs and returns null for a null array or one shorter than 8 bytes; any bytes past the
     * eighth are ignored. Example: 00 03 01, any byte, then 00 64 01 F4 gives object id 3, region
     * id 1, horizontal 100 and vertical 500.
     */
    public static RegionCompositionObjectInfo create(byte[] data) {
        RegionCompositionObjectInfo regionCompositionObjectInfo = null;
        if (data == null) {
            Logger.e("data should not be null!");
        } else if (data.length < REGION_COMPOSITION_OBJECT_SIZE) {
            Logger.e("data is not enought to parse!");
        } else {
            int offset = 0;
            int size = REF_TO_OBJECT_ID;
            int refToObjectId = SubtitleDataUtil.parseInt(data, offset, size);
            offset += REF_TO_OBJECT_ID;
            size = REF_TO_REGION_ID;
            int refToRegionId = SubtitleDataUtil.parseInt(data, offset, size);
            offset += REF_TO_REGION_ID;
            // Skips the single byte between the region id and the horizontal position; its value
            // is never read.
            offset += 1;
            size = OBJECT_HORIZONTAL_POSITION;
            int objectHorizontalPosition = SubtitleDataUtil.parseInt(data, offset, size);
            offset += OBJECT_HORIZONTAL_POSITION;
            size = OBJECT_VERTICAL_POSITION;
            int objectVerticalPosition = SubtitleDataUtil.parseInt(data, offset, size);
            offset += OBJECT_VERTICAL_POSITION;
            regionCompositionObjectInfo = new RegionCompositionObjectInfo(refToObjectId, refToRegionId,
                    objectHorizontalPosition, objectVerticalPosition);
        }
        return regionCompositionObjectInfo;
    }

    public RegionCompositionObjectInfo(int objectId, int refToRegionId, int objectHorizontalPosition,
            int objectVerticalPosition) {
        mObjectId = objectId;
        mRegionId = refToRegionId;
        mHorizontalPosition = objectHorizontalPosition;
        mVerticalPosition = objectVerticalPosition;
    }

    public int getObjectId() {
        return mObjectId;
    }

    public int getRegionId() {
        return mRegionId;
    }

    public int getHorizontalPosition() {
        return mHorizontalPosition;
    }

    public int getVerticalPosition() {
        return mVerticalPosition;
    }
}
