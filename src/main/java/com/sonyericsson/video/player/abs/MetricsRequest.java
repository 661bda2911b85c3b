/*
 * Holds one metrics event as an immutable set of values, most stored as ready-formatted strings.
 * The nested Builder collects raw inputs and converts them as it goes: milliseconds become
 * seconds, numbers become text and a line name becomes a Line constant. Each setter returns the
 * builder so calls can be chained. build() runs the private constructor, which rejects the request
 * if any of nine required fields is still null. Other code in the package reads the result through
 * the package-private getters; for example, MetricsSender uses getLine() to choose the destination
 * URL.
 */
package com.sonyericsson.video.player.abs;

/**
 * This class define types and methods for send metrics data to server
 */
public final class MetricsRequest {

    /** type of server line */
    enum Line {
        /**
         * Builder.setLine maps "e1-np", "e2-np" and "d1-np" to E1, E2 and D1, and any other
         * string, including null, to NP. MetricsServerConfig.getKamajiUrl sends E1, E2 and D1 to
         * one base URL and NP to another.
         */
        E1,
        E2,
        D1,
        NP
    }

    /** type action of video stream */
    enum VideoAction {
        /**
         * The constructor rejects a null action, so every built request carries one of these
         * constants.
         */
        PLAY,
        PAUSE,
        STOP,
        REBUFFER,
        SEEK,
        REPSWITCH,
        PLAYPROGRESS,
        PLAYSTARTED,
        BANDWIDTH_CHANGE,
        PLAYERERROR
    }

    /** reason of stop video */
    enum StopReason {
        /**
         * A null stop reason is also rejected at build time, so a value must be set even for
         * actions that are not stops.
         */
        NORMAL_EXIT,
        USER_PRESSED_STOP,
        FILE_NOT_FOUND,
        BAD_CPRRUPT_FILE,
        UNKKOWN_ERROR,
        TIME_OUT,
        NONE

    }

    /**
     * After construction, nine of these fields are non-null. mLinkSpeed and every field from
     * mTimeOfDay down may still be null if their setter was never called.
     */
    private final String mDrmContentId;
    private final String mVideoUrl;
    /**
     * Whole seconds as decimal text, or an empty string when the builder was given -1.
     */
    private final String mMediaTime;
    private final String mPercentComplete;
    private final VideoAction mVideoAction;
    private final String mLinkSpeed;
    private final StopReason mStopReason;
    private final String mAccountId;
    private final String mCdnAddress;
    private final Line mLine;
    private final String mTimeOfDay;
    private final String mDuid;
    private final String mAudioLang;
    private final String mSubtitleLang;
    private final String mStreamId;
    private final String mCountryCode;
    private final String mLanguageCode;
    private final String mCustom5;
    private final String mSessionId;
    /**
     * Decimal text of the long passed to setRebuffAttempts.
     */
    private final String mRebuffAttempts;

    /*package*/ String getDrmContentId() {
        return mDrmContentId;
    }

    /*package*/ String getVideoUrl() {
        return mVideoUrl;
    }

    /*package*/ String getMediaTime() {
        return mMediaTime;
    }

    /*package*/ String getPercentComplete() {
        return mPercentComplete;
    }

    /*package*/ VideoAction getVideoAction() {
        return mVideoAction;
    }

    /*package*/ String getLinkSpeed() {
        return mLinkSpeed;
    }

    /*package*/ StopReason getStopReason() {
        return mStopReason;
    }

    /*package*/ String getAccountId() {
        return mAccountId;
    }

    /*package*/ String getCdnAddress() {
        return mCdnAddress;
    }

    /*package*/ Line getLine() {
        // MetricsSender passes this value to MetricsServerConfig.getKamajiUrl to pick the server
        // URL, so changing the mapping in setLine changes where requests go.
        return mLine;
    }

    /*package*/ String getTimeOfDay() {
        return mTimeOfDay;
    }

    /*package*/ String getDuid() {
        return mDuid;
    }

    /*package*/ String getAudioLang() {
        return mAudioLang;
    }

    /*package*/ String getSubtitleLang() {
        return mSubtitleLang;
    }

