/*
 * Maps a time-container keyword to Par or Seq; get falls back to Par for unknown or null input
 * instead of returning null.
 */
package com.sonyericsson.video.player.subtitle.model;

public enum TimeContainer {
    Par("par"),
    Seq("seq"),
    ;

    public static TimeContainer get(String string) {
        for (TimeContainer e : TimeContainer.values()) {
            if (e.mString.equals(string)) {
                return e;
            }
        }
        return TimeContainer.Par; // default-value
    }

    private final String mString;
    TimeContainer(String string) {
        mString = string;
    }
}
