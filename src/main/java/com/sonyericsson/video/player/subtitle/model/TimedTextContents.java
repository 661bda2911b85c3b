/*
 * Represents a body, div, paragraph or span node. It holds child content, references to a region
 * and a style, an inline style and animation sets. mergeStyle applies this node's styling onto an
 * output Style in a fixed order. acceptDescendant walks the subtree depth-first and stops once a
 * visitor reports it has consumed the visit.
 */
package com.sonyericsson.video.player.subtitle.model;

import java.util.ArrayList;
import java.util.List;

public class TimedTextContents extends TimedTextContent {
    public enum Type {
        Body, Div, Paragraph, Span, ;
    }

    /**
     * Stays null unless set; this class does not fill in a default from TimeContainer.get.
     */
    public TimeContainer timeContainer = null;
    public Ref<Region> regionRef = null;
    public Ref<Style> styleRef = null;
    public Style style = null;
    /**
     * mergeStyle checks each animation set against the position, and only those whose timing
     * covers it contribute.
     */
    public List<AnimationSet> animations = new ArrayList<AnimationSet>();

    private final Type mType;
    private final List<TimedTextContent> mChildren = new ArrayList<TimedTextContent>();

    public TimedTextContents(TimedTextItem parent, Type type) {
        super(parent);
        mType = type;
    }

    /**
     * Returns the live list, so callers can change the children directly.
     */
    public List<TimedTextContent> getChildren() {
        return mChildren;
    }

    public void add(TimedTextContent child) {
        mChildren.add(child);
    }

    public boolean isParagraph() {
        return mType == Type.Paragraph;
    }

    public boolean isSpan() {
        return mType == Type.Span;
    }

    /**
     * Later merges override earlier ones: referenced style first, then the linked region, then the
     * inline style, then active animations in list order. For example, if the referenced style
     * sets textAlign Center and the inline style sets End, out gets End. The region is always
     * merged with true, whatever isConsideredInheritance is.
     */
    public void mergeStyle(Style out, int position, boolean isConsideredInheritance) {
        Style linkedStyle = getLinkedStyle();
        if (linkedStyle != null) {
            linkedStyle.merge(out, isConsideredInheritance);
        }
        Region linkedRegion = getLinkedRegion();
        if (linkedRegion != null) {
            linkedRegion.mergeStyle(out, position, true);
        }
        if (style != null) {
            style.merge(out, isConsideredInheritance);
        }
        for (AnimationSet a : animations) {
            if (a.getTiming().isInRange(position)) {
                if (a.style != null) {
                    a.style.merge(out, isConsideredInheritance);
                }
            }
        }
    }

    /**
     * Both lookups resolve the reference from the root and return null when no reference is set.
     */
    protected Region getLinkedRegion() {
        return regionRef != null ? regionRef.find(getRoot()) : null;
    }

    protected Style getLinkedStyle() {
        return styleRef != null ? styleRef.find(getRoot()) : null;
    }

    @Override
    public boolean acceptDescendant(Visitor visitor) {
        boolean consumed = accept(visitor);
        if (!consumed) {
            for (TimedTextContent child: mChildren) {
                consumed = child.acceptDescendant(visitor);
                if (consumed) {
                    break;
                }
            }
        }
        return consumed;
    }

    @Override
    protected boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    protected void dump(int indent) {
        dump("container(" + mType + ")", indent);
        super.dump(indent + 1);
        dump("timeContainer=" + timeContainer, indent + 1);
        dump("region=" + (regionRef != null ? regionRef.getId() : "null"), indent + 1);
        dump("style=" + (styleRef != null ? styleRef.getId() : "null"), indent + 1);
        if (style != null) {
            style.dump(indent + 1);
        }
        for (AnimationSet a : animations) {
            a.dump(indent + 1);
        }
        for (TimedTextItem child : mChildren) {
            child.dump(indent + 1);
        }
    }
}
