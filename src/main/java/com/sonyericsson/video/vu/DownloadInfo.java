package com.sonyericsson.video.vu;

import android.text.TextUtils;

/**
 * The class to show the specified content info.
 */
public class DownloadInfo {
    private final String mContentId;
    private final String mTitle;
    private State mState = State.NOT_INITIALIZED;
    /**
     * Stays Success until setError. Only setError changes it; state setters leave it alone.
     */
    private DownloadError.Error mError = DownloadError.Error.Success;
    private String mFileId;
    private String mDownloadContentUrl;
    private String mTemporaryFilePath;
    private long mTotalSize;
    private long mDownloadedSize;

    /**
     * Internal state.
     */
    enum State {
        /**
         * NOT_INITIALIZED is the initial state. Transitions come only from the setters below.
         */
        NOT_INITIALIZED,
        PREPARING,
        STARTING_DOWNLOAD,
        DOWNLOADING,
        READY_TO_PLAY,
        ERROR
    }

    /**
     * Copy Constructor.
     *
     * @param src Source of the copy.
     */
    private DownloadInfo(final DownloadInfo src) {
        // Copies every field into a separate instance that can be changed without touching the
        // source.
        if (src == null) {
            throw new IllegalArgumentException("src not allowed to be null.");
        }

        mContentId = src.getContentId();
        mTitle = src.getTitle();
        mState = src.getState();
        mFileId = src.getFileId();
        mDownloadContentUrl = src.getDownloadContentUrl();
        mTemporaryFilePath = src.getTemporaryFilePath();
        mTotalSize = src.getTotalSize();
        mDownloadedSize = src.getDownloadedSize();
        mError = src.getError();
    }

    /**
     * Constructor.
     *
     * @param contentId VU content ID.
     * @param title Title of the content.
     */
    DownloadInfo(final String contentId, final String title) {
        // Content id and title must be non-empty, so every info carries a usable map key.
        if (TextUtils.isEmpty(contentId) || TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException(
                    "parameter strings are not allowed to be empty.");
        }

        mContentId = contentId;
        mTitle = title;
    }

    /**
     * Gets content id.
     *
     * @return Content ID.
     */
    public String getContentId() {
        return mContentId;
    }

    /**
     * Gets content title.
     *
     * @return Content title.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Gets file id.
     *
     * @return File ID.
     */
    public String getFileId() {
        return mFileId;
    }

    /**
     * Gets the download URL of the content.
     *
     * @return The download URL of the content.
     */
    public String getDownloadContentUrl() {
        return mDownloadContentUrl;
    }

    /**
     * Gets total size.
     *
     * @return Total file size.
     */
    public long getTotalSize() {
        return mTotalSize;
    }

    /**
     * Gets downloaded size.
     *
     * @return Size which has been downloaded.
     */
    public long getDownloadedSize() {
        return mDownloadedSize;
    }

    /**
     * Gets temporary file path.
     *
     * @return Holds temporary file path in phone storage.
     */
    public String getTemporaryFilePath() {
        return mTemporaryFilePath;
    }

    /**
     * Gets error.
     *
     * @return Error.
     */
    public DownloadError.Error getError() {
        return mError;
    }

    /**
     * Checks whether the content is starting download.
     *
     * @return true if content is starting download, otherwise false.
     */
    public boolean isStartingDownloaded() {
        return State.STARTING_DOWNLOAD.equals(mState);
    }

    /**
     * Checks whether the content is downloading.
     *
     * @return true if content is downloading, otherwise false.
     */
    public boolean isDownloading() {
        // READY_TO_PLAY also counts as downloading, so a ready item is both isDownloading and
        // isReadyToPlay.
        return State.DOWNLOADING.equals(mState) ||
                State.READY_TO_PLAY.equals(mState);
    }

    /**
     * Checks whether the content is ready to play.
     *
     * @return true if content is ready to play, otherwise false.
     */
    public boolean isReadyToPlay() {
        return State.READY_TO_PLAY.equals(mState);
    }

    /**
     * Checks whether the content contains error.
     *
     * @return true if content contains error, otherwise false.
     */
    public boolean isError() {
        return State.ERROR.equals(mState);
    }

    /**
     * Checks whether the data is auto-paused.
     * @return True if the content is auto-paused, otherwise false.
     */
    public boolean isAutoPaused() {
        boolean ret = false;
        // Auto-pause is reported only in ERROR state. setError with an auto-pause value moves the
        // state there.
        if (isError()) {
            DownloadError.Error error = getError();
            switch (error) {
                case AutoPauseOutOfWiFiRange:
                case AutoPauseLowBattery:
                case AutoPauseDuringCall:
                case AutoPauseOutOfNetwork:
                    ret = true;
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * Sets additional information.
     *
     * @param downloadContentUrl The URL of the content.
     * @param fileId ID of the file.
     * @param totalSize Total size of the content.
     * @param state 'State' of the downloading.
     */
    void setAdditionalInfo(final String downloadContentUrl, final String fileId,
            final long totalSize, final State state) {
        // The state is overwritten as given, even from ERROR. mError keeps its old value.
        mDownloadContentUrl = downloadContentUrl;
        mFileId = fileId;
        mTotalSize = totalSize;
        mState = state;
    }

    /**
     * Sets progress information.
     *
     * @param totalSize Total size of the content.
     * @param downloadedSize Downloaded size of the content.
     * @param temporaryFilePath A path that the content is stored temporarily.
     * @param readyToPlay True if the content is ready to play, otherwise false.
     */
    void setProgressInfo(final long totalSize, final long downloadedSize,
            final String temporaryFilePath, final boolean readyToPlay) {
        mTotalSize = totalSize;
        mDownloadedSize = downloadedSize;
        mTemporaryFilePath = temporaryFilePath;
        // readyToPlay wins over sizes. Example: downloadedSize 0 gives STARTING_DOWNLOAD, and 1
        // gives DOWNLOADING. This also leaves ERROR while mError is unchanged.
        if (readyToPlay) {
            mState = State.READY_TO_PLAY;
        } else if (mDownloadedSize == 0) {
            mState = State.STARTING_DOWNLOAD;
        } else {
            mState = State.DOWNLOADING;
        }
    }

    /**
     * Sets error.
     *
     * @param error The error of the download.
     */
    void setError(final DownloadError.Error error) {
        mError = error;

        // Setting Success leaves the state unchanged. Leaving ERROR takes setState or
        // setProgressInfo as well.
        if (!DownloadError.Error.Success.equals(mError)) {
            mState = State.ERROR;
        }
    }

    /**
     * Sets state of the content.
     *
     * @param state 'State' of downloading content.
     */
    void setState(final State state) {
        // mError is not reset, so getError may still report an earlier error.
        mState = state;
    }

    /**
     * Gets state of the content.
     *
     * @return 'State' of downloading.
     */
    State getState() {
        return mState;
    }

    /**
     * Copies self with new object.
     *
     * @return Copy of itself.
     */
    DownloadInfo copyFrom() {
        // Returns a detached copy so readers cannot change the stored instance.
        DownloadInfo info = new DownloadInfo(this);

        return info;
    }
}
