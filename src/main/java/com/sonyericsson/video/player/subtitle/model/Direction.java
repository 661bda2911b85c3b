/*
 * Maps the direction strings "ltr" and "rtl" to constants; get matches exactly and returns null
 * for any other value, including null.
 */
package com.sonyericsson.video.player.subtitle.model;

public enum Direction {
    LTR("ltr"), RTL("rtl");

    private final String mString;

    private Direction(String string) {
        mString = string;
    }

    public static Direction get(String value) {
        for (Direction d: values()) {
            if (d.mString.equals(value)) {
                return d;
            }
        }
        return null;
    }
}
