package com.velnenor.android.media.marlindrmlicenseservice.job;

/**
 * Reports a state of the process to the caller. After an earlier failure only a
 * PROCESS_TERMINATED (4) report is given, with status false.
 */
public class DrmFeedbackJob extends StackableJob {

    private static final int STATE_PROCESS_TERMINATED = 4;

    private final int mState;

    public DrmFeedbackJob(int state) {
        mState = state;
    }

    @Override
    public boolean executeNormal() {
        mJobManager.report(mState, true);
        return true;
    }

    @Override
    public void executeAfterEarlierFailure() {
        if (mState == STATE_PROCESS_TERMINATED) {
            mJobManager.report(mState, false);
        }
    }
}
