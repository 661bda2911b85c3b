/*
 * Fans scroll events out to each registered config in the order it was added. scroll,
 * interpolateTo and endInterpolation pass their arguments through unchanged.
 */
package com.sonyericsson.video.browser.scroll;

import java.util.ArrayList;
import java.util.List;

public class ScrollController implements Scrollable {

    /**
     * A config added twice is called twice per event; clearConfigs empties the list.
     */
    private List<ScrollConfig> mScrollViews = new ArrayList<ScrollConfig>();

    @Override
    public void scroll(int scrollY, boolean isUserAction) {
        for (ScrollConfig sc : mScrollViews) {
            sc.onScroll(scrollY, isUserAction);
        }
    }

    public void addScrollConfig(ScrollConfig config) {
        mScrollViews.add(config);
    }

    public void clearConfigs() {
        mScrollViews.clear();
    }

    public void endInterpolation(int scrollY) {
        for (ScrollConfig sc : mScrollViews) {
            sc.endInterpolation(scrollY);
        }
    }

    public void interpolateTo(int scrollY, float currentRate) {
        for (ScrollConfig sc : mScrollViews) {
            sc.interpolateTo(scrollY, currentRate);
        }
    }
}
