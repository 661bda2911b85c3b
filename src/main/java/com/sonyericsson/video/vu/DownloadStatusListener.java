/*
 * Lifecycle callbacks for a download, each given the DownloadInfo of the download concerned.
 */
package com.sonyericsson.video.vu;

public interface DownloadStatusListener {

    void onStarted(DownloadInfo info);

    void onProgressChanged(DownloadInfo info);

    void onCompleted(DownloadInfo info);

    void onFailed(DownloadInfo info);

    void onCanceled(DownloadInfo info);

}
