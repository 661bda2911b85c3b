/*
 * Drives a header view from the vertical scroll offset. A negative offset (pulled past the top)
 * scales the header up. Any other offset fades it out and moves it up at a fraction of the scroll
 * distance. interpolateTo blends from the translation and alpha captured on its first call toward
 * the values for a target offset. endInterpolation drops those captured values and snaps the view
 * to the final offset, so each run of interpolateTo calls should end with endInterpolation before
 * the next run.
 */
package com.sonyericsson.video.browser.scroll;

import android.view.View;

/**
 * Scroll header configuration
 */
public class HeaderScrollConfig extends ScrollConfig {

    private static final float SCROLL_RATE = 0.4f;

    private static final float MAGNIFY_RATE = 0.3f;

    private static final float DEFAULT_RATE = 1.0f;

    private final View mHeaderView;

    /**
     * Null while no interpolation is running; filled from the view on the first interpolateTo call
     * and cleared by endInterpolation, as is mAlphaBase.
     */
    private Float mTranslationBase;

    private Float mAlphaBase;

    public HeaderScrollConfig(View headerView) {
        if (headerView == null) {
            throw new IllegalArgumentException("arguments should be null.");
        }

        mHeaderView = headerView;
    }

    @Override
    void onScroll(int scrollY, boolean scrolling) {
        // if scrolled up (scrollY < 0)
        if ((scrollY < 0) && (mHeaderView.getHeight() != 0)) {
            // Magnify
            float magnify = DEFAULT_RATE - ((float)scrollY / (float)mHeaderView.getHeight() * MAGNIFY_RATE);
            // The height check skips this branch for a view with no height. Example: height 200,
            // scrollY -100 gives 1 - (-0.5 * 0.3) = 1.15.
            mHeaderView.setScaleX(magnify);
            mHeaderView.setScaleY(magnify);
        } else {
            // Fade and Scroll
            mHeaderView.setAlpha(getAlpha(scrollY));
            // The header moves at 40% of the scroll, so scrollY 100 shifts it up by 40 px.
            float translation = scrollY * SCROLL_RATE;
            mHeaderView.setTranslationY(-translation);

            // Resets the scale so a magnify left by an earlier overscroll does not stay after
            // scrolling back.
            mHeaderView.setScaleX(DEFAULT_RATE);
            mHeaderView.setScaleY(DEFAULT_RATE);
        }
    }

    @Override
    void endInterpolation(int scrollY) {
        mTranslationBase = null;
        mAlphaBase = null;
        onScroll(scrollY, false);
    }

    @Override
    void interpolateTo(int scrollY, float currentRate) {
        if (mTranslationBase == null) {
            mTranslationBase = mHeaderView.getTranslationY();
        }
        if (mAlphaBase == null) {
            mAlphaBase = mHeaderView.getAlpha();
        }

        float translatedTo = scrollY * SCROLL_RATE;
        float alphaTo = getAlpha(scrollY);

        // Rate 0 keeps the base and rate 1 lands on -translatedTo. Example: base -10, scrollY 100
        // (target -40), rate 0.5 gives -10 - 30 * 0.5 = -25.
        float currentTranslation = mTranslationBase - ((mTranslationBase + translatedTo) * currentRate);
        mHeaderView.setTranslationY(currentTranslation);

        // Linear blend: base 1, target 0.5, rate 0.5 gives 0.75.
        float currentAlpha = mAlphaBase - ((mAlphaBase - alphaTo) * currentRate);
        mHeaderView.setAlpha(currentAlpha);
    }

    float getAlpha(int scrollY) {
        int headerHeight = mHeaderView.getHeight();
        float alpha;
        // Alpha is 0 once the offset passes the header height and 1 for a zero-height view.
        // Otherwise it falls linearly: height 200, scrollY 50 gives 0.75.
        if (headerHeight < scrollY) {
            alpha = 0.0f;
        } else if (headerHeight == 0) {
            alpha = DEFAULT_RATE;
        } else {
            alpha = (float)(headerHeight - scrollY) / (float)headerHeight;
        }
        return alpha;
    }
}
