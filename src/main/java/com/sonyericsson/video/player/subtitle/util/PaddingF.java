/*
 * Mutable float padding for four edges, zero by default and reset to zero by setEmpty.
 */
package com.sonyericsson.video.player.subtitle.util;

public class PaddingF {
    public float before = 0;
    public float after = 0;
    public float start = 0;
    public float end = 0;

    public void setEmpty() {
        before = 0;
        after = 0;
        start = 0;
        end = 0;
    }
}
