package com.sonyericsson.video.common;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * This class handles color and alpha animation of a view.
 * NOTE: Change of the alpha value of the animation depends on the transparency of the color.
 *       That is, the visual effect of the animation depends on the original opacity of the color.
 */
public class ViewColorAlphaAnimController {

    private final View mView;
    private final ColorDrawable mColorDrawable;
    /**
     * Fading in to the colorized state takes 500 ms. Fading out takes 250 ms.
     */
    private static final int COLORIZE_ANIM_FADE_IN_DURATION = 500;
    private static final int COLORIZE_ANIM_FADE_OUT_DURATION = 250;

    private boolean mIsColorized;
    private AlphaAnimInfo mAnimInfo;
    private float mStartAlpha;
    private float mEndAlpha;

    /**
     * Runs when the animator finishes or from cancel(). It applies a color held back until a
     * fade-out ends.
     */
    private final Runnable mAlphaAnimEndAction = new Runnable() {
        @Override
        public void run() {
            if (mAnimInfo != null) {
                if (mAnimInfo.mIsSetColorAfterAnim) {
                    mColorDrawable.setColor(mAnimInfo.mColor);
                }
            }
            mAnimInfo = null;
        }
    };

    /**
     * Constructor.
     * @param view is used for background alpha animation. This should not be null.
     */
    public ViewColorAlphaAnimController(final View view) {
        if (view == null) {
            throw new IllegalArgumentException("view should not be null.");
        }
        mView = view;
        mColorDrawable = new ColorDrawable();
        // Replaces whatever background the view had. All colors go through this drawable.
        mView.setBackground(mColorDrawable);
    }

    /**
     * This method is used to get current status whether this view is colorized or not.
     * @return true, when this view is colorized.
     */
    public boolean isColorized() {
        return mIsColorized;
    }

    /**
     * Set progress of alpha animation.
     * This is applicable only in case setColorAndAlphaAnim(boolean, int, false) is called.
     *
     * @param progress progress of alpha animation
     */
    public void setProgress(float progress) {
        // -1 marks that no manual transition is pending, for example after an animated call or
        // when the state did not flip.
        if (mStartAlpha < 0 || mEndAlpha < 0) {
            return;
        }
        // Example: start 0, end 1 and progress 0.3 give alpha 0.3. Results outside 0..1 are
        // clamped.
        float alpha = mStartAlpha + ((mEndAlpha - mStartAlpha) * progress);
        if (alpha > 1.0f) {
            alpha = 1.0f;
        } else if (alpha < 0.0f) {
            alpha = 0.0f;
        }
        mView.setAlpha(alpha);
    }


    /**
     * This method is used to set color of this view, and also set the corresponded view alpha.
     * View alpha animation is enabled.
     * When view alpha is being controlled by same animation object before and invoking this method,
     * current view alpha value will be used for view alpha animation and new animation will be
     * entered.
     * @param isColorize currently colorize or not.
     * @param color background color will be set to corresponded one, when isColorize is true.
     *        If isColorize is false, this value will just be ignored.
     */
    public void setColorAndAlphaAnim(final boolean isColorize, final int color) {
        setColorAndAlphaAnim(isColorize, color, true);
    }

    /**
     * This method is used to set color of this view, and also set the corresponded view alpha.
     * If enableAnim is true, view alpha animation is enabled.
     * When view alpha is being controlled by same animation object before and invoking this method,
     * current view alpha value will be used for view alpha animation and new animation will be
     * entered.
     * @param isColorize currently colorize or not.
     * @param color background color will be set to corresponded one, when isColorize is true.
     *        If isColorize is false, this value will just be ignored.
     * @param enableAnim if true, corresponded alpha animation will start.
     */
    public void setColorAndAlphaAnim(final boolean isColorize, final int color,
            final boolean enableAnim) {
        float startAlpha = -1.0f;
        float endAlpha = -1.0f;
        // Reset on every call, so setProgress only drives the most recent non-animated transition.
        mStartAlpha = -1.0f;
        mEndAlpha = -1.0f;
        // Alpha changes only when the colorized state flips. Repeating the same state just updates
        // the color.
        if (isColorize && !mIsColorized) {
            startAlpha = 0.0f;
            endAlpha = 1.0f;
        } else if (!isColorize && mIsColorized) {
            startAlpha = 1.0f;
            endAlpha = 0.0f;
        }
        if (startAlpha >= 0 && endAlpha >= 0) {
            mView.animate().cancel();
            // A previous transition is still tracked, so this one starts from the view's current
            // alpha instead of jumping.
            if (mAnimInfo != null) {
                startAlpha = mView.getAlpha();
            }
            // On fade-out the given color is applied once the fade ends. With enableAnim false the
            // end action never runs, so this stays set until cancel().
            mAnimInfo = new AlphaAnimInfo(!isColorize, color);
            mView.setAlpha(startAlpha);
            if (enableAnim) {
                int duration = isColorize ? COLORIZE_ANIM_FADE_IN_DURATION
                        : COLORIZE_ANIM_FADE_OUT_DURATION;
                mView.animate()
                        .alpha(endAlpha)
                        .setDuration(duration)
                        .withEndAction(mAlphaAnimEndAction)
                        .start();
            } else {
                mStartAlpha = startAlpha;
                mEndAlpha = endAlpha;
            }
        }
        if (isColorize) {
            // Applied at once on colorize, before the fade-in shows it.
            mColorDrawable.setColor(color);
        }
        mIsColorized = isColorize;
    }

    /**
     * This method is used to stop current animation if it has already been started.
     */
    public void cancel() {
        if (mAnimInfo != null) {
            mView.animate().cancel();
            mAlphaAnimEndAction.run();
            mAnimInfo = null;
        }
    }

    private static class AlphaAnimInfo {
        private boolean mIsSetColorAfterAnim;
        private int mColor;

        AlphaAnimInfo(boolean isSetColor, int color) {
            mIsSetColorAfterAnim = isSetColor;
            mColor = color;
        }
    }

}
