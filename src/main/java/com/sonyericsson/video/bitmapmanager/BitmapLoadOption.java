package com.sonyericsson.video.bitmapmanager;

/**
 * Options used for load image.
 */
public final class BitmapLoadOption {

    /**
     * Immutable once built; width and height are always above zero because Builder rejects
     * anything else.
     */
    private final int mWidth;
    private final int mHeight;
    private final boolean mStretch;
    private final boolean mCrop;
    private final boolean mScaleSmall;

    /**
     * Builder for BitmapLoadOption.
     */
    public static final class Builder {

        private final int mWidth;
        private final int mHeight;
        /**
         * The three box-fit flags stay false unless setBoxFit is called.
         */
        private boolean mStretch;
        private boolean mCrop;
        private boolean mScaleSmall;

        /**
         * Constructor for Builder.
         *
         * @param width target image width.
         * @param height target image height.
         *
         * @exception IllegalArgumentException if width or height is zero or negative.
         */
        public Builder(final int width, final int height) {
            // Checked here so every built option, and every request id derived from its width, has
            // a positive size.
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("width and height should not be zero or negative!");
            }

            mWidth = width;
            mHeight = height;
        }

        /**
         * Set parameters related image size.
         *
         * @param stretch if true, small image will be stretched and loaded image.<br>
         *                if false, the image is loaded without scaling.
         * @param crop if true, the image will be loaded from center position with same width and hight set by Builder.<br>
         * @param scaleSmallImages if true, images smaller then Rect which is specified to BitmapLoadOption will be
         *        loaded by scale up. if false, images smaller then Rect will not be scaled up.
         * @return the Builder itself.
         */
        public Builder setBoxFit(final boolean stretch, final boolean crop, final boolean scaleSmallImages) {
            // All three flags are replaced together, so a second call overwrites everything the
            // first one set.
            mStretch = stretch;
            mCrop = crop;
            mScaleSmall = scaleSmallImages;

            return this;
        }

        /**
         * Build an instance of BitmapLoadOption.
         *
         * @return The BitmapLoadOption.
         */
        public BitmapLoadOption build() {
            // build may be called more than once; each call copies the builder's current values
            // into a new option.
            return new BitmapLoadOption(this);
        }

    }

    /**
     * Values are copied, so changing the builder after build does not affect this option.
     */
    private BitmapLoadOption(final Builder builder) {
        super();
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
        mStretch = builder.mStretch;
        mCrop = builder.mCrop;
        mScaleSmall = builder.mScaleSmall;
    }

    /**
     * Gets target image width.
     * This can not be zero or negative.
     *
     * @return target image width.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Gets target height width.
     * This can not be zero or negative.
     *
     * @return target image height.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Gets if the image should be stretched to fit the rectangle.
     *
     * @return true if the image should be stretched to fit the rectangle.<br>
     *         false if the image should not be stretched.
     */
    public boolean isStretch() {
        return mStretch;
    }

    /**
     * Gets if the image should be cropped from the center.
     *
     * @return true if the image should be cropped from the center to the target size.<br>
     *         false if the image should not be cropped.
     */
    public boolean isCrop() {
        return mCrop;
    }

    /**
     * Gets if small image should be displayed by scaling up.
     *
     * @return true if small image should be displayd by scaling up.
     *         false if small image cannot be displayed by scaling up.
     */
    public boolean isScaleSmall() {
        return mScaleSmall;
    }

}
