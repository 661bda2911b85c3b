package com.sonyericsson.video.player.subtitle;

/**
 * Stores data both time-text and image
 */
public class SubtitleData {
    public static final float DEFAULT_FRAMERATE = 29.97f;

    private final int mStartTime;

    private final int mDuration;

    private final int mWidth;

    private final int mHeight;

    private final TimedTextData mTimedTextData;

    private final SubtitleImageData mSubtitleImageData;

    private final Type mDataType;

    /**
     * The only mutable field. The Builder does not set it, so it starts false.
     */
    private boolean mIsForceDisplay;

    /**
     * Either payload may be null. The type is not checked against which payload was set.
     */
    private SubtitleData(Builder builder) {
        mStartTime = builder.mStartTime;
        mDuration = builder.mDuration;
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
        mTimedTextData = builder.mTimedTextData;
        mSubtitleImageData = builder.mSubtitleImageData;
        mDataType = builder.mDataType;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getEndTime() {
        // Returns -1 for a negative start or a non-positive duration. Otherwise the end is start
        // plus duration in ms, for example 1000 + 2500 = 3500.
        if (mStartTime < 0 || mDuration <= 0) {
            return -1;
        }
        return mStartTime + mDuration;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public TimedTextData getTimedTextData() {
        return mTimedTextData;
    }

    public SubtitleImageData getSubtitleImageData() {
        return mSubtitleImageData;
    }

    public Type getDataType() {
        return mDataType;
    }

    public boolean isForceDisplay() {
        return mIsForceDisplay;
    }

    public void setForceDisplay(boolean isForceDisplay) {
        mIsForceDisplay = isForceDisplay;
    }

    /**
     * Type of SubtitleData
     */
    public enum Type {
        TIMED_TEXT, SUBTITLE_IMAGE
    }

    /**
     * Builder class to build SubtitleData
     */
    public static class Builder {
        private final int mStartTime;

        private final int mDuration;

        private final int mWidth;

        private final int mHeight;

        private TimedTextData mTimedTextData;

        private SubtitleImageData mSubtitleImageData;

        private final Type mDataType;

        /**
         * Constructor
         * 
         * @param startTime start time in Millisecond
         * @param duration of this subtitle in Millisecond
         * @param width screen width
         * @param height screen height
         * @param type SUBTITLE_IMAGE or TIMED_TEXT
         */
        public Builder(int startTime, int duration, int width, int height, Type type) {
            mStartTime = startTime;
            mDuration = duration;
            mWidth = width;
            mHeight = height;
            mDataType = type;
        }

        /**
         * Set TimedTextData which holds TTML parsed data
         * 
         * @param timedTextData TimedTextData
         * @return Builder object which can chain setter
         */
        public Builder setTimedTextData(TimedTextData timedTextData) {
            mTimedTextData = timedTextData;
            return this;
        }

        /**
         * Set SubtitleImageData which holds parsed image data
         * 
         * @param subtitleImageData SubtitleImageData
         * @return Builder object which can chain setter
         */
        public Builder setSubtitleImageData(SubtitleImageData subtitleImageData) {
            mSubtitleImageData = subtitleImageData;
            return this;
        }

        /**
         * Build SubtitleData object
         * 
         * @return created SubtitleData object
         */
        public SubtitleData build() {
            return new SubtitleData(this);
        }
    }
}
