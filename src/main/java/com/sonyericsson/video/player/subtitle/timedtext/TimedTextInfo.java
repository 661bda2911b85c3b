package com.sonyericsson.video.player.subtitle.timedtext;

/**
 * Holds one timed-text sample with its timing in milliseconds, its frame rate and the size of its
 * rendering plane.
 */
public class TimedTextInfo {
    public static final float DEFAULT_FRAMERATE = 29.97f;

    private final int mStartTime;
    private final int mDuration;
    private final int mPeriodStartOffsetTime;
    private final int mWidth;
    private final int mHeight;
    private final float mFrameRate;
    private final TimedText mTimedText;
    private final SubSamplesInfo mSubSamplesInfo;

    public TimedTextInfo(float frameRate, int startTime, int duration, int periodStartOffsetTime,
            int width, int height, TimedText timedText, SubSamplesInfo subSamplesInfo) {
        // A zero or negative frame rate is replaced by DEFAULT_FRAMERATE.
        mFrameRate = frameRate <= 0.0f ? DEFAULT_FRAMERATE : frameRate;
        mStartTime = startTime;
        mDuration = duration;
        mPeriodStartOffsetTime = periodStartOffsetTime;
        mWidth = width;
        mHeight = height;
        mTimedText = timedText;
        mSubSamplesInfo = subSamplesInfo;
    }

    /**
     * Get time at which current styled text shall be shown.
     * @return the start time in millisecond.
     */
    public int getStartTime() {
        return mStartTime;
    }

    /**
     * Get styled-text's rendering duration.
     * @return the duration in millisecond.
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * Get period start offset time.
     * @return the period start offset time in millisecond.
     */
    public int getPeriodStartOffsetTime() {
        return mPeriodStartOffsetTime;
    }

    /**
     * Get width of rendering plane.
     * @return the width.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Get height of rendering plane.
     * @return the height.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Frames per second. Never zero or negative, because of the fallback in the constructor.
     */
    public float getFrameRate() {
        return mFrameRate;
    }

    /**
     * Get styled-text data.
     * @return the styled-text data.
     */
    public TimedText getTimedText() {
        return mTimedText;
    }

    /**
     * Get sub-samples information.
     * @return the sub-samples information.
     */
    public SubSamplesInfo getSubSamplesInfo() {
        return mSubSamplesInfo;
    }
}
