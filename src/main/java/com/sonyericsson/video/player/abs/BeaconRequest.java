package com.sonyericsson.video.player.abs;

/**
 * A request to Beacon Service.
 * This is immutable.
 */
final class BeaconRequest {
    /**
     * Values are copied from the Builder once, so later setter calls on the Builder do not change
     * a built request.
     */
    private final String mContentId;
    private final String mToken;
    private final String mSignature;
    private final long mPosition;
    private final long mAudioTrackIndex;
    private final long mTextTrackIndex;

    /**
     * Creates a BeaconRequest from Builder.
     *
     * @param builder the Builder.
     * @throws IllegalStateException if param is incorrect.
     */
    private BeaconRequest(Builder builder) throws IllegalStateException {
        // Position zero is accepted. The track indices are not checked, and an unset index stays
        // 0.
        if (builder.mContentId == null
                || builder.mToken == null
                || builder.mSignature == null
                || builder.mPosition < 0) {
            // Thrown from build(), which is the only way to create an instance.
            throw new IllegalStateException("contentId, token and signature must NOT be null."
                    + " position must be positive value.");
        }
        mContentId = builder.mContentId;
        mToken = builder.mToken;
        mSignature = builder.mSignature;
        mPosition = builder.mPosition;
        mAudioTrackIndex = builder.mAudioTrackIndex;
        mTextTrackIndex = builder.mTextTrackIndex;
    }

    /**
     * Returns the content id for this request.
     *
     * @return the content id.
     */
    String getContentId() {
        return mContentId;
    }

    /**
     * Returns the token for this request.
     *
     * @return the token.
     */
    String getToken() {
        return mToken;
    }

    /**
     * Sign for this request.
     *
     * @return the signature.
     */
    String getSignature() {
        return mSignature;
    }

    /**
     * Returns the start position to play.
     *
     * @return the start position.
     */
    long getPosition() {
        return mPosition;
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
     * The Builder for BeaconRequest.
     * contentId, token, signature must NOT be null.
     * position must be positive value.
     */
    static class Builder {
        /**
         * Unset strings stay null and would make build() throw. Unset numbers default to 0, unlike
         * the -1 defaults in BeaconResponse.Builder.
         */
        private String mContentId;
        private String mToken;
        private String mSignature;
        private long mPosition;
        private long mAudioTrackIndex;
        private long mTextTrackIndex;

        /**
         * @param contentId the content id.
         */
        Builder setContentId(String contentId) {
            mContentId = contentId;
            return this;
        }

        /**
         * @param token the token.
         */
        Builder setToken(String token) {
            mToken = token;
            return this;
        }

        /**
         * @param signature the signature.
         */
        Builder setSignature(String signature) {
            mSignature = signature;
            return this;
        }

        /**
         * @param position the start position (msec).
         */
        Builder setPosition(long position) {
            mPosition = position;
            return this;
        }

        /**
         * @param audioTrackIndex the audio track index.
         */
        Builder setAudioTrackIndex(long audioTrackIndex) {
            mAudioTrackIndex = audioTrackIndex;
            return this;
        }

        /**
         * @param textTrackIndex the text track index.
         */
        Builder setTextTrackIndex(long textTrackIndex) {
            mTextTrackIndex = textTrackIndex;
            return this;
        }

        /**
         * Builds a BeaconRequest instance.
         *
         * @return instance of BeaconRequest.
         * @throws IllegalStateException if param is incorrect.
         */
        BeaconRequest build() throws IllegalStateException {
            // Each call creates a separate instance from the current setter values.
            return new BeaconRequest(this);
        }
    }
}
