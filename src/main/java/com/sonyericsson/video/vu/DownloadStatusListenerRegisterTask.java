/*
 * Queued task that adds or removes a DownloadStatusListener on the DownloadManager, with the
 * direction fixed at construction.
 */
package com.sonyericsson.video.vu;

/* package */final class DownloadStatusListenerRegisterTask extends VUBaseTask {

    private final DownloadStatusListener mListener;

    /**
     * True means run registers the listener; false means run unregisters it.
     */
    private final boolean mIsAdd;

    DownloadStatusListenerRegisterTask(DownloadStatusListener listener, boolean isAdd) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null.");
        }
        mListener = listener;
        mIsAdd = isAdd;
    }

    @Override
    void run(VUServiceHolder serviceHolder, AccountManager acManager, DownloadManager dlManager) {
        // With no manager, neither add nor remove happens.
        if (dlManager != null) {
            if (mIsAdd) {
                dlManager.addListener(mListener);
            } else {
                dlManager.removeListener(mListener);
            }
        }
    }

}
