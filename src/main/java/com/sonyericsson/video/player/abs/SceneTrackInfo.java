/*
 * Immutable record of one scene track: its period id, base file name, timing values (start time,
 * interval, repeat count, timescale), period duration and the RepresentationInfo it uses. The
 * constructor is private, so instances come only from the nested Builder. Callers chain setters
 * and then call build(), which copies the builder's current values into a new object. Nothing here
 * validates or converts the values. Getters return them exactly as set, and a field that was never
 * set stays null or 0.
 */
package com.sonyericsson.video.player.abs;

final class SceneTrackInfo {
    private final String mPeriodId;
    private final String mBaseFileName;
    private final int mStartTime;
    private final int mInterval;
    private final int mRepeatCount;
    private final int mTimescale;
    /**
     * This is the same object reference that was given to the builder; getRepresentationInfo
     * returns it without copying.
     */
    private final RepresentationInfo mRepresentationInfo;
    private final int mPeriodDuration;

    /**
     * Private, so the nested Builder's build() is the only way to create an instance; each
     * argument is stored unchanged.
     */
    private SceneTrackInfo(final String periodId, final String baseFileName,
                           final int startTime, final int interval,
                           final int repeatCount, final int timescale,
                           final RepresentationInfo representationInfo,
                           final int periodDuration) {
        mPeriodId = periodId;
        mBaseFileName = baseFileName;
        mStartTime = startTime;
        mInterval = interval;
        mRepeatCount = repeatCount;
        mTimescale = timescale;
        mRepresentationInfo = representationInfo;
        mPeriodDuration = periodDuration;
    }

    String getPeriodId() {
        return mPeriodId;
    }

    String getBaseFileName() {
        return mBaseFileName;
    }

    int getStartTime() {
        return mStartTime;
    }

    int getInterval() {
        return mInterval;
    }

    int getTimeScale() {
        return mTimescale;
    }

    int getRepeatCount() {
        return mRepeatCount;
    }

    RepresentationInfo getRepresentationInfo() {
        return mRepresentationInfo;
    }

    int getPeriodDuration() {
        return mPeriodDuration;
    }

    /**
     * Mutable collector for SceneTrackInfo values. Each setter returns this so calls can be
     * chained. Setters may be called in any order or more than once, and the last value wins.
     */
    static class Builder {
        private String mPeriodId;
        private String mBaseFileName;
        private int mStartTime;
        private int mInterval;
        private int mRepeatCount;
        private int mTimescale;
        private RepresentationInfo mRepresentationInfo;
        private int mPeriodDuration;

        /**
         * period id
         * @param periodId period id
         * @return builder
         */
        public Builder setPeriodId(final String periodId) {
            mPeriodId = periodId;
            return this;
        }

        /**
         * base file name
         * @param baseFileName base file name
         * @return builder
         */
        Builder setBaseFileName(final String baseFileName) {
            mBaseFileName = baseFileName;
            return this;
        }

        /**
         * start time
         * @param startTime start time
         * @return builder
         */
        Builder setStartTime(final int startTime) {
            mStartTime = startTime;
            return this;
        }

        /**
         * interval
         * @param interval interval
         * @return builder
         */
        Builder setInterval(final int interval) {
            mInterval = interval;
            return this;
        }

        /**
         * repeat count
         * @param repeatCount repeat count
         * @return builder
         */
        Builder setRepeatCount(final int repeatCount) {
            mRepeatCount = repeatCount;
            return this;
        }

        /**
         * timescale
         * @param timescale timescale
         * @return builder
         */
        Builder setTimescale(final int timescale) {
            mTimescale = timescale;
            return this;
        }

        /**
         * representation info
         * @param representationInfo representation info
         * @return builder
         */
        Builder setRepresentationInfo(final RepresentationInfo representationInfo) {
            mRepresentationInfo = representationInfo;
            return this;
        }

        /**
         * set period duration
         * @param periodDuration period duration
         * @return builder
         */
        Builder setPeriodDuration(final int periodDuration){
            mPeriodDuration = periodDuration;
            return this;
        }

        /**
         * builder
         * @return SceneTrackInfo
         */
        SceneTrackInfo build() {
            // Copies the current field values, so later setter calls on this builder do not change
            // an instance already built. The RepresentationInfo reference is shared, not copied.
            // Each call to build() yields a separate instance.
            return new SceneTrackInfo(mPeriodId, mBaseFileName, mStartTime, mInterval,
                                      mRepeatCount, mTimescale, mRepresentationInfo,
                                      mPeriodDuration);
        }
    }
}
