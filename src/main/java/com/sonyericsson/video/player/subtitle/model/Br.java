/*
 * A line-break content node that can carry a referenced style, an inline style and timed animation
 * sets; visitors reach it through accept, and mergeStyle layers these styles onto an output style.
 */
package com.sonyericsson.video.player.subtitle.model;

import java.util.ArrayList;
import java.util.List;

public class Br extends TimedTextContent {

    public Ref<Style> styleRef = null;
    public Style style = null;

    public List<AnimationSet> animations = new ArrayList<AnimationSet>();

    public Br(TimedTextItem parent) {
        super(parent);
    }

    @Override
    protected boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    /**
     * Merges the linked style first, then the inline style, then every animation whose timing
     * contains position, in list order; animations without a style are skipped, and outside their
     * time range they add nothing.
     */
    public void mergeStyle(Style out, int position, boolean isConsideredInheritance) {

        Style linkedStyle = getLinkedStyle();
        if (linkedStyle != null) {
            linkedStyle.merge(out, isConsideredInheritance);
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

    /**
     * Resolves the reference against the tree root; null when there is no reference or Ref.find
     * finds no matching Style.
     */
    protected Style getLinkedStyle() {
        return styleRef != null ? styleRef.find(getRoot()) : null;
    }

    @Override
    protected void dump(int indent) {
        dump("br", indent);
        super.dump(indent + 1);
        dump("style=" + (styleRef != null ? styleRef.getId() : "null"), indent + 1);
        if (style != null) {
            style.dump(indent + 1);
        }
        for (AnimationSet animation : animations) {
            animation.dump(indent + 1);
        }
    }
}
