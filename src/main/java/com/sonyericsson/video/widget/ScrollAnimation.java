package com.sonyericsson.video.widget;

import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * This class prepares slide animations.
 */
public class ScrollAnimation {
    private final View mTargetView;
    private final OnAnimationListener mListener;
    private boolean mIsForward;
    private boolean mIsAnimated;
    private int mScrollLength;
    private int mOriginY;
    private long mStartTime;
    private int mMaxScrollLength;

    private static final long DEFAULT_DURATION_MSEC = 1000;
    private long mDuration = DEFAULT_DURATION_MSEC;
    private Interpolator mInterpolator = new LinearInterpolator();

    /**
     * Each frame places the view at the interpolated offset from mOriginY: up for forward, down
     * for backward. It reposts itself until the full length is reached, then reports the end.
     */
    private final Runnable mAnimator = new Runnable() {
        @Override
        public void run() {
            int y = getMoveY(mScrollLength, mStartTime);
            if (mIsForward) {
                mTargetView.setY(mOriginY - y);
            } else {
                mTargetView.setY(mOriginY + y);
            }
            // getMoveY returns exactly scrollLength once the duration has passed, which ends the
            // loop. A length of zero or less ends it on the first frame.
            if (mScrollLength <= y) {
                mIsAnimated = false;
                mListener.onAnimationEnd(mIsForward);
            } else {
                mTargetView.postOnAnimation(this);
            }
        }
    };

    /**
     * OnAnimationListener
     */
    public interface OnAnimationListener {
        /**
         * Called as soon as the animation had started.
         *
         * @param isForward true if forward, or false if backward
         */
        void onAnimationStart(boolean isForward);

        /**
         * Called as soon as the current animation had finished.
         *
         * @param isForward true if forward, or false if backward
         */
        void onAnimationEnd(boolean isForward);
    }

    /**
     * Constructor
     *
     * @param view Changed view
     * @param scrollLength Maximum length to hide
     * @param isForward true if forward
     * @param listener OnAnimationListener
     */
    public ScrollAnimation(View view, int scrollLength, boolean isForward,
            OnAnimationListener listener) {

        if (view == null || listener == null) {
            throw new IllegalArgumentException("parameters are not allowed to be null.");
        }

        mTargetView = view;
        mMaxScrollLength = scrollLength;
        mScrollLength = scrollLength;
        mIsForward = isForward;
        mListener = listener;

        // A backward animation starts from the hidden position at mMaxScrollLength.
        if (!mIsForward) {
            mTargetView.setY(mMaxScrollLength);
        }
    }

    /**
     * Set the animation duration in milliseconds.
     *
     * @param durationMilliSec Animation duration milliseconds
     */
    public void setDuration(long durationMilliSec) {
        mDuration = durationMilliSec;
    }

    /**
     * Set the interpolator of the animation.
     *
     * @param interpolator Animation interpolator
     */
    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * Start animation
     *
     * @param isForward true if forward, false if backward
     */
    public void startAnimation(boolean isForward) {
        // Ignored while running in the same direction. A reversal starts from the current Y, so
        // the view does not jump.
        if (!mIsAnimated || mIsForward != isForward) {
            mOriginY = (int)mTargetView.getY();
            if (isForward) {
                // Forward travels to Y 0 and backward travels to mMaxScrollLength. With max 300
                // and Y 120, forward covers 120 and backward covers 180.
                mScrollLength = mOriginY;
            } else {
                mScrollLength = mMaxScrollLength - mOriginY;
            }
            mIsAnimated = true;
            mIsForward = isForward;
            mStartTime = System.currentTimeMillis();
            mTargetView.removeCallbacks(mAnimator);
            mTargetView.postOnAnimation(mAnimator);
            mListener.onAnimationStart(mIsForward);
        }
    }

    private int getMoveY(int scrollLength, long time) {
        int y = scrollLength;
        long diff = System.currentTimeMillis() - time;

        // Once the duration has passed, the full length is returned whatever the interpolator
        // gives.
        if (diff < mDuration) {
            float move = mInterpolator.getInterpolation(diff / (float) mDuration);
            y = (int)(move * scrollLength);
        }

        return y;
    }

    /**
     * update max Y position
     *
     * @param maxScrollLength new max scroll length
     */
    public void setMaxScrollLength(int maxScrollLength) {
        if (mMaxScrollLength != maxScrollLength) {
            // Only the backward end position depends on the maximum. While animating, the
            // remaining length is extended. At rest, the view shifts by the difference, so going
            // from 300 to 350 moves a view at 300 to 350.
            if (!mIsForward) {
                if (mIsAnimated) {
                    mScrollLength += maxScrollLength - mMaxScrollLength;
                } else {
                    int moveY = maxScrollLength - mMaxScrollLength;
                    mTargetView.setY(mTargetView.getY() + moveY);
                }
            }
            mMaxScrollLength = maxScrollLength;
        }
    }
}
