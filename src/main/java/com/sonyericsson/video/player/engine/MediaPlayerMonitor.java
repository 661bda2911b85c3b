package com.sonyericsson.video.player.engine;

/**
 * Serializes access to the media player by means of a lock id.
 * Invalidating the lock increments the id, so holders of an old id
 * can no longer acquire or release it.
 */
public final class MediaPlayerMonitor {

    private long mLockId = 0;

    private boolean mIsAvailable = true;

    /**
     * Longest wait in milliseconds for one acquireLock call (30000 = 30 s). It can be changed with
     * setTimeout.
     */
    private long mTimeout = 30000; // 30 sec

    /**
     * Lock (by using wait-and-notify)
     *
     * @param id The lock id.
     * @return If the lock is acquired, returns true. otherwise false.
     */
    public final synchronized boolean acquireLock(final long id) {

        boolean result = false;

        // A stale id fails at once, without waiting.
        if (mLockId == id) {
            if (!mIsAvailable) {
                try {
                    // Waits only once, not in a loop. If the lock is still held or the id changed
                    // on wake-up or timeout, the call returns false.
                    this.wait(mTimeout);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (mLockId == id && mIsAvailable) {
                mIsAvailable = false;
                result = true;
            }
        }
        return result;
    }

    /**
     * Unlock (by using wait-and-notify)
     *
     * @param id The lock id.
     * @return If the lock is released, returns true. otherwise false.
     */
    public final synchronized boolean releaseLock(final long id) {

        boolean result = true;

        // Releases even if this id never acquired the lock. Only a stale id is refused.
        if (mLockId == id) {
            mIsAvailable = true;
            this.notifyAll();
        } else {
            result = false;
        }
        return result;
    }

    public final synchronized long getLockId() {
        return mLockId;
    }

    public synchronized void invalidateLock() {
        ++mLockId;
        mIsAvailable = true;
    }

    /**
     * The caller receives the new id already holding the lock, so older ids can no longer acquire
     * or release it.
     */
    public synchronized long invalidateAndAcquireLock() {
        ++mLockId;
        mIsAvailable = false;
        return mLockId;
    }

    public synchronized void setTimeout(long timeout) {
        mTimeout = timeout;
    }
}
