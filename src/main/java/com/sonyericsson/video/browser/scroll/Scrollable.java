package com.sonyericsson.video.browser.scroll;

/**
 * Scrollable interface.
 */
public interface Scrollable {

    /**
     * Scroll this view.
     * @param scrollY Amount of vertical scroll
     * @param isUserAction true is animation by user's action. false if not.
     */
    public void scroll(int scrollY, boolean isUserAction);
}
