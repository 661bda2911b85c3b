package com.sonyericsson.video.details;

import android.view.View;

/**
 * Class that is responsible for handling animations for {@link DetailsFragment}.
 */
final class DetailViewAnimator {

    private static final int ANIMATION_DURATION = 650;

    private DetailViewAnimator() {
        //No instances.
    }

    /**
     * Start alpha animation for target {@link View}.
     * @param targetView Target {@link View}.
     */
    static void startAlphaAnimation(final View targetView) {
        if (targetView != null) {
            // Alpha is reset to zero first, so the 650 ms fade always starts from invisible, even
            // on a view already shown.
            targetView.setAlpha(0f);
            targetView.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
            targetView.setHasTransientState(false);
        }
    }
}
