package com.sonyericsson.video.settings.welcome;

/**
 * Listener to receive scroll events.
 *
 */
interface PageScrollListener {

    /**
     * Called when the page is in.
     * Application can start additional effect.
     */
    void onPageIn();

    /**
     * Called after the page settled.
     * Application can start a scroll effect of child elements.
     */
    void onPageSettled();

    /**
     * Called when the page is going to leave.
     * Application can clean up their state.
     */
    void onPageOut();
}
