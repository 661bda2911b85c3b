/*
 * Splits a buffer of concatenated segments, each a 1-byte type, a 2-byte big-endian payload length
 * and the payload, and passes each payload to the parser for its type. The PageComposition,
 * RegionDefinition and CLUTDefinition parsers each fill one slot, while ObjectDataDefinition
 * results are gathered in a list. The finished set is kept in an immutable holder that
 * VUSubtitleDecoder reads through the getters.
 */
package com.sonyericsson.video.vu.subtitle;

import com.sonyericsson.video.common.Logger;

import java.util.ArrayList;
import java.util.List;

public class SubtitleGraphicsSegmentInfo {
    private static final int SEGMENT_TYPE = 1;
    private static final int SEGMENT_LENGTH = 2;
    /**
     * Three-byte segment header; create needs more than this many bytes before it starts.
     */
    private static final int SEGMENT_SIZE = SEGMENT_TYPE + SEGMENT_LENGTH;

    /**
     * Type codes matched in create; the 0x80 type and any code not listed are skipped over by
     * their length.
     */
    private static final int SUBTITLE_CDS = 0x14;
    private static final int SUBTITLE_ODS = 0x15;
    private static final int SUBTITLE_PCS = 0x16;
    private static final int SUBTITLE_RDS = 0x17;
    private static final int SUBTITLE_EDS = 0x80;

    private final PageCompositionSegmentInfo mPCSInfo;
    private final RegionDefinitionSegmentInfo mRDSInfo;
    private final CLUTDefinitionSegmentInfo mCDSInfo;
    private final List<ObjectDataDefinitionSegmentInfo> mODSInfoList = new ArrayList<ObjectDataDefinitionSegmentInfo>();

    /**
     * Returns null only for a null array or one of at most 3 bytes; otherwise it returns an object
     * even if no segment parsed. Example: 16 00 05 followed by five bytes passes those five bytes
     * to PageCompositionSegmentInfo.create and moves the offset to 8.
     */
    public static SubtitleGraphicsSegmentInfo create(byte[] data) {
        SubtitleGraphicsSegmentInfo subtitleInfo = null;
        if (data == null) {
            Logger.e("data should not be null!");
        } else if (data.length <= SEGMENT_SIZE) {
            Logger.e("data is not enought to parse!");
        } else {
            PageCompositionSegmentInfo pcsInfo = null;
            RegionDefinitionSegmentInfo rdsInfo = null;
            CLUTDefinitionSegmentInfo cdsInfo = null;
            List<ObjectDataDefinitionSegmentInfo> odsInfoList = null;
            int offset = 0;
            // Stops at the first truncated header or payload and keeps whatever segments were
            // parsed before it.
            while (data.length > offset) {
                if (data.length - offset < SEGMENT_SIZE) {
                    Logger.e("segment header is not enought to parse!");
                    break;
                }
                int size = SEGMENT_TYPE;
                int segmentType = SubtitleDataUtil.parseInt(data, offset, size);
                offset += SEGMENT_TYPE;
                size = SEGMENT_LENGTH;
                int segmentData = SubtitleDataUtil.parseInt(data, offset, size);
                offset += SEGMENT_LENGTH;
                if (segmentData > data.length - offset) {
                    Logger.e("segment data is not enought to parse!");
                    break;
                }
                byte[] tmpData = null;
                switch (segmentType) {
                    // For these three single-slot types a later segment of the same type replaces
                    // an earlier one, even when the later parse returns null.
                    case SUBTITLE_PCS:
                        tmpData = getData(data, offset, segmentData);
                        pcsInfo = PageCompositionSegmentInfo.create(tmpData);
                        break;
                    case SUBTITLE_RDS:
                        tmpData = getData(data, offset, segmentData);
                        rdsInfo = RegionDefinitionSegmentInfo.create(tmpData);
                        break;
                    case SUBTITLE_CDS:
                        tmpData = getData(data, offset, segmentData);
                        cdsInfo = CLUTDefinitionSegmentInfo.create(tmpData);
                        break;
                    case SUBTITLE_ODS:
                        // Object segments accumulate in arrival order, and null parses are left
                        // out.
                        if (odsInfoList == null) {
                            odsInfoList = new ArrayList<ObjectDataDefinitionSegmentInfo>();
                        }
                        tmpData = getData(data, offset, segmentData);
                        ObjectDataDefinitionSegmentInfo odsInfo =
                               ObjectDataDefinitionSegmentInfo.create(tmpData);
                        if (odsInfo != null) {
                            odsInfoList.add(odsInfo);
                        }
                        break;
                    case SUBTITLE_EDS:
                        break;
                    default:
                       break;
                }
                // Advancing by the declared length keeps the walk aligned even for skipped types;
                // a zero length moves straight to the next header.
                offset += segmentData;
            }
            subtitleInfo = new SubtitleGraphicsSegmentInfo(pcsInfo, rdsInfo, cdsInfo,
                    odsInfoList);
        }
        return subtitleInfo;
    }

    /**
     * Copies the payload so each sub-parser sees it from index 0 and cannot read into the next
     * segment.
     */
    private static byte[] getData(byte[] data, int offset, int size) {
        byte[] retData = new byte[size];
        System.arraycopy(data, offset, retData, 0, size);
        return retData;
    }

    public SubtitleGraphicsSegmentInfo(PageCompositionSegmentInfo pcsInfo,
            RegionDefinitionSegmentInfo rdsInfo, CLUTDefinitionSegmentInfo cdsInfo,
            List<ObjectDataDefinitionSegmentInfo> odsInfo) {
        mPCSInfo = pcsInfo;
        mRDSInfo = rdsInfo;
        mCDSInfo = cdsInfo;
        // Copying means the object list is never null and later changes to the caller's list do
        // not reach it.
        if (odsInfo != null) {
            mODSInfoList.addAll(odsInfo);
        }
    }

    public PageCompositionSegmentInfo getPCSInfo() {
        return mPCSInfo;
    }

    public RegionDefinitionSegmentInfo getRDSInfo() {
        return mRDSInfo;
    }

    public CLUTDefinitionSegmentInfo getCDSInfo() {
        return mCDSInfo;
    }

    public List<ObjectDataDefinitionSegmentInfo> getODSInfoList() {
        return mODSInfoList;
    }
}