    /*package*/ String getStreamId() {
        return mStreamId;
    }

    /*package*/ String getCountryCode() {
        return mCountryCode;
    }

    /*package*/ String getLanguageCode() {
        return mLanguageCode;
    }

    /*package*/ String getCustom5() {
        return mCustom5;
    }

    /*package*/ String getSessionId() {
        return mSessionId;
    }

    /*package*/ String getRebuffAttempts() {
        return mRebuffAttempts;
    }

    /**
     * All nine required fields are checked in a single condition before anything is assigned. A
     * missing one throws an unchecked IllegalStateException and no instance is created. mLinkSpeed
     * is not part of this check.
     */
    private MetricsRequest(Builder builder) throws IllegalStateException {
        if (builder.mDrmContentId == null
                || builder.mVideoUrl == null
                || builder.mMediaTime == null
                || builder.mPercentComplete == null
                || builder.mVideoAction == null
                || builder.mStopReason == null
                || builder.mAccountId == null
                || builder.mCdnAddress == null
                || builder.mLine == null) {
            throw new IllegalStateException("input param error");
        }

        // Every value is a String or an enum, both immutable, so later setter calls on the same
        // Builder do not change this instance.
        mDrmContentId = builder.mDrmContentId;
        mVideoUrl = builder.mVideoUrl;
        mMediaTime = builder.mMediaTime;
        mPercentComplete = builder.mPercentComplete;
        mVideoAction = builder.mVideoAction;
        mLinkSpeed = builder.mLinkSpeed;
        mStopReason = builder.mStopReason;
        mAccountId = builder.mAccountId;
        mCdnAddress = builder.mCdnAddress;
        mLine = builder.mLine;

        // These fields are optional and are copied without any check, so null passes through to
        // the getters.
        mTimeOfDay = builder.mTimeOfDay;
        mDuid = builder.mDuid;
        mAudioLang = builder.mAudioLang;
        mSubtitleLang = builder.mSubtitleLang;
        mStreamId = builder.mStreamId;
        mCountryCode = builder.mCountryCode;
        mLanguageCode = builder.mLanguageCode;
        mCustom5 = builder.mCustom5;
        mSessionId = builder.mSessionId;
        mRebuffAttempts = builder.mRebuffAttempts;

    }

    /**
     * The MetricsRequest builder.
     */
    static class Builder {
        /**
         * All fields start as null, and build() fails until each required one has been set.
         */
        private String mDrmContentId;
        private String mVideoUrl;
        private String mMediaTime;
        private String mPercentComplete;
        private VideoAction mVideoAction;
        private String mLinkSpeed;
        private StopReason mStopReason;
        private String mAccountId;
        private String mCdnAddress;
        private Line mLine;
        private String mTimeOfDay;
        private String mDuid;
        private String mAudioLang;
        private String mSubtitleLang;
        private String mStreamId;
        private String mCountryCode;
        private String mLanguageCode;
        private String mCustom5;
        private String mSessionId;
        private String mRebuffAttempts;

        /*package*/Builder() {
        }

        /*package*/Builder setDrmContentId(String drmContentId) {
            mDrmContentId = drmContentId;
            return this;
        }

        /*package*/Builder setVideoUrl(String videoUrl) {
            mVideoUrl = videoUrl;
            return this;
        }

        /**
         * Sets the media time in seconds; -1 gives an empty value.
         *
         * @param currentPosition in milliseconds.
         */
        /*package*/Builder setMediaTime(long currentPosition) {
            // -1 becomes an empty string rather than null, so the required-field check still
            // passes. For any other value, integer division truncates: 65999 ms gives "65".
            if (currentPosition == -1) {
                mMediaTime = "";
            } else {
                mMediaTime = String.valueOf(currentPosition / 1000);
            }
            return this;
        }

        /**
         * @param percent The percentage of playback completed
         */
        /*package*/Builder setPercentComplete(String percent) {
            mPercentComplete = percent;
            return this;
        }

