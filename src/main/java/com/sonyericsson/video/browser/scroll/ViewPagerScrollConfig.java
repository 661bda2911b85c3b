/*
 * Keeps a pager's touchable region in step with the scroll. setTouchableRect registers a rect as
 * wide as the window and as tall as the header. onScroll then moves that same rect's bottom edge
 * up by the offset, never below zero. Interpolation calls leave it alone.
 */
package com.sonyericsson.video.browser.scroll;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;

import com.sonyericsson.video.browser.TouchableViewPager;
import com.sonyericsson.video.common.WindowUtils;

/**
 * Scroll ViewPager configuration.
 */
public class ViewPagerScrollConfig extends ScrollConfig {

    private final TouchableViewPager mViewPager;

    /**
     * This single instance is passed to addTouchableRect and later edited in place by onScroll.
     */
    private final Rect mTouchableRect = new Rect(0, 0, 0, 0);

    private int mOriginalHeight;

    public ViewPagerScrollConfig(TouchableViewPager view) {
        if (view == null) {
            throw new IllegalArgumentException("arguments should be null.");
        }

        mViewPager = view;
    }

    public void setTouchableRect(Activity activity, int headerHeight) {
        Point window = WindowUtils.getWindowSize(activity);

        mViewPager.clearTouchableRect();
        mOriginalHeight = headerHeight;
        // If the window size is unavailable, the rect keeps its previous bounds but is still
        // registered.
        if (window != null) {
            mTouchableRect.set(0, 0, window.x, mOriginalHeight);
        }
        mViewPager.addTouchableRect(mTouchableRect);
    }

    @Override
    void onScroll(int scrollY, boolean isUserAction) {
        // Example: header 300, scrollY 120 gives 180; scrollY 400 gives 0. Before setTouchableRect
        // runs, mOriginalHeight is 0, so positive offsets give 0.
        int newHeight = mOriginalHeight - scrollY;
        if (newHeight < 0) {
            newHeight = 0;
        }
        mTouchableRect.bottom = newHeight;
    }

    @Override
    void endInterpolation(int scrollY) {
        /* Nothing to do */
    }

    @Override
    void interpolateTo(int scrollY, float currentRate) {
        /* Nothing to do */
    }

}
