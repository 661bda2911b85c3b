package com.sonyericsson.video.vu;

/**
 *  The task which cancels the downloading.
 */
final class DownloadCancelTask extends VUBaseTask {
    private final String mContentId;

    /**
     * Constructor.
     * @param contentId The content id.
     */
    DownloadCancelTask(final String contentId) {
        mContentId = contentId;
    }

    /**
     * The run method to process the task.
     * @param serviceHolder The service wrapper.
     * @param acManager The account manager.
     * @param dlManager The download manager.
     */
    void run(final VUServiceHolder serviceHolder, AccountManager acManager,
            DownloadManager dlManager) {
        // Without a download manager the cancel is dropped. mContentId is not checked and may be
        // null.
        if (dlManager != null) {
            dlManager.cancel(mContentId);
        }
    }
}
