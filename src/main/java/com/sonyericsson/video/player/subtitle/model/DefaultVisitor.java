/*
 * Base visitor whose every visit overload returns false, so subclasses override only the node
 * types they care about.
 */
package com.sonyericsson.video.player.subtitle.model;

public abstract class DefaultVisitor implements Visitor {

    @Override
    public boolean visit(TimedTextItem item) {
        return false;
    }

    @Override
    public boolean visit(TimedTextContents container) {
        return false;
    }

    @Override
    public boolean visit(ContentText data) {
        return false;
    }

    @Override
    public boolean visit(Br br) {
        return false;
    }

}
