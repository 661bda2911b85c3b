/*
 * Holds one element's raw timing attributes and clips them into the enclosing interval to build a
 * Timing.
 */
package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.player.subtitle.model.Timing;
import com.sonyericsson.video.player.subtitle.util.TimeExpression;

public class TimingInfo {
    public TimeExpression begin = null;
    public TimeExpression dur = null;
    public TimeExpression end = null;

    /**
     * Offset values count from parentBegin and clock values from the period start offset; when
     * parentBegin ≤ parentEnd the result stays within parentBegin ≤ begin ≤ end ≤ parentEnd.
     * Example: parent 1000–5000, begin offset 500, dur 10000 gives begin 1500, and inEnd 11500 is
     * clipped to 5000.
     */
    public Timing get(int parentBegin, int parentEnd, int periodStartOffsetTime) {
        int begin = parentBegin;
        int end = parentEnd;
        if (this.begin != null) {
            int inBegin;
            if (this.begin.isOffset) {
                inBegin = parentBegin + this.begin.value;
            } else {
                inBegin = this.begin.value + periodStartOffsetTime;
            }
            begin = begin < inBegin ? inBegin : begin;
            begin = end < begin ? end : begin;
        }

        if (this.end != null) {
            int inEnd;
            if (this.end.isOffset) {
                // An offset end counts from parentBegin, not from this element's resolved begin.
                inEnd = parentBegin + this.end.value;
            } else {
                inEnd = this.end.value + periodStartOffsetTime;
            }
            end = inEnd < end ? inEnd : end;
            end = end < begin ? begin : end;
        } else if (this.dur != null) {
            int inEnd = begin + this.dur.value;
            end = inEnd < end ? inEnd : end;
            end = end < begin ? begin : end;
        }
        return new Timing(begin, end);
    }
}
