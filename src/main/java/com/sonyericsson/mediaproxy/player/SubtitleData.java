package com.sonyericsson.mediaproxy.player;

import java.util.Arrays;

/**
 * Subtitle data.
 */
public class SubtitleData {

    private final int mTrackIndex;

    private final long mStartTimeUs;

    private final long mDurationUs;

    private final byte[] mData;

    public SubtitleData(
            int trackIndex, long startTimeUs, long durationUs, byte[] data, int size) {
        // A size of zero or less is rejected, so stored data always has at least one byte.
        if (data == null || size <= 0) {
            throw new IllegalArgumentException("SubtitleData must not be null or empty!");
        }
        mTrackIndex = trackIndex;
        mStartTimeUs = startTimeUs;
        mDurationUs = durationUs;
        // Keeps the first size bytes: with 10 bytes and size 4, four are kept. A size larger than
        // the array pads with zero bytes. Later changes to the caller's array do not affect this
        // copy.
        mData = Arrays.copyOf(data, size);
    }

    /**
     * Get the track index.
     */
    public int getTrackIndex() {
        return mTrackIndex;
    }

    /**
     * Get the start time of this subtitle, in microseconds.
     */
    public long getStartTimeUs() {
        return mStartTimeUs;
    }

    /**
     * Get the duration of this subtitle, in microseconds.
     */
    public long getDurationUs() {
        return mDurationUs;
    }

    /**
     * Get the text data of this subtitle.
     */
    public byte[] getData() {
        // Returns a new copy on each call, so callers cannot alter the stored bytes.
        return Arrays.copyOf(mData, mData.length);
    }

}
