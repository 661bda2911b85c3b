package com.sonyericsson.video.player.subtitle.model;

/**
 * A null side means unset. merge copies only the sides that are set.
 */
public class ParsedPadding {

/*
 * Padding shorthand properties
 */
    public String before = null;
    public String after = null;
    public String start = null;
    public String end = null;

    public ParsedPadding() {
    }
    
    /**
     * Sets default padding values
     */
    public void setDefault() {
        // All sides default to zero pixels, so after this every side is set.
        before = "0px";
        after = "0px";
        start = "0px";
        end = "0px";
    }

    /**
     * Copies the properties that are set on this object to another object
     *
     * @param out The target object
     */
    public void merge(ParsedPadding out) {
        // Set sides of this object replace those in out. Unset sides leave out unchanged.
        if (before != null) {
            out.before = before;
        }
        if (after != null) {
            out.after = after;
        }
        if (start != null) {
            out.start = start;
        }
        if (end != null) {
            out.end = end;
        }
    }
}
