/*
 * Second page of the welcome slideshow: an image list that, once the page settles, slides upward
 * with a decelerating animation, and is reset to its start position whenever the page comes in or
 * goes out. Top padding and the two mask heights are scaled from the image list width in onLayout.
 * When any of them changes, a relayout is posted through a Handler instead of being requested in
 * the middle of layout. Touches are passed to children but always reported as unhandled.
 */
package com.sonyericsson.video.settings.welcome;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.sonyericsson.video.R;

/**
 * Second page of the welcome scroll view.
 *
 */
public class WelcomeSecondPageView extends RelativeLayout implements PageScrollListener {

    /**
     * Animation target as a fraction of the image list height, with the negative sign moving the
     * list upward. A height of 1000 px gives about -462 px.
     */
    private static final float ANIMATION_HEIGHT_RATE = -0.46192172f;
    private static final long ANIMATION_DURATION = 1000;
    private static final long ANIMATION_START_DELAY = 1000;

    private static final float BOTTOM_MASK_RATE = 0.640625f;
    private static final float TOP_MASK_RATE = 0.15625f;
    private static final float DECELERATE_FACTOR = 2.5f;

    /**
     * The offset is 470 px at the 960 px reference width, scales down linearly for narrower
     * widths, and is capped at 470 for wider ones.
     */
    private static final float FRAME_IMAGE_TOP_TO_CENTER = 470;

    private static final int FRAME_WIDTH = 960;

    private View mImageList;
    private Animator mCurrentAnimation;

    private final Handler mHandler = new Handler();

    /**
     * Posted by onLayout whenever padding or a mask height has changed.
     */
    private final Runnable mLayoutRequester = new RequestLayoutRunnable(this);

    public WelcomeSecondPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WelcomeSecondPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WelcomeSecondPageView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children still receive every event, but false is returned whatever they do, so the
        // caller does not treat the event as consumed here.
        super.dispatchTouchEvent(ev);
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are recomputed only when the bounds changed, which avoids re-posting on every
        // layout pass.
        if (changed) {
            final int expectedWidth = mImageList.getWidth();

            boolean needRelayout = false;
            final int scrollYPadding = calcTopPadding(expectedWidth,
                    bottom - top);
            if (getPaddingTop() != scrollYPadding) {
                setPadding(0, scrollYPadding, 0, 0);
                needRelayout = true;
            }

            final View topMask = findViewById(R.id.top_mask);
            if (topMask != null) {
                // Mask heights follow the image width. For example, a width of 640 gives a top
                // mask of 100 and a bottom mask of 410.
                needRelayout |= adjustHeight(topMask, (int) (expectedWidth * TOP_MASK_RATE));
            }
            final View bottomMask = findViewById(R.id.bottom_mask);
            if (bottomMask != null) {
                needRelayout |= adjustHeight(bottomMask, (int) (expectedWidth * BOTTOM_MASK_RATE));
            }

            if (needRelayout) {
                // The pending request is removed before posting, so at most one is ever queued.
                mHandler.removeCallbacks(mLayoutRequester);
                mHandler.post(mLayoutRequester);
            }
        }
    }

    private int calcTopPadding(final int expectedWidth,
            final int height) {
        final int top;
        if (expectedWidth > FRAME_WIDTH) {
            top = (int) FRAME_IMAGE_TOP_TO_CENTER;
        } else {
            // With width 480 the offset is 235; a height of 800 then gives padding 400 - 235 =
            // 165. A width of 1200 uses the cap of 470.
            top = (int) (expectedWidth * FRAME_IMAGE_TOP_TO_CENTER / FRAME_WIDTH);
        }
        return (height / 2) - top;
    }

    private boolean adjustHeight(View v, int expectedHeight) {
        boolean needRelayout = false;
        final ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Layout params are written only when the height differs, and the returned true tells
        // onLayout a relayout is needed. Equal heights cause no further layout.
        if (lp.height != expectedHeight) {
            lp.height = expectedHeight;
            v.setLayoutParams(lp);
            needRelayout = true;
        }
        return needRelayout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageList = findViewById(R.id.image_list);
    }

    @Override
    public void onPageIn() {
        initAnimation();
    }

    @Override
    public void onPageSettled() {
        // Started on settle and kept so that initAnimation can cancel it.
        mCurrentAnimation = startAnimation(mImageList);
    }

    @Override
    public void onPageOut() {
        initAnimation();
    }

    private void initAnimation() {
        if (mCurrentAnimation != null) {
            mCurrentAnimation.cancel();
            mCurrentAnimation = null;
        }
        // Resets the list to its start position even when no animation was running.
        mImageList.setTranslationY(0);
    }

    private Animator startAnimation(View v) {

        // The height is read when the animation starts, so it uses the size from the last layout.
        float height = v.getHeight();

        final Animator animator = ObjectAnimator.ofFloat(v, "translationY",
                0, height * ANIMATION_HEIGHT_RATE);
        animator.setDuration(ANIMATION_DURATION);
        animator.setStartDelay(ANIMATION_START_DELAY);
        animator.setInterpolator(new DecelerateInterpolator(DECELERATE_FACTOR));
        animator.start();

        return animator;
    }
}
