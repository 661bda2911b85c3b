package com.sonyericsson.video.browser.scroll;

/**
 * Configurations for scroll animation.
 */
public class ScrollConfig {
    /**
     * The default hooks do nothing; subclasses override only the ones they need.
     */
    void onScroll(int scrollY, boolean isUserAction) {
        /* Nothing to do in default */
    }

    void endInterpolation(int scrollY) {
        /* Nothing to do in default */
    }

    void interpolateTo(int scrollY, float currentRate) {
        /* Nothing to do in default */
    }
}
