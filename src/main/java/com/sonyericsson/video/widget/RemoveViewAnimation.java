/*
 * Slides a target view vertically into place and back, and can shrink it away. An ObjectAnimator
 * moves translationY from 400 to 0 px on a forward run; a reverse run moves it back down, and the
 * end listener then hides the view. start skips a request in the same direction as the last one
 * and makes the view visible before a forward slide, while startAnimation plays whatever it is
 * asked. startRemoveAnimation instead runs a view ScaleAnimation that shrinks the view to its
 * center, then hides the view and detaches the animation.
 */
package com.sonyericsson.video.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

import com.sonyericsson.video.common.DeviceProperty;

/**
 * This class prepares RemoveView animations.
 */
public class RemoveViewAnimation {
    /**
     * The translation is in raw pixels, not scaled by density.
     */
    private static final float START_Y = 400.0f;
    private static final float END_Y = 0.0f;
    private static final int ANIM_DURATION = 150;
    private static final int SCALE_ANIM_DURATION = 300;

    private final ObjectAnimator mAnimator;
    private final View mTargetView;
    private final Context mContext;
    private final ScaleAnimation mScaleAnimation;
    /**
     * Holds the last direction played. It starts false, so start(false) on a new instance does
     * nothing.
     */
    private boolean mIsForward;
    private final Animator.AnimatorListener mListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // After a reverse run ends, the view is hidden. After a forward run it stays visible.
            if (!mIsForward) {
                mTargetView.setVisibility(View.GONE);
            }
            // The listener detaches itself after each run; startAnimation adds it again before
            // playing.
            mAnimator.removeListener(this);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }
    };
    private final Animation.AnimationListener mScaleAnimListener =
            new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clearing the animation afterwards stops the finished scale from staying attached to
            // the view.
            mTargetView.setVisibility(View.GONE);
            mTargetView.setAnimation(null);
        }
    };

    /**
     * Constructor
     *
     * @param context Context
     * @param targetView View to be animated
     */
    public RemoveViewAnimation(Context context, View targetView) {
        // Both arguments are required; a null one throws IllegalArgumentException.
        if (context == null || targetView == null) {
            throw new IllegalArgumentException("Null param is not allowed");
        }

        mContext = context;
        mTargetView = targetView;

        Interpolator interpolator = AnimationUtils.loadInterpolator(mContext,
                DeviceProperty.isLollipopOrLater() ? android.R.interpolator.fast_out_slow_in
                        : android.R.interpolator.accelerate_decelerate);

        mAnimator =
                ObjectAnimator.ofFloat(mTargetView, View.TRANSLATION_Y, START_Y, END_Y);
        mAnimator.setInterpolator(interpolator);
        mAnimator.setDuration(ANIM_DURATION);

        // Scales from full size to zero on both axes, pivoting at the view's own center (0.5, 0.5
        // relative to self).
        mScaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setAnimationListener(mScaleAnimListener);
        mScaleAnimation.setDuration(SCALE_ANIM_DURATION);
    }

    /**
     * Do the animation
     *
     * @param isForward true if forward direction
     */
    public void start(boolean isForward) {
        if (mIsForward != isForward) {
            if (isForward) {
                // The view is made visible before a forward slide so it can be seen moving up from
                // 400 px.
                mTargetView.setVisibility(View.VISIBLE);
            }
            startAnimation(isForward);
        }
    }

    /**
     * Do the animation
     *
     * @param isForward true if forward direction
     */
    public void startAnimation(boolean isForward) {
        mAnimator.addListener(mListener);
        if (isForward) {
            mAnimator.start();
        } else {
            // If the animator is not running, reverse plays the full slide from 0 down to 400 px.
            mAnimator.reverse();
        }
        mIsForward = isForward;
    }

    /**
     * start remove animation
     */
    public void startRemoveAnimation() {
        // Setting the direction to false means a later start(true) is not skipped, while
        // start(false) is.
        mIsForward = false;
        mTargetView.setAnimation(mScaleAnimation);
        mScaleAnimation.start();
    }
}
