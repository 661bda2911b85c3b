/*
 * Maps text-align keywords to constants; get matches the exact lowercase keyword and returns null
 * for unknown or null input.
 */
package com.sonyericsson.video.player.subtitle.model;

public enum TextAlign {
    Left("left"),
    Center("center"),
    Right("right"),
    Start("start"),
    End("end"),
    ;

    public static TextAlign get(String string) {
        for (TextAlign e : TextAlign.values()) {
            if (e.mString.equals(string)) {
                return e;
            }
        }
        return null;
    }

    private final String mString;
    TextAlign(String string) {
        mString = string;
    }
}
