package com.sonyericsson.video.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

/**
 * Controller of animation for the view.
 */
public class ViewSizeAnimationController {

    private final Point mTargetSize;

    private final Point mTargetPos;

    private final Point mStartSize;

    private final Point mStartPos;

    private final Point mSizeDiff;

    private final View mView;

    private Listener mListener;

    private ValueAnimator mAnimator;

    private boolean mKeepRatio;

    private float mOriginalRatio;

    /**
     * start() animates from this ratio up to 1. It is reset to 0 when an animation ends.
     */
    private float mPrevRatio;

    /**
     * Listener for animation notifications.
     */
    public interface Listener {
        /**
         * Notifies the animation was started.
         *
         * @param width the target size.
         * @param height the target size.
         */
        void onAnimationStart(int width, int height);
        /**
         * Notifies the animation was ended.
         */
        void onAnimationEnd();
        /**
         * Notifies the animation was canceled.
         */
        void onAnimationCancel();
        /**
         * Notifies before layout update.
         *
         * @param val current time ratio from 0.0 to 1.0
         */
        void onPreUpdate(float val);
        /**
         * Notifies after layout update.
         *
         * @param val current time ratio from 0.0 to 1.0
         */
        void onPostUpdate(float val);

    }

    private final Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(final Animator animator) {
            if (mListener != null) {
                mListener.onAnimationStart(mTargetSize.x, mTargetSize.y);
            }
        }

        @Override
        public void onAnimationRepeat(final Animator animator) {
        }

        @Override
        public void onAnimationEnd(final Animator animator) {
            // ValueAnimator also calls onAnimationEnd after a cancel, so this reset runs in both
            // cases.
            mPrevRatio = 0;
            mAnimator.removeAllUpdateListeners();
            mAnimator = null;
            if (mListener != null) {
                mListener.onAnimationEnd();
            }
        }

        @Override
        public void onAnimationCancel(final Animator animator) {
            if (mListener != null) {
                mListener.onAnimationCancel();
            }
        }
    };

    /**
     * Constructor.
     *
     * @param view a view for animating
     */
    public ViewSizeAnimationController(final View view) {
        if (view == null) {
            throw new IllegalArgumentException("Arguments should not be null.");
        }
        mView = view;
        mTargetSize = new Point();
        mTargetPos = new Point();
        mStartSize = new Point();
        mStartPos = new Point();
        mSizeDiff = new Point();
    }

    /**
     * See {@link #update(float)}.
     *
     * @param left view layout left
     * @param top view layout top
     * @param width the end width to set
     * @param height the end height to set
     * @param keepRatio whether to keep video aspect ratio or not.
     */
    public void setTarget(int left, int top, int width, int height, boolean keepRatio) {
        mTargetPos.set(left, top);
        mTargetSize.set(width, height);
        mKeepRatio = keepRatio;
        // The start size and position are taken from the view now, so setTarget must come before
        // start().
        initParams();
    }

    /**
     * Sets animator listener.
     *
     * @param listener listener for animation notifications
     */
    public void setListener(final Listener listener) {
        mListener = listener;
    }

    /**
     * Starts animation with the specified parameters.
     *
     * @param duration animation duration
     */
    public void start(final int duration) {
        // Starts from the last applied ratio rather than always from 0.
        final float startRatio = mPrevRatio;
        cancel();
        mAnimator = ValueAnimator.ofFloat(startRatio, 1.0f);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                Float val = (Float) valueAnimator.getAnimatedValue();
                update(val);
            }
        });
        mAnimator.addListener(mAnimatorListener);
        mAnimator.start();
    }

    /**
     * Initializes animation parameters.
     */
    private void initParams() {
        mStartSize.set(mView.getMeasuredWidth(), mView.getMeasuredHeight());
        mStartPos.set(mView.getLeft(), mView.getTop());
        mSizeDiff.set(mTargetSize.x - mStartSize.x, mTargetSize.y - mStartSize.y);
        // Height over width; the view must have a nonzero measured width for a usable ratio.
        mOriginalRatio = (float) mView.getMeasuredHeight() / mView.getMeasuredWidth();
    }

    /**
     * Updates the view size and layout.
     *
     * @param ratio current time ratio (from 0.0 to 1.0)
     */
    /*package*/void update(float ratio) {
        // Clamped to the range 0 to 1.
        if (ratio < 0) {
            ratio = 0;
        } else if (ratio > 1.0f) {
            ratio = 1.0f;
        }
        mPrevRatio = ratio;

        // For example, a width going from 100 to 300 gives 200 at ratio 0.5.
        float diffW = mSizeDiff.x * ratio;
        float diffH = mSizeDiff.y * ratio;
        int newW = (int) (mStartSize.x + diffW);
        int newH = (int) (mStartSize.y + diffH);
        // Caps the size at the target so it never goes past it in either direction.
        if (((mTargetSize.x < mStartSize.x) && newW < mTargetSize.x)
                || ((mTargetSize.x > mStartSize.x) && newW > mTargetSize.x)) {
            newW = mTargetSize.x;
        }
        if (((mTargetSize.y < mStartSize.y) && newH < mTargetSize.y)
                || ((mTargetSize.y > mStartSize.y) && newH > mTargetSize.y)) {
            newH = mTargetSize.y;
        }

        // The bottom edge is interpolated and the top is derived as bottom minus height, so the
        // view grows and shrinks about its bottom. For example, a start with top 100 and height
        // 200 and a target with top 0 and height 400 give bottom 350, height 300 and top 50 at
        // ratio 0.5.
        float targetBottom = mTargetPos.y + mTargetSize.y;
        float baseBottom = mStartPos.y + mStartSize.y;
        float diffY = (targetBottom - baseBottom) * ratio;
        float diffX = (mTargetPos.x - mStartPos.x) * ratio;
        int left = (int) (mStartPos.x + diffX);
        int bottom = (int) (baseBottom + diffY);
        int top = bottom - newH;
        int right = left + newW;

        // Height follows the width times the original ratio, and the change is split between top
        // and bottom. For example, width 200 at ratio 0.5625 gives 112; from 150 that is 38 less,
        // so top moves down 19 and bottom moves up 19.
        if (mKeepRatio) {
            int ratioHeight = (int) (newW * mOriginalRatio);
            int diffHeight = newH - ratioHeight;
            newH = ratioHeight;
            top += (diffHeight / 2);
            bottom -= (diffHeight / 2);
        }

        final int widthSpec = View.MeasureSpec.makeMeasureSpec(newW, View.MeasureSpec.AT_MOST);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(newH, View.MeasureSpec.AT_MOST);

        ViewGroup.LayoutParams params = mView.getLayoutParams();
        // Updating the layout params keeps the new size through later layout passes.
        if (params != null) {
            params.width = newW;
            params.height = newH;
        }
        if (mListener != null) {
            mListener.onPreUpdate(ratio);
        }
        // Measuring is skipped when the size is unchanged, but layout below runs on every frame.
        if (newW != mView.getMeasuredWidth() || newH != mView.getMeasuredHeight()) {
            mView.measure(widthSpec, heightSpec);
        }
        mView.layout(left, top, right, bottom);
        if (mListener != null) {
            mListener.onPostUpdate(ratio);
        }
    }

    /**
     * Cancels animation that is in progress.
     */
    public void cancel() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
