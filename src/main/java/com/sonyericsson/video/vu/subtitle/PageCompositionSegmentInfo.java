/*
 * Parses a page composition segment: video width and height, a frame-rate code, a page version, a
 * page state, a CLUT reference, and a list of 8-byte region composition object records. create
 * reads the fixed fields in order with a running offset, accepts only states 1 and 2, and slices
 * each following record for RegionCompositionObjectInfo.create. The constructor turns the
 * frame-rate code into frames per second and copies the record list.
 */
package com.sonyericsson.video.vu.subtitle;

import com.sonyericsson.video.common.Logger;

import java.util.ArrayList;
import java.util.List;

public class PageCompositionSegmentInfo {

    /**
     * Eleven bytes is the fixed part: width 2, height 2, frame rate 1, version 2, state 1, one
     * skipped byte, CLUT id 1 and record count 1.
     */
    private static final int PAGE_COMPOSITION_SEGMENT_SIZE = 11;

    private static final int NUMBER_OF_REGION_COMPOSITION_OBJECTS = 1;
    private static final int REF_TO_CLUT_ID = 1;
    private static final int PAGE_STATE = 1;
    private static final int PAGE_VERSION_NUMBER = 2;
    private static final int VIDEO_FRAME_RATE = 1;
    private static final int VIDEO_HORIZONTAL_SIZE = 2;
    private static final int VIDEO_VERTICAL_SIZE = 2;
    /**
     * The frame-rate code sits in the top 4 bits of its byte and the state in the top 2 bits of
     * its byte; these shifts drop the low bits.
     */
    private static final int RESERVED_FRAMESIZE_SHIFT = 4;
    private static final int RESERVED_STATE_SHIFT = 6;

    /**
     * Codes mapped by getFrameRate; codes not listed here map to 0.
     */
    private static final int FRAME_RATE_23_976_P = 1;
    private static final int FRAME_RATE_24_P = 2;
    private static final int FRAME_RATE_25_P = 3;
    private static final int FRAME_RATE_29_97_P = 4;
    private static final int FRAME_RATE_50_P = 6;
    private static final int FRAME_RATE_59_94_P = 7;

    /**
     * The only page states create accepts; any other state logs and returns null.
     */
    private static final int DISPLAY_CHANGE_POINT = 1;
    private static final int DISPLAY_PERIOD_START = 2;

    private final int mHorizontalSize;
    private final int mVerticalSize;
    private final float mFrameRate;
    private final int mVersionNumber;
    private final int mState;
    private final int mClutId;
    private final List<RegionCompositionObjectInfo> mRcoList =
        new ArrayList<RegionCompositionObjectInfo>();

    public PageCompositionSegmentInfo(int horizontalSize, int verticalSize,
            int frameRateRawValue, int versionNumber, int state, int clutId,
            List<RegionCompositionObjectInfo> rcoList) {
        mHorizontalSize = horizontalSize;
        mVerticalSize = verticalSize;
        mFrameRate = getFrameRate(frameRateRawValue);
        mVersionNumber = versionNumber;
        mState = state;
        mClutId = clutId;
        if(null != rcoList) {
            mRcoList.addAll(rcoList);
        }
    }

