package com.sonyericsson.video.common;

/**
 * Stand-alone updater thread.<br>
 * It collects enqueued update requests and calls update of the Updateable
 * after the time out.
 */
public final class BulkUpdater extends Thread {

    /**
     * The lock is static, so it is shared by every BulkUpdater. notifyAll wakes all their threads,
     * and each one re-checks its own flags.
     */
    private static final Object LOCK = new Object();
    private static final long MAX_REFRESH_INTERVAL = 5 * 1000; // ms
    private boolean mRefresh = false;
    private boolean mRunning = true;
    private boolean mIsWaitForUpdate = false;
    private long mTimeOut = 300;
    private Updateable mUpdater = null;
    private long mLastUpdated = 0;

    /**
     * Interface for the implementation of update.
     */
    public interface Updateable {

        /**
         * Perform update.<br>
         * This method will be called to the thread of BulkUpdater.
         */
        void update();
    }

    /**
     * Create with default time out(ms).
     */
    public BulkUpdater() {
        // The thread starts inside the constructor. A request handled before setUpdateable
        // produces no update but still clears mIsWaitForUpdate.
        start();
    }

    /**
     * Create with time out.
     *
     * @param timeOut time out. [ms]
     */
    public BulkUpdater(long timeOut) {
        mTimeOut = timeOut;
        start();
    }

    @Override
    public void run() {
        while (mRunning) {
            try {
                synchronized (LOCK) {
                    // The loop guards against spurious wakeups and exits once finish() clears
                    // mRunning.
                    while (mRefresh == false && mRunning) {
                        LOCK.wait();
                    }
                    mRefresh = false;
                    // The timed wait is taken only when the last update is less than
                    // MAX_REFRESH_INTERVAL old. Otherwise the update runs at once.
                    if (System.currentTimeMillis() - mLastUpdated < MAX_REFRESH_INTERVAL
                            && mRunning)
                        LOCK.wait(mTimeOut);
                    // mRefresh set again during the wait means a newer request arrived. This round
                    // is skipped and the outer loop waits again, so a burst of requests ends in a
                    // single update.
                    if (!mRefresh && mRunning) {
                        if (mUpdater != null) {
                            // update() runs while LOCK is held, so enqueueUpdate, isWaitForUpdate
                            // and finish block until it returns.
                            mUpdater.update();
                            mLastUpdated = System.currentTimeMillis();
                        }
                        mIsWaitForUpdate = false;
                    }
                }
            } catch (InterruptedException e) {
                Logger.w("caught interrrupted exception");
            }
        }
    }

    /**
     * Set the Updateable to the updater.<br>
     * Should be done first before using this calls.
     *
     * @param updater Updateable.
     */
    public void setUpdateable(Updateable updater) {
        synchronized (LOCK) {
            mUpdater = updater;
        }
    }

    /**
     * Enqueue update process.<br>
     * Update will be performed after time out.
     */
    public void enqueueUpdate() {
        synchronized (LOCK) {
            mRefresh = true;
            mIsWaitForUpdate = true;
            LOCK.notifyAll();
        }
    }

    /**
     * True if update will be performed after TIMEOUT. False if update() of
     * Updateable has been called or no request comes.
     *
     * @return true if update will be performed after TIMEOUT, otherwise false
     */
    public boolean isWaitForUpdate() {
        synchronized (LOCK) {
            return mIsWaitForUpdate;
        }
    }

    /**
     * Finish this thread.<br>
     * If finished, there will be no way to restart this thread.
     */
    public void finish() {
        synchronized (LOCK) {
            mRunning = false;
            mUpdater = null;
            mIsWaitForUpdate = false;
            LOCK.notifyAll();
        }
    }
}
