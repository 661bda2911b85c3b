package com.sonyericsson.video.player.abs;

import android.text.TextUtils;

import java.util.List;

/**
 * A response of Beacon Service.
 * This is immutable.
 */
public final class BeaconResponse {
    /**
     * Every field comes from the Builder. A response is built even when mError is set, so callers
     * must check getError before using the other values.
     */
    private final String mToken;
    private final String mSignature;
    private final boolean mAllowPlay;
    private final long mTimeToLive;
    private final long mTimeStamp;
    /**
     * The interval list is kept by reference, and getIntervals returns that same list.
     */
    private final List<Integer> mIntervals;
    private final long mPosition;
    private final long mAudioTrackIndex;
    private final long mTextTrackIndex;
    /**
     * NONE means the response passed the checks in build().
     */
    private final BeaconSender.Error mError;

    /**
     * Creates a BeaconResponse from Builder.
     *
     * @param builder the Builder.
     */
    private BeaconResponse(Builder builder) {
        mToken = builder.mToken;
        mSignature = builder.mSignature;
        mAllowPlay = builder.mAllowPlay;
        mTimeToLive = builder.mTimeToLive;
        mTimeStamp = builder.mTimeStamp;
        mIntervals = builder.mIntervals;
        mPosition = builder.mPosition;
        mAudioTrackIndex = builder.mAudioTrackIndex;
        mTextTrackIndex = builder.mTextTrackIndex;
        mError = builder.mError;
    }

    /**
     * Returns token for this response.
     *
     * @return token.
     */
    public String getToken() {
        return mToken;
    }

    /**
     * Returns signature for this response.
     *
     * @return signature.
     */
    public String getSignature() {
        return mSignature;
    }

    /**
     * Returns true if play is allowed.
     *
     * @return true if play is allowed, or false.
     */
    public boolean getAllowPlay() {
        return mAllowPlay;
    }

    /**
     * Returns the time to live of this content.
     *
     * @return time to live (msec).
     */
    public long getTimeToLive() {
        return mTimeToLive;
    }

    /**
     * Returns the time stamp of the response from Beacon Service. (not client side time)
     *
     * @return time stamp (msec).
     */
    public long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Returns the array of recommended access intervals for this content.
     *
     * @return array of intervals (sec).
     */
    public List<Integer> getIntervals() {
        return mIntervals;
    }

    /**
     * Returns the position reported to Beacon Service.
     *
     * @return the position (msec).
     */
    public long getPosition() {
        return mPosition;
    }

    /**
     * Returns the error kind for this response.
     *
     * @return error, or NONE if no error.
     */
    public BeaconSender.Error getError() {
        return mError;
    }

    /**
     * Returns the audio track index.
     *
     * @return the audio track index
     */
    long getAudioTrackIndex() {
        return mAudioTrackIndex;
    }

    /**
     * Returns the text track index.
     *
     * @return the text track index
     */
    long getTextTrackIndex() {
        return mTextTrackIndex;
    }

    /**
     * The Builder for BeaconResponse.
     */
    static class Builder {
        /**
         * These setters return void, so calls cannot be chained, unlike BeaconRequest.Builder.
         */
        private String mToken;
        private String mSignature;
        private boolean mAllowPlay;
        private long mTimeToLive;
        private long mTimeStamp;
        private List<Integer> mIntervals;
        /**
         * -1 marks a value that was never set. Time to live and timestamp default to 0.
         */
        private long mPosition = -1;
        private long mAudioTrackIndex = -1;
        private long mTextTrackIndex = -1;
        private BeaconSender.Error mError = BeaconSender.Error.NONE;

        /**
         * @param token token.
         */
        void setToken(String token) {
            mToken = token;
        }

        /**
         * @param signature signature.
         */
        void setSignature(String signature) {
            mSignature = signature;
        }

        /**
         * @param allowPlay if play is allowed, or false.
         */
        void setAllowPlay(boolean allowPlay) {
            mAllowPlay = allowPlay;
        }

        /**
         * @param timeToLive the time to live (msec).
         */
        void setTimeToLive(long timeToLive) {
            mTimeToLive = timeToLive;
        }

        /**
         * @param timeStamp the timeStamp (msec).
         */
        void setTimeStamp(long timeStamp) {
            mTimeStamp = timeStamp;
        }

        /**
         * @param intervals an array of recommended access intervals (sec).
         */
        void setIntervals(List<Integer> intervals) {
            mIntervals = intervals;
        }

        /**
         * @param position the reported position (msec).
         */
        void setPosition(long position) {
            mPosition = position;
        }

        /**
         * @param audioTrackIndex the audio track index.
         */
        void setAudioTrackIndex(long audioTrackIndex) {
            mAudioTrackIndex = audioTrackIndex;
        }

        /**
         * @param textTrackIndex the text track index.
         */
        void setTextTrackIndex(long textTrackIndex) {
            mTextTrackIndex = textTrackIndex;
        }

        /**
         * @param error the error kind.
         */
        void setError(BeaconSender.Error error) {
            mError = error;
        }

        /**
         * Builds a BeaconResponse instance.
         *
         * @return instance of BeaconResponse.
         */
        BeaconResponse build() {
            // Validation runs only when no error was set earlier, so an earlier error is kept.
            // Intervals are checked before the signature, so a response missing both reports
            // INVALID_INTERVALS. The token is not checked here.
            if (BeaconSender.Error.NONE.equals(mError)) {
                if (mIntervals == null || mIntervals.size() == 0) {
                    mError = BeaconSender.Error.INVALID_INTERVALS;
                } else if (TextUtils.isEmpty(mSignature)) {
                    mError = BeaconSender.Error.NOTFOUND_SIGNATURE;
                }
            }
            // Always returns an instance, even when an error was recorded.
            return new BeaconResponse(this);
        }
    }
}
