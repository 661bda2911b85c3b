/*
 * Computes the effective style of a timed-text item at a playback position. It resets one scratch
 * Style to defaults, then merges the styles of each ancestor container and Br from the root down,
 * so nearer items override farther ones. Background properties come only from the target
 * container.
 */
package com.sonyericsson.video.player.subtitle.model;

public class StyleGetter extends DefaultVisitor {
    private final Style mStyle = new Style(null);
    private TimedTextItem mTarget = null;
    private int mPosition = -1;

    public StyleGetter() {
        super();
    }

    /**
     * The returned Style is the same instance on every call, and the next get overwrites it. Items
     * other than containers and Br use their parent as the target.
     */
    public Style get(TimedTextItem item, int position) {
        mPosition = position;
        mTarget = item;
        if (!(item instanceof TimedTextContents) && !(item instanceof Br)) {
            mTarget = item.parent;
        }
        mStyle.setDefault();
        item.acceptAscendant(this, true);
        return mStyle;
    }

    @Override
    public boolean visit(TimedTextContents item) {
        // Ancestors other than the target merge with inheritance rules, so they skip background
        // values; returning false keeps the walk going.
        boolean isConsideredInheritance = (item != mTarget);
        item.mergeStyle(mStyle, mPosition, isConsideredInheritance);
        return false;
    }

    @Override
    public boolean visit(Br br) {
        br.mergeStyle(mStyle, mPosition, false);
        return false;
    }
}