    public static PageCompositionSegmentInfo create(byte[] data) {
        PageCompositionSegmentInfo instance = null;
        if(null == data) {
            Logger.e("data should not be null!");
        } else if(data.length < PAGE_COMPOSITION_SEGMENT_SIZE) {
            Logger.e("data is not enought to parse!");
        } else {
            int offset = 0;
            final int horizontalSize =
                    SubtitleDataUtil.parseInt(data, offset, VIDEO_HORIZONTAL_SIZE);
            offset += VIDEO_HORIZONTAL_SIZE;

            final int verticalSize =
                    SubtitleDataUtil.parseInt(data, offset, VIDEO_VERTICAL_SIZE);
            offset += VIDEO_VERTICAL_SIZE;

            // E.g. a frame-rate byte of 0x30 shifts to code 3, which the constructor maps to 25.0.
            int frameRateRawValue = SubtitleDataUtil.parseInt(data, offset, VIDEO_FRAME_RATE)
                    >> RESERVED_FRAMESIZE_SHIFT;
            offset += VIDEO_FRAME_RATE;

            final int versionNumber =
                    SubtitleDataUtil.parseInt(data, offset, PAGE_VERSION_NUMBER);
            offset += PAGE_VERSION_NUMBER;

            // E.g. a state byte of 0x40 shifts to 1; the bits below the top two are ignored.
            final int state =
                    SubtitleDataUtil.parseInt(data, offset, PAGE_STATE)
                    >> RESERVED_STATE_SHIFT;
            offset += PAGE_STATE ;

            if(state == DISPLAY_CHANGE_POINT || state == DISPLAY_PERIOD_START ) {
                // skip one byte before the CLUT id
                offset++;
                final int clutId = SubtitleDataUtil.parseInt(data, offset, REF_TO_CLUT_ID);
                offset += REF_TO_CLUT_ID;

                final int numberOfRco =
                        SubtitleDataUtil.parseInt(data, offset, NUMBER_OF_REGION_COMPOSITION_OBJECTS);
                offset += NUMBER_OF_REGION_COMPOSITION_OBJECTS;
                List<RegionCompositionObjectInfo> list = null;
                // A count of 0 passes a null list, which the constructor treats as empty.
                if(numberOfRco > 0) {
                    list = new ArrayList<RegionCompositionObjectInfo>();
                    for(int i = 0; i < numberOfRco; i ++) {
                        // Stops once fewer than 8 bytes remain and keeps the records read so far;
                        // e.g. 27 bytes with a count of 3 leaves 16 bytes, so two records are
                        // parsed.
                        if(data.length - offset < 8) {
                            Logger.e("RCO data is not enought to parse!");
                            break;
                        }
                        byte[] rcoData =
                                new byte[8];
                        System.arraycopy(data, offset, rcoData, 0, rcoData.length);
                        RegionCompositionObjectInfo rco =
                                RegionCompositionObjectInfo.create(rcoData);
                        // A record that RegionCompositionObjectInfo.create rejects is skipped, but
                        // the offset still moves past its 8 bytes so the later records stay
                        // aligned.
                        if(null != rco) {
                            list.add(rco);
                        }
                        offset += 8;
                    }
                }

                instance = new PageCompositionSegmentInfo(horizontalSize, verticalSize,
                        frameRateRawValue, versionNumber, state, clutId, list);
            } else {
                Logger.e("Illegal State!");
            }
        }
        return instance;
    }

    public int getHorizontalSize() {
        return mHorizontalSize;
    }

    public int getVerticalSize() {
        return mVerticalSize;
    }

    public float getFrameRate() {
        return mFrameRate;
    }

    public int getVersionNumber() {
        return mVersionNumber;
    }

    public int getState() {
        return mState;
    }

    public int getClutId() {
        return mClutId;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<RegionCompositionObjectInfo> getRcoList() {
        return mRcoList;
    }

    /**
     * Maps a frame-rate code to frames per second; unknown codes such as 0 or 5 are logged and
     * give 0.
     */
    private float getFrameRate(int rawValue) {
        float value = 0;
        switch(rawValue) {
        case FRAME_RATE_23_976_P:
            value = 23.976F;
            break;
        case FRAME_RATE_24_P:
            value = 24.000F;
            break;
        case FRAME_RATE_25_P:
            value = 25.000F;
            break;
        case FRAME_RATE_29_97_P:
            value = 29.970F;
            break;
        case FRAME_RATE_50_P:
            value = 50.000F;
            break;
        case FRAME_RATE_59_94_P:
            value = 59.940F;
            break;
        default:
            Logger.e("Illegal Value");
            break;

        }
        return value;
    }

}
