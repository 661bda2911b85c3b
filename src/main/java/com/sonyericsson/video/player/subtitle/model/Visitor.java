package com.sonyericsson.video.player.subtitle.model;

/**
 * Visitor pattern interface.
 */
public interface Visitor {
    /**
     * visit TimedTextItem class.
     *
     * @param item item to visit.
     * @return true if to go deeper into this item.
     */
    boolean visit(TimedTextItem item);

    /**
     * visit TimedTextContents class.
     *
     * @param item item to visit.
     * @return true if to go deeper into this item.
     */
    boolean visit(TimedTextContents item);

    /**
     * visit ContentText class.
     *
     * @param item item to visit.
     * @return true if to go deeper into this item.
     */
    boolean visit(ContentText item);

    /**
     * visit Br class.
     *
     * @param item item to visit.
     * @return true if to go deeper into this item.
     */
    boolean visit(Br item);

}
