package com.velnenor.cardview;

/**
 * Interface definition to invalidate view root.
 */
public interface ViewRootInvalidator {

    /**
     * Invalidates the view root.
     */
    void invalidateViewRoot();
}
