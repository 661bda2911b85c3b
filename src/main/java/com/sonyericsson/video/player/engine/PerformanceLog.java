package com.sonyericsson.video.player.engine;

import android.util.Log;

/**
 * The performance log.
 */
public class PerformanceLog {

    private final String mTag;

    private final long mStartTime;

    /**
     * Constructs an object of {@link PerformanceLog} class.
     */
    PerformanceLog() {
        mTag = "SemcVideoPlayerPerformance";
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Writes the performance log.
     * @param msg The debug message.
     */
    void write(final String msg) {
        // Each line starts with the same creation time and '#', so lines from one instance share a
        // prefix.
        String logMsg = String.valueOf(mStartTime) + '#' + msg;

        Log.d(mTag, logMsg);
    }
}
