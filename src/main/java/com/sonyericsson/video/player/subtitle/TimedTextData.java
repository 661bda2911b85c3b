package com.sonyericsson.video.player.subtitle;

import android.graphics.Bitmap;

import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;

import java.util.List;

/**
 * The model of timed text subtitle.
 */
public class TimedTextData {
    /**
     * The references are stored as given, and either may be null.
     */
    private final TimedTextRoot mTtl;
    private final List<Bitmap> mBitmaps;

    /**
     * Constructor.
     *
     * @param ttml
     *           The TTML Root.
     * @param bitmaps
     *           List of bitmaps that is used by TTML.
     */
    public TimedTextData(TimedTextRoot ttml, List<Bitmap> bitmaps) {
        mTtl = ttml;
        mBitmaps = bitmaps;
    }

    /**
     * Gets the ttml from timed text data.
     *
     * @return The TTML.
     */
    public TimedTextRoot getTimedTextRoot() {
        return mTtl;
    }

    /**
     * Number of bitmaps.
     *
     * @return Number of bitmaps.
     */
    public int getNumOfBitmaps() {
        // A null list counts as zero bitmaps.
        return mBitmaps == null ? 0 : mBitmaps.size();
    }

    /**
     * Get the bitmap from timed text data.
     *
     * @param index
     *            index must be within range of 0 .. {@link #getNumOfBitmaps()}-1
     * @return A bitmap.
     */
    public Bitmap getBitmap(int index) {
        // Callers must check getNumOfBitmaps first. With a null list this throws even for index 0.
        return mBitmaps.get(index);
    }
}
