package com.velnenor.android.media.marlindrmlicenseservice.job;

/**
 * Reports a state of the process to the caller. After an earlier failure the PROCESS_TERMINATED
 * (4) report is given, then the FINISHED (2) one, both with status false; a licence acquisition
 * ends on the 4 report, as its callers take any 2 report as the licence obtained.
 */
public class DrmFeedbackJob extends StackableJob {

    private static final int STATE_FINISHED = 2;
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
        if (mState == STATE_PROCESS_TERMINATED || (mState == STATE_FINISHED
                && !"AcquireLicense".equals(mJobManager.getStringParameter("DATA_TYPE")))) {
            mJobManager.report(mState, false);
        }
    }
}
