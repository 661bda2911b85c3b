/*
 * Queued task that applies one status snapshot to the DownloadManager, calling the manager method
 * for the snapshot's state with only the fields that state needs.
 */
package com.sonyericsson.video.vu;

/**
 * A task for updating download status to download manager.
 */
public final class DownloadStatusUpdateTask extends VUBaseTask {
    private final VUDownloadStatus mStatus;

    /**
     * Constructor.
     *
     * @param status V-Unlimited download status. This parameter should not be null.
     */
    DownloadStatusUpdateTask(VUDownloadStatus status) {
        mStatus = status;
    }

    @Override
    void run(VUServiceHolder serviceHolder, AccountManager acManager, DownloadManager dlManager) {
        if (dlManager != null) {
            // The status must be non-null here; any state outside the five handled falls to
            // default and does nothing.
            VUDownloadStatus.State state = mStatus.getState();
            switch (state) {
                case STARTED:
                    dlManager.onStarted(mStatus.getContentId());
                    break;
                case PROGRESS:
                    // Only the progress state passes sizes, the temporary path and the
                    // ready-to-play flag; the other states pass just the content id, with ERROR
                    // also passing the error.
                    dlManager.onProgress(mStatus.getContentId(), mStatus.getTotalSize(),
                            mStatus.getDownloadedSize(), mStatus.getTempPath(),
                            mStatus.isReadyToPlay());
                    break;
                case COMPLETION:
                    dlManager.onCompletion(mStatus.getContentId());
                    break;
                case ERROR:
                    dlManager.onError(mStatus.getContentId(), mStatus.getError());
                    break;
                case CANCEL:
                    dlManager.onCancel(mStatus.getContentId());
                    break;
                default:
                    break;
            }
        }
    }

}
