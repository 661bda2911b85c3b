package com.sonyericsson.video.download;

/**
 * Notify DownloadStatus when the status changes.
 */
public interface IDownloadStatusListener {
    /**
     * Notify when the download is started.
     * @param downloadStatus download status
     */
    void onStarted(DownloadStatus downloadStatus);

    /**
     * Notify when the progress of download status changed.
     * @param downloadStatus updated download status
     */
    void onProgressUpdated(DownloadStatus downloadStatus);

    /**
     * Notify when the download is completed.
     * @param downloadStatus download status
     */
    void onCompleted(DownloadStatus downloadStatus);

    /**
     * Notify when the download is canceled.
     * @param downloadStatus download status
     */
    void onCanceled(DownloadStatus downloadStatus);

    /**
     * Notify when the download has error.
     * @param downloadStatus download status
     */
    void onError(DownloadStatus downloadStatus);
}
