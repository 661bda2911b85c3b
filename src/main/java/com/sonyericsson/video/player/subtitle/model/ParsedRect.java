package com.sonyericsson.video.player.subtitle.model;

public class ParsedRect {

/*
 * Rect shorthand properties
 */
    public String x = null;
    public String y = null;
    public String w = null;
    public String h = null;

    public ParsedRect() {
    }

    /**
     * True if any single coordinate or size is set.
     */
    public boolean hasRect() {
        return (x != null || y != null || w != null || h != null);
    }

    /**
     * Sets default rectangle values (all unset)
     */
    public void setDefault() {
        // The default is all unset, so hasRect() is false afterwards and merge copies nothing.
        x = null;
        y = null;
        w = null;
        h = null;
    }

    /**
     * Copies the properties that are set on this object to another object
     *
     * @param out The target object
     */
    public void merge(ParsedRect out) {
        // Only set values are copied. Each one replaces the value in out.
        if (x != null) {
            out.x = x;
        }
        if (y != null) {
            out.y = y;
        }
        if (w != null) {
            out.w = w;
        }
        if (h != null) {
            out.h = h;
        }
    }
}
