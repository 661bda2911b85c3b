/*
 * Parses a colour look-up table definition segment from raw bytes: a one-byte table id and a
 * one-byte version, followed by five-byte entries that each become a CLUTEntry. create checks the
 * length, walks the bytes with a running offset, and hands the entries to the constructor, which
 * copies them into its own list.
 */
package com.sonyericsson.video.vu.subtitle;

import com.sonyericsson.video.common.Logger;

import java.util.ArrayList;
import java.util.List;

public class CLUTDefinitionSegmentInfo {
    /**
     * Seven bytes is the two-byte header plus one full entry, so every parsed segment has at least
     * one entry.
     */
    private static final int CLUT_DEFINITION_SEGMENT_SIZE = 7;
    private static final int CLUT_ENTRY_SIZE = 5;
    private static final int CLUT_ID = 1;
    private static final int CLUT_VERSION_NUMBER = 1;
    private static final int CLUT_ENTRY_ID = 1;
    private static final int CLUT_Y_VALUE = 1;
    private static final int CLUT_CR_VALUE = 1;
    private static final int CLUT_CB_VALUE = 1;
    private static final int CLUT_T_VALUE = 1;

    static final int CLUT_ENTRY_ID_MAX = 255;

    private final int mCLUTId;
    private final int mVersionNumber;
    private final List<CLUTEntry> mCLUTEntryList = new ArrayList<CLUTEntry>();

    public CLUTDefinitionSegmentInfo(int clutId, int versionNumber, List<CLUTEntry> entryList) {
        mCLUTId = clutId;
        mVersionNumber = versionNumber;
        if(null != entryList) {
            mCLUTEntryList.addAll(entryList);
        }
    }

    /**
     * Logs and returns null when data is null or shorter than 7 bytes.
     */
    public static CLUTDefinitionSegmentInfo create(byte[] data) {
        CLUTDefinitionSegmentInfo instance = null;
        if(null == data) {
            Logger.e("data should not be null!");
        } else if(data.length < CLUT_DEFINITION_SEGMENT_SIZE) {
            Logger.e("data is not enought to parse!");
        } else {
            int offset = 0;
            int clutId = SubtitleDataUtil.parseInt(data, offset, CLUT_ID);
            offset += CLUT_ID;
            int versionNumber = SubtitleDataUtil.parseInt(data, offset, CLUT_VERSION_NUMBER);
            offset += CLUT_VERSION_NUMBER;
            List<CLUTEntry> entryList = new ArrayList<CLUTEntry>();
            // Reads only whole 5-byte entries; e.g. a 14-byte segment yields entries at offsets 2
            // and 7, and its trailing 2 bytes are ignored.
            while(offset < data.length && (data.length - offset) >= CLUT_ENTRY_SIZE) {
                entryList.add(createEntry(data, offset));
                offset += CLUT_ENTRY_SIZE;
            }
            instance = new CLUTDefinitionSegmentInfo(clutId, versionNumber, entryList);

        }
        return instance;
    }

    /**
     * Entry layout from offset: id, Y, Cr, Cb, T, one byte each.
     */
    private static CLUTEntry createEntry(byte[] data, int offset) {
        int entryId = SubtitleDataUtil.parseInt(data, offset, CLUT_ENTRY_ID);
        offset += CLUT_ENTRY_ID;
        int yValue = SubtitleDataUtil.parseInt(data, offset, CLUT_Y_VALUE);
        offset += CLUT_Y_VALUE;
        int crValue = SubtitleDataUtil.parseInt(data, offset, CLUT_CR_VALUE);
        offset += CLUT_CR_VALUE;
        int cbValue = SubtitleDataUtil.parseInt(data, offset, CLUT_CB_VALUE);
        offset += CLUT_CB_VALUE;
        int tValue = SubtitleDataUtil.parseInt(data, offset, CLUT_T_VALUE);
        offset += CLUT_T_VALUE;

        return new CLUTEntry(entryId, yValue, crValue, cbValue, tValue);
    }

    public int getCLUTId() {
        return mCLUTId;
    }

    public int getCLUTVersionNumber() {
        return mVersionNumber;
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it are seen by this
     * instance.
     */
    public List<CLUTEntry> getCLUTEntryList() {
        return mCLUTEntryList;
    }
}