        /**
         * Sets the media time in seconds and the percentage of playback completed.
         *
         * @param currentPosition in milliseconds.
         * @param duration of video in milliseconds.
         */
        /*package*/Builder setMediaTimeAndDuration(long currentPosition, long duration) {
            // Fills two required fields at once. Here -1 is not special: -1 / 1000 gives "0".
            mMediaTime = String.valueOf(currentPosition / 1000);
            final long percent;
            if (duration > 0) {
                // Multiplying before dividing keeps precision in integer arithmetic. A position of
                // 30000 with a duration of 120000 gives 3000000 / 120000 = 25, whereas dividing
                // first would give 0.
                percent = 100 * currentPosition / duration;
            } else {
                // A zero or negative duration would make the division meaningless or throw
                // ArithmeticException, so the percentage is reported as 0.
                percent = 0;
            }
            mPercentComplete = String.valueOf(percent);

            return this;
        }

        /*package*/Builder setVideoAction(VideoAction videoAction) {
            mVideoAction = videoAction;
            return this;
        }

        /**
         * A negative value gives an empty link speed.
         *
         * @param linkSpeed link speed
         */
        /*package*/Builder setLinkSpeed(int linkSpeed) {
            // 0 is kept as "0"; any negative value, such as -1, becomes an empty string.
            if (linkSpeed >= 0) {
                mLinkSpeed = Integer.toString(linkSpeed);
            } else {
                mLinkSpeed = "";
            }
            return this;
        }

        /*package*/Builder setStopReason(StopReason stopReason) {
            mStopReason = stopReason;
            return this;
        }

        /*package*/Builder setAccountId(String accountId) {
            mAccountId = accountId;
            return this;
        }

        /*package*/Builder setCdnAddress(String cdnAddress) {
            mCdnAddress = cdnAddress;
            return this;
        }

        /*package*/Builder setLine(String line) {
            // Calling equals on the constant first lets a null line fall through to NP without an
            // exception. Matching is case-sensitive, so "E1-NP" becomes NP. Every branch assigns a
            // value, so after this call mLine is never null.
            if ("e1-np".equals(line)) {
                mLine = Line.E1;
            } else if ("e2-np".equals(line)) {
                mLine = Line.E2;
            } else if ("d1-np".equals(line)) {
                mLine = Line.D1;
            } else {
                mLine = Line.NP;
            }
            return this;
        }

        /*package*/Builder setDuid(String duid) {
            mDuid = duid;
            return this;
        }

        /*package*/Builder setAudioLang(String lang) {
            mAudioLang = lang;
            return this;
        }

        /*package*/Builder setSubtitleLang(String lang) {
            mSubtitleLang = lang;
            return this;
        }

        /*package*/Builder setStreamId(String streamId) {
            mStreamId = streamId;
            return this;
        }

        /*package*/Builder setCountryCode(String countryCode) {
            // A null code is stored as an empty string, so once this setter is called the field is
            // never null.
            if (countryCode == null) {
                mCountryCode = "";
            } else {
                mCountryCode = countryCode;
            }
            return this;
        }

        /*package*/Builder setLanguageCode(String languageCode) {
            // Same rule as setCountryCode: null becomes an empty string.
            if (languageCode == null) {
                mLanguageCode = "";
            } else {
                mLanguageCode = languageCode;
            }
            return this;
        }

        /*package*/ Builder setTimeOfDay(String tod) {
            // Stored exactly as given; null is allowed.
            mTimeOfDay = tod;
            return this;
        }

        /*package*/ Builder setCustom5(String param) {
            mCustom5 = param;
            return this;
        }

        /*package*/ Builder setSessionId(String sessionId) {
            mSessionId = sessionId;
            return this;
        }

        /*package*/ Builder setRebuffAttempts(long rebuffAttempts) {
            // For example, 3 becomes "3". Because the value is stored as text, the field becomes
            // non-null once this setter is called.
            mRebuffAttempts = String.valueOf(rebuffAttempts);
            return this;
        }

        /**
         * Create the MetricsRequest instance using the configured values.
         *
         * @return The new MetricsRequest instance.
         */
        /*package*/MetricsRequest build() throws IllegalStateException {
            // Throws IllegalStateException from the constructor if any required field is missing.
            return new MetricsRequest(this);
        }

    }

}
