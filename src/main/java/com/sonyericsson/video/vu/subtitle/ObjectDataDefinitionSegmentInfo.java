/*
 * Parses an object data definition segment: a two-byte object id, a one-byte version and one more
 * byte kept as definitionNumber11000000. Every byte after those four is passed to
 * ObjectDataInfo.create. The resulting object only holds the parsed fields.
 */
package com.sonyericsson.video.vu.subtitle;

import com.sonyericsson.video.common.Logger;

public class ObjectDataDefinitionSegmentInfo {

    /**
     * Four bytes is exactly the fixed header (2 + 1 + 1), so a segment of exactly that length
     * parses with no object data.
     */
    private static final int OBJECT_DATA_DEFINITION_SEGMENT_SIZE = 4;

    private static final int OBJECT_ID = 2;
    private static final int OBJECT_VERSION_NUMBER = 1;
    private static final int DEFINITION_NUMBER_11000000 = 1;
    private final int mObjectId;
    private final int mVersionNumber;
    private final int mDefinitionNumber11000000;
    private final ObjectDataInfo mObjectDataInfo;

    public static ObjectDataDefinitionSegmentInfo create(byte[] data) {
        ObjectDataDefinitionSegmentInfo instance = null;

        if (null == data) {
            Logger.e("data should not be null!");
        } else if (data.length < OBJECT_DATA_DEFINITION_SEGMENT_SIZE) {
            Logger.e("data is not enought to parse!");
        } else {
            int offset = 0;
            int objectId = SubtitleDataUtil.parseInt(data, offset, OBJECT_ID);
            offset += OBJECT_ID;
            int versionNumber = SubtitleDataUtil.parseInt(data, offset, OBJECT_VERSION_NUMBER);
            offset += OBJECT_VERSION_NUMBER;
            final int defNum11000000 =
                    SubtitleDataUtil.parseInt(data, offset, DEFINITION_NUMBER_11000000);
            offset += DEFINITION_NUMBER_11000000;
            ObjectDataInfo objectDataInfo = null;
            // Bytes left after the 4-byte header; e.g. a 20-byte segment passes bytes 4 to 19, 16
            // bytes, to ObjectDataInfo.create.
            int restLength = data.length - (OBJECT_ID + OBJECT_VERSION_NUMBER
                                            + DEFINITION_NUMBER_11000000);
            if(restLength > 0) {
                byte[] rest = new byte[restLength];
                System.arraycopy(data, offset, rest, 0, rest.length);
                objectDataInfo = ObjectDataInfo.create(rest);
            }
            instance = new ObjectDataDefinitionSegmentInfo(objectId, versionNumber, defNum11000000,
                    objectDataInfo);
        }
        return instance;
    }

    public ObjectDataDefinitionSegmentInfo(int objectId, int versionNumber,
            int definitionNumber11000000, ObjectDataInfo dataInfo) {
        mObjectId = objectId;
        mVersionNumber = versionNumber;
        mDefinitionNumber11000000 = definitionNumber11000000;
        mObjectDataInfo = dataInfo;
    }

    public int getObjectId() {
        return mObjectId;
    }

    public int getVersionNumber() {
        return mVersionNumber;
    }

    public int getDefinitionNumber11000000() {
        return mDefinitionNumber11000000;
    }

    /**
     * May be null, either when no bytes follow the header or when ObjectDataInfo.create rejects
     * the remainder.
     */
    public ObjectDataInfo getObjectData() {
        return mObjectDataInfo;
    }
}
