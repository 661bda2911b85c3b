/*
 * Plays a timed slide-in and slide-out of three child images each time this page settles, and
 * keeps the page centered in its parent. onLayout adds a CENTER_IN_PARENT rule if it is missing
 * and requests a fresh layout; once the rule is in place, a layout with nonzero width resets the
 * images. Entering or leaving the page cancels the recorded animators and parks every image one
 * view width to the right. Settling starts one animator set per image from that parked position.
 */
package com.sonyericsson.video.settings.welcome;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.sonyericsson.video.R;

import java.util.ArrayList;
import java.util.List;

/**
 * View which shows animation images.
 *
 */
public class WelcomeFirstPageView extends RelativeLayout implements PageScrollListener {

    /**
     * Delays are counted from the moment onPageSettled runs: the images enter at 0, 1000 and 1800
     * ms and leave at 4500, 4800 and 5400 ms.
     */
    private static final long START_FIRST = 0;

    private static final long START_SECOND = 1000;

    private static final long START_THIRD = 1800;

    private static final long START_FIRST_OUT = 4500;

    private static final long START_SECOND_OUT = 4800;

    private static final long START_THIRD_OUT = 5400;

    private static final long DURATION_FIRST = 800;

    private static final long DURATION_SECOND = 1000;

    private static final long DURATION_THIRD = 800;

    /**
     * Exit length shared by all three images, so the last exit ends at 5400 + 600 = 6000 ms.
     */
    private static final long DURATION_OUT = 600;

    /**
     * Larger factors give stronger easing: the entry slows sharply toward its end and the exit
     * speeds up sharply.
     */
    private static final float DECELERATE_FACTOR = 2.5F;

    private static final float ACCELERATE_FACTOR = 3.5F;

    private View mFirstImage;

    private View mSecondImage;

    private View mThirdImage;

    /**
     * Animator sets started by onPageSettled, kept so initAnimation can cancel them.
     */
    private final List<Animator> mCurrentAnimations = new ArrayList<Animator>();

    private final Handler mHandler = new Handler();

    /**
     * A single shared instance, so removeCallbacks can drop a still-pending request before another
     * is posted.
     */
    private final Runnable mLayoutRequester = new RequestLayoutRunnable(this);

    public WelcomeFirstPageView(final Context context) {
        super(context);
    }

    public WelcomeFirstPageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public WelcomeFirstPageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(
            final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);

        final ViewGroup.LayoutParams original = getLayoutParams();
        RelativeLayout.LayoutParams param;
        if (original instanceof RelativeLayout.LayoutParams) {
            param = (RelativeLayout.LayoutParams)original;
        } else {
            // When the parent supplied another params type, only width and height carry over into
            // the new RelativeLayout params.
            param = new RelativeLayout.LayoutParams(original);
        }

        final int[] rules = param.getRules();
        // This branch runs only while the view is not yet centered; after setLayoutParams the rule
        // is present and later passes take the else branch.
        if (rules[CENTER_IN_PARENT] != TRUE) {
            param.addRule(CENTER_IN_PARENT);
            setLayoutParams(param);
            mHandler.removeCallbacks(mLayoutRequester);
            // The extra layout request is posted so it runs after the current layout pass returns.
            mHandler.post(mLayoutRequester);
        } else if (r > l) {
            // Each layout pass with a nonzero width cancels running animations and parks the
            // images at that width.
            initAnimation();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain these three ids, because initAnimation and
        // setupAnimation use the views directly.
        mFirstImage = findViewById(R.id.image_1st);
        mSecondImage = findViewById(R.id.image_2nd);
        mThirdImage = findViewById(R.id.image_3rd);
    }

    @Override
    public void onPageIn() {
        initAnimation();
    }

    @Override
    public void onPageSettled() {
        // When AutoScrollView hosts this page, onPageOut arrives about 6100 ms after settling (a
        // 5500 ms stay plus 600 ms of scrolling), after the third exit has finished at 6000 ms.
        mCurrentAnimations.add(setupAnimation(mFirstImage, START_FIRST, DURATION_FIRST,
                START_FIRST_OUT, DURATION_OUT));
        mCurrentAnimations.add(setupAnimation(mSecondImage, START_SECOND, DURATION_SECOND,
                START_SECOND_OUT, DURATION_OUT));
        mCurrentAnimations.add(setupAnimation(mThirdImage, START_THIRD, DURATION_THIRD,
                START_THIRD_OUT, DURATION_OUT));
    }

    @Override
    public void onPageOut() {
        initAnimation();
    }

    private void initAnimation() {
        // Cancelling a set stops any entry or exit that is still running or waiting on its start
        // delay.
        for (final Animator anim : mCurrentAnimations) {
            anim.cancel();
        }
        mCurrentAnimations.clear();

        // The width is 0 before the first layout, and then the images are not moved off screen;
        // onLayout calls this again once the width is known.
        final int width = getWidth();
        mFirstImage.setTranslationX(width);
        mSecondImage.setTranslationX(width);
        mThirdImage.setTranslationX(width);
    }

    private Animator setupAnimation(final View v, final long inStart,
            final long inDuration, final long outStart, final long outDuration) {
        // The start point is wherever initAnimation parked the view, so a reset must run first.
        // For example, with a 1080-pixel width the image moves from 1080 to 0, then later from 0
        // to -1080.
        final float val = v.getTranslationX();
        final AnimatorSet ret = new AnimatorSet();

        final ObjectAnimator inAnim = ObjectAnimator.ofFloat(v, "translationX", val, 0.0F);
        inAnim.setDuration(inDuration);
        inAnim.setStartDelay(inStart);
        inAnim.setInterpolator(new DecelerateInterpolator(DECELERATE_FACTOR));

        final ObjectAnimator outAnim = ObjectAnimator.ofFloat(v, "translationX", 0.0F, -val);
        outAnim.setDuration(outDuration);
        // Both animators start together in the set, so the out delay counts from the set start.
        // For the second image that is 4800 ms.
        outAnim.setStartDelay(outStart);
        outAnim.setInterpolator(new AccelerateInterpolator(ACCELERATE_FACTOR));

        ret.play(inAnim).with(outAnim);
        // The set is started here; the caller keeps the returned set only so it can be cancelled.
        ret.start();

        return ret;
    }
}
