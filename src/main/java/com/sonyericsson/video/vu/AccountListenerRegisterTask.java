package com.sonyericsson.video.vu;

import com.sonyericsson.video.account.AccountListener;

/**
 *  The task which registers the account listener.
 */
final class AccountListenerRegisterTask extends VUBaseTask {
    private final AccountListener mListener;
    private final boolean mIsAdd;

    /**
     * Constructor.
     * @param listener The listener.
     * @param isAdd True to add a listener, false to remove.
     */
    AccountListenerRegisterTask(final AccountListener listener, final boolean isAdd) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        mListener = listener;
        mIsAdd = isAdd;
    }

    /**
     * The run method to process the task.
     * @param serviceHolder The service wrapper.
     * @param acManager The account manager.
     * @param dlManager The download manager.
     */
    void run(final VUServiceHolder serviceHolder, AccountManager acManager,
            DownloadManager dlManager) {
        // Without a service holder or account manager the request is dropped and the listener is
        // never added or removed.
        if (serviceHolder == null || acManager == null) {
            // do nothing.
            return;
        }
        // Adding also posts the current account state to the listener at once.
        if (mIsAdd) {
            acManager.addListener(mListener);
        } else {
            acManager.removeListener(mListener);
        }
    }
}
