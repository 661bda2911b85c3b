/*
 * Shares one process-wide clock anchored at a server-supplied time. setAuthTime stores that time
 * together with the elapsedRealtime at which it arrived. get adds the time elapsed since then, so
 * later device clock changes do not move it. Until a time has been set, get logs an error and
 * returns null.
 */
package com.sonyericsson.video.vuplugin.config;

import android.os.SystemClock;

import com.sonyericsson.video.vuplugin.Logger;

import java.util.Date;

public class TrustedTime {
    private static final long UNKNOWN = -1;
    private static final TrustedTime sInstance = new TrustedTime();
    private long mAuthTime = UNKNOWN;
    private long mStartTime;

    private TrustedTime() {
    }

    public static TrustedTime getInstance() {
        return sInstance;
    }

    public void setAuthTime(Date time) {
        if (time == null) {
            Logger.w("setAuthTime: time cannot be null.");
        } else {
            synchronized (this) {
                mAuthTime = time.getTime();
            }
            mStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Example: an auth time of 1,000,000 ms set at elapsed 5,000 and read at elapsed 8,000 gives a
     * date of 1,003,000 ms.
     */
    public Date get() {
        final long offset = SystemClock.elapsedRealtime() - mStartTime;
        synchronized (this) {
            Date date = null;
            if (mAuthTime == UNKNOWN) {
                Logger.e("getTrustedTime: The ticket time of auth gateway have not been stored.");
            } else {
                date = new Date(mAuthTime + offset);
            }
            return date;
        }
    }
}
