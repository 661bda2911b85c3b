package com.velnenor.cardview.item;

import com.velnenor.cardview.ViewRootInvalidator;

/**
 * Contract for card animations: receive the invalidator, then dispose when finished.
 */
public interface ICardAnimatable {
    /**
     * Sets the ViewRootInvalidator used by the card animation.
     *
     * @param invalidator ViewRootInvalidator
     */
    void setInvalidator(ViewRootInvalidator invalidator);

    /**
     * Disposes of the animation.
     */
    void dispose();
}
