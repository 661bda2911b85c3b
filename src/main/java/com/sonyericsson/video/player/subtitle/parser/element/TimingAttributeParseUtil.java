/*
 * Collects begin, dur and end time expressions into a TimingInfo while attributes are scanned,
 * then turns them into an absolute Timing once the enclosing interval is known.
 */
package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;
import com.sonyericsson.video.player.subtitle.model.Timing;

class TimingAttributeParseUtil {
    private TimingAttributeParseUtil() {}

    public static void handle(String name, String value, TimingInfo info,
            TimedTextRoot.Profile profile) {
        if (name.equals("begin")) {
            info.begin = ElementUtil.getTimeExpression(value, profile);
        } else if (name.equals("dur")) {
            info.dur = ElementUtil.getTimeExpression(value, profile);
        } else if (name.equals("end")) {
            info.end = ElementUtil.getTimeExpression(value, profile);
        }
    }

    /**
     * The base interval is the profile's start plus its duration, replaced by the parent's
     * interval when there is a parent; a previous sibling end then moves only the begin. Example:
     * parent 1000–5000 with previous end 3000 gives a base of 3000–5000.
     */
    public static Timing getTiming(TimingInfo target, Timing parent, Integer previousEndTime,
            TimedTextRoot.Profile profile) {
        int begin = profile.getStartedTime();
        int end = begin + profile.getDuration();
        if (parent != null) {
            begin = parent.begin;
            end = parent.end;
        }

        if (previousEndTime != null) {
            begin = previousEndTime;
        }
        return target.get(begin, end, profile.getPeriodStartOffsetTime());
    }
}
