package com.sonyericsson.video.player.subtitle.util;

/**
 * <p>
 * Time in milliseconds parsed from a time expression such as:
 * </p>
 * <ul>
 * <li>Clock-time: HH:MM:SS.nnn</li>
 * <li>Full-clock-time: HH:MM:SS:AA.BB</li>
 * <li>Offset-time: 12.3s, 4f, 5t</li>
 * </ul>
 */
public class TimeExpression {
    /**
     * Milliseconds. When isOffset is set, it counts from the parent's begin; otherwise it is
     * absolute and gets shifted by the period start offset.
     */
    public int value = 0;
    public final boolean isOffset;

    public TimeExpression(int value, boolean isOffset) {
        this.value = value;
        this.isOffset = isOffset;
    }

    @Override
    public String toString() {
        return value + " (offset=" + isOffset + ")";
    }
}
