/*
 * A timed region holding a time container, a referenced style, an inline style and animation sets;
 * mergeStyle layers those styles onto an output style for a given position, and dump prints them.
 */
package com.sonyericsson.video.player.subtitle.model;

import java.util.ArrayList;
import java.util.List;

public class Region extends TimingItem {

    public TimeContainer timeContainer = null;

    public Ref<Style> styleRef = null;
    public Style style = null;

    public List<AnimationSet> animations = new ArrayList<AnimationSet>();

    public Region(TimedTextItem parent) {
        super(parent);
    }

    /**
     * Merges the referenced style, resolved against the root and skipped when unresolved, then the
     * inline style, then each animation active at position in list order; this is the same order
     * Br.mergeStyle uses.
     */
    public void mergeStyle(Style out, int position, boolean isConsideredInheritance) {

        Style linkedStyle = null;

        if (styleRef != null) {
            linkedStyle = styleRef.find(getRoot());
            if (linkedStyle != null) {
                linkedStyle.merge(out, isConsideredInheritance);
            }
        }

        if (style != null) {
            style.merge(out, isConsideredInheritance);
        }

        for (AnimationSet animation : animations) {
            if (animation.getTiming().isInRange(position)) {
                if (animation.style != null) {
                    animation.style.merge(out, isConsideredInheritance);
                }
            }
        }
    }

    @Override
    protected void dump(int indent) {
        dump("region", indent);
        super.dump(indent + 1);
        dump("timeContainer=" + timeContainer, indent + 1);
        // Prints the reference id without resolving it, so an unresolved reference still shows its
        // id.
        dump("style=" + (styleRef != null ? styleRef.getId() : "null"), indent + 1);
        if (style != null) {
            style.dump(indent + 1);
        }
        for (AnimationSet animation : animations) {
            animation.dump(indent + 1);
        }
    }
}
