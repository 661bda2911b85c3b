package com.sonyericsson.video.vu;

/**
 * Data representation of a download.
 */
final class VUDownloadStatus {

    /**
     * Download lifecycle states carried by a status.
     */
    enum State {
        STARTED,
        PROGRESS,
        COMPLETION,
        ERROR,
        CANCEL,
    }

    /**
     * All fields are final and set once from the builder, so a status never changes after build.
     */
    private final String mContentId;
    private final State mState;
    private final long mTotalSize;
    private final long mDownloadedSize;
    private final String mTempPath;
    private final boolean mIsReadyToPlay;
    /**
     * This is null unless an error was set on the builder.
     */
    private final DownloadError.Error mError;

    /**
     * Creates a new instance.
     * @param builder Builder that knows how to build the object.
     */
    private VUDownloadStatus(final Builder builder) {
        // Values are copied from the builder, so later setter calls on that builder do not affect
        // this instance.
        mContentId = builder.mContentId;
        mState = builder.mState;
        mTotalSize = builder.mTotalSize;
        mDownloadedSize = builder.mDownloadedSize;
        mTempPath = builder.mTempPath;
        mIsReadyToPlay = builder.mIsReadyToPlay;
        mError = builder.mError;
    }


    /**
     * Gets media id for downloaded/downloading video.
     * @return Content identifier.
     */
    String getContentId() {
        return mContentId;
    }

    /**
     * Gets current download state.
     * @return Download state.
     */
    State getState() {
        return mState;
    }

    /**
     * Gets total file size in bytes.
     * @return Total file size in bytes.
     */
    long getTotalSize() {
        return mTotalSize;
    }

    /**
     * Gets currently downloaded size in bytes
     * @return Downloaded file size in bytes.
     */
    long getDownloadedSize() {
        return mDownloadedSize;
    }

    /**
     * Gets the path to the actual downloading media file.
     * @return Path to file being downloaded.
     */
    String getTempPath() {
        return mTempPath;
    }

    /**
     * Tells if file is ready to start playback.
     * @return {@code true} if file is ready for playback, otherwise {@code false}.
     */
    boolean isReadyToPlay() {
        return mIsReadyToPlay;
    }

    /**
     * Optional error.
     * @return Error or {@code null}.
     */
    DownloadError.Error getError() {
        return mError;
    }

    /**
     * Helper class for creating instances of {@link VUDownloadStatus}.
     */
    static class Builder {

        /**
         * Content id and state are required at construction. The other fields default to 0, null
         * and false if never set.
         */
        private final String mContentId;
        private final State mState;
        /**
         * Both sizes stay 0 when not set. Any ratio of downloaded to total size therefore needs a
         * zero check.
         */
        private long mTotalSize;
        private long mDownloadedSize;
        private String mTempPath;
        private boolean mIsReadyToPlay;
        /**
         * This stays null for statuses without an error.
         */
        private DownloadError.Error mError;

        /**
         * Creates a new instance.
         * @param contentId Content identifier.
         * @param state Download state.
         */
        public Builder(final String contentId, final State state) {
            mContentId = contentId;
            mState = state;
        }

        /**
         * Sets the total file byte size.
         * @param totalSize Size in bytes.
         * @return This object, usually used to pipeline several operations.
         */
        Builder setTotalSize(final long totalSize) {
            mTotalSize = totalSize;

            return this;
        }

        /**
         * Sets number of downloaded bytes.
         * @param downloadedSize Downloaded number of bytes.
         * @return This object, usually used to pipeline several operations.
         */
        Builder setDownloadedSize(final long downloadedSize) {
            mDownloadedSize = downloadedSize;

            return this;
        }

        /**
         * Sets path to the (temporary) media file being downloaded.
         * @param tempPath Path on file system.
         * @return This object, usually used to pipeline several operations.
         */
        Builder setTempPath(final String tempPath) {
            mTempPath = tempPath;

            return this;
        }

        /**
         * Sets whether the file is ready for playback.
         * @param isReadyToPlay {@code true} if ready, otherwise {@code false}.
         * @return This object, usually used to pipeline several operations.
         */
        Builder setIsReadyToPlay(final boolean isReadyToPlay) {
            mIsReadyToPlay = isReadyToPlay;

            return this;
        }

        /**
         * Sets optional error object.
         * @param error Error object.
         * @return This object, usually used to pipeline several operations.
         */
        Builder setError(final DownloadError.Error error) {
            mError = error;

            return this;
        }

        /**
         * Uses builder pattern to construct a new instance.
         * @return New instance.
         */
        VUDownloadStatus build() {
            // Each call creates a new snapshot. The same builder can be reused for another status.
            return new VUDownloadStatus(this);
        }
    }
}
