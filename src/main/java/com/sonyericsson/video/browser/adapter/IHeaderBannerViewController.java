package com.sonyericsson.video.browser.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Interface for head banner view controller.
 */
/* package */interface IHeaderBannerViewController {

    /**
     * Fade length in milliseconds, passed to ObjectAnimator.setDuration.
     */
    int ANIMATION_DURATION = 1000;

    /**
     * Passed to setAnimationInterval as the time between automatic slide changes.
     */
    int ANIMATION_INTERVAL = 5000;

    /**
     * Clean up
     */
    void destroy();

    /**
     * Return head banner view
     * @param parent parent view group
     * @return header view
     */
    View getView(final ViewGroup parent);

    /**
     * Start/stop auto animation
     * @param autoAnimation start animation if true, stop otherwise.
     */
    void setAutoAnimation(final boolean autoAnimation);

    /**
     * Request to re-invalidate every view in this view controller
     */
    void invalidateViews();

}
