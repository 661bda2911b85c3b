/*
 * Parses an object data block: a three-byte length, two-byte horizontal and vertical sizes, then a
 * payload whose length is the length field minus the four size bytes. Instances copy the payload
 * on construction and return a clone on each read, so callers cannot change the stored bytes.
 */
package com.sonyericsson.video.vu.subtitle;

import com.sonyericsson.video.common.Logger;

public class ObjectDataInfo {
    private static final int OBJECT_LENGTH = 3;
    private static final int OBJECT_HORIZONTAL_SIZE = 2;
    private static final int OBJECT_VERTICAL_SIZE = 2;

    /**
     * Seven-byte fixed header: 3 + 2 + 2.
     */
    private static final int OBJECT_DATA_SIZE = OBJECT_LENGTH
                                                + OBJECT_HORIZONTAL_SIZE + OBJECT_VERTICAL_SIZE;

    private final int mHorizontalSize;
    private final int mVerticalSize;
    private final byte[] mObjectData;

    public static ObjectDataInfo create(byte[] data) {
        ObjectDataInfo instance = null;

        if(null == data) {
            Logger.e("data should not be null!");
        } else if(data.length < OBJECT_DATA_SIZE ) {
            Logger.e("data is not enought to parse!");
        } else {
            int offset = 0;
            final int dataLength = SubtitleDataUtil.parseInt(data, offset, OBJECT_LENGTH);
            offset += OBJECT_LENGTH;

            // A zero or negative length logs and returns null without reading the sizes.
            if(dataLength <= 0) {
                Logger.e("Subtitle data is empty");
            } else {
                final int horizontalSize =
                        SubtitleDataUtil.parseInt(data, offset, OBJECT_HORIZONTAL_SIZE);
                offset += OBJECT_HORIZONTAL_SIZE;
                final int verticalSize =
                        SubtitleDataUtil.parseInt(data, offset, OBJECT_VERTICAL_SIZE);
                offset += OBJECT_VERTICAL_SIZE;

                byte[] objectData = null;
                // The length field counts the 4 size bytes, so the payload is dataLength - 4 bytes
                // starting at offset 7; e.g. 17 bytes with dataLength 14 gives a 10-byte payload
                // and restLength 0, while a negative restLength means the payload runs past the
                // data.
                int restLength = data.length - (OBJECT_DATA_SIZE + (dataLength - 4));
                // A length below 4 or a payload running past the data still yields an instance,
                // with an empty payload.
                if(dataLength >= 4 && restLength >= 0) {
                    objectData = new byte[dataLength - 4];
                    System.arraycopy(data, offset, objectData, 0, objectData.length);
                }
                instance = new ObjectDataInfo(horizontalSize, verticalSize, objectData);
            }
        }
        return instance;
    }

    public ObjectDataInfo(int horizontalSize, int verticalSize, byte[] objectData) {
        mHorizontalSize = horizontalSize;
        mVerticalSize = verticalSize;
        // A null payload is stored as an empty array, so getObjectData never returns null.
        if(null != objectData) {
            mObjectData = new byte[objectData.length];
            System.arraycopy(objectData, 0, mObjectData, 0, objectData.length);
        } else {
            mObjectData = new byte[0];
        }
    }

    public int getHorizontalSize() {
        return mHorizontalSize;
    }

    public int getVerticalSize() {
        return mVerticalSize;
    }

    public byte[] getObjectData() {
        return mObjectData.clone();
    }

}
