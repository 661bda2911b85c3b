/*
 * Maps the alignment keywords "before", "center" and "after" to constants; get compares
 * case-sensitively and returns null for unknown or null input.
 */
package com.sonyericsson.video.player.subtitle.model;

public enum DisplayAlign {
    Before("before"), Center("center"), After("after");

    private final String mString;

    private DisplayAlign(String string) {
        mString = string;
    }

    public static DisplayAlign get(String value) {
        for (DisplayAlign d: values()) {
            if (d.mString.equals(value)) {
                return d;
            }
        }
        return null;
    }
}
