/*
 * Immutable holder for one colour look-up table entry: its id plus Y, Cr, Cb and T values, each
 * read from a single byte by CLUTDefinitionSegmentInfo.
 */
package com.sonyericsson.video.vu.subtitle;

public class CLUTEntry {
    /**
     * Id read from the first byte of the five-byte entry.
     */
    private final int mEntryId;
    /** Y-value (Luminance)*/
    private final int mY_Value;
    /** Cr-value (Chrominance)*/
    private final int mCr_Value;
    /** Cb-value (Chrominance)*/
    private final int mCb_Value;
    /** T-value (Transparency)*/
    private final int mT_Value;

    public CLUTEntry(int entryId, int yValue, int crValue, int cbValue, int tValue) {
        mEntryId = entryId;
        mY_Value = yValue;
        mCr_Value = crValue;
        mCb_Value = cbValue;
        mT_Value = tValue;
    }

    public int getEntryId() {
        return mEntryId;
    }

    public int getYValue() {
        return mY_Value;
    }

    public int getCrValue() {
        return mCr_Value;
    }

    public int getCbValue() {
        return mCb_Value;
    }

    public int getTValue() {
        return mT_Value;
    }
}
