package com.sonyericsson.video.player.subtitle.model;

/**
 * Timing information.
 */
public class Timing {
    /** begin time */
    public final int begin;
    /** end time */
    public final int end;

    /**
     * constructor.
     *
     * @param begin begin time
     * @param end end time
     */
    public Timing(final int begin, final int end) {
        this.begin = begin;
        this.end = end;
    }

    /**
     * return if specified time is including in timing duration.
     *
     * @param time time to check
     * @return true if specified time is including in timing duration
     */
    public boolean isInRange(final int time) {
        // Half-open interval: [1000,2000) holds 1000 but not 2000, and when begin >= end no time
        // is in range.
        return begin <= time && time < end;
    }

    @Override
    public String toString() {
        return "[" + begin + "," + end + ")";
    }
}
