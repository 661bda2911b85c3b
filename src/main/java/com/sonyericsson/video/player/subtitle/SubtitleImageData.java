package com.sonyericsson.video.player.subtitle;

import android.graphics.Bitmap;

/**
 * The picture data model of internal subtitle.
 */
public final class SubtitleImageData {
    /**
     * Immutable holder. The bitmap is never null, while the frame rate is stored unchecked.
     */
    private final Bitmap mBitmap;
    private final float mFrameRate;
    /**
     * Constructor.
     *
     * @param bitmap
     *            The decoded image.
     * @param frameRate
     *            The frame rate of the media that contains this subtitle.
     */
    public SubtitleImageData(Bitmap bitmap, float frameRate) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap cannot be null");
        }
        mBitmap = bitmap;
        mFrameRate = frameRate;
    }

    /**
     * Gets the bitmap of the image.
     *
     * @return The bitmap of the image.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Gets the frame rate of the media that contains this subtitle.
     *
     * @return The frame rate.
     */
    public float getFrameRate() {
        return mFrameRate;
    }
}
