/*
 * Immutable holder of sub-sample bytes and a separately given length; the array is copied on
 * construction and on each getData call, so callers never share the stored bytes.
 */
package com.sonyericsson.video.player.subtitle.timedtext;

import java.util.Arrays;

public final class SubSamplesInfo {
    private final byte[] mData;
    private final int mDataLen;

    public SubSamplesInfo(byte[] data, int dataLen) {
        if (data == null) {
            throw new IllegalArgumentException("data cannot be null");
        }
        mData = Arrays.copyOf(data, data.length);
        mDataLen = dataLen;
    }

    public int getLength() {
        return mDataLen;
    }

    public byte[] getData() {
        return Arrays.copyOf(mData, mData.length);
    }
}
