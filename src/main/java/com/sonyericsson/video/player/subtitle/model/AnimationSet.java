/*
 * A timed set element with an optional style; dump prints "set", then the superclass dump and that
 * style one level deeper.
 */
package com.sonyericsson.video.player.subtitle.model;

public class AnimationSet extends TimingItem {

    public Style style = null;

    public AnimationSet(TimedTextItem parent) {
        super(parent);
    }

    @Override
    protected void dump(int indent) {
        dump("set", indent);
        super.dump(indent + 1);
        if (style != null) {
            style.dump(indent + 1);
        }
    }
}
