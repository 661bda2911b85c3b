/*
 * Shows and hides the activity's action bar view, and an optional colored header view, by
 * animating translation and alpha. mIsShowing is the shared state. It is seeded from the action
 * bar's visibility, flipped by showActionBarView() and hideActionBarView(), read by the animation
 * end actions to decide whether to set GONE, and read by HeaderView to decide whether to draw its
 * status bar strip. Every show or hide call also reapplies the status and navigation bar colors on
 * Lollipop or later. resizeHeaderView() recomputes the header height as the status bar height plus
 * the action bar height.
 */
package com.sonyericsson.video.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ActionBarManager;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.WindowUtils;

/**
 * A Controller for header view.<br>
 * show and hide the header view(action bar and the header view below it).<br>
 */
public class HeaderController {

    private static final int HEADER_HIDE_ANIM_DURATION = 250;

    private final Activity mActivity;

    private final HeaderView mHeaderView;

    private boolean mIsShowing = false;

    private final View mActionBarView;

    /**
     * Construct a controller.<br>
     * @param activity parent activity.<br>
     * @param visibilityDetector scroll observable view, must not be null.<br>
     * @param parentForHeaderView header view's parent.<br>
     */
    public HeaderController(Activity activity, View visibilityDetector,
            View parentForHeaderView) {

        if (activity == null || visibilityDetector == null) {
            throw new IllegalArgumentException("parameters cannot be null.");
        }

        mActivity = activity;

        mActionBarView = ActionBarManager.getActionBarView(mActivity);
        //initialize visibility.
        mIsShowing = isActionBarOpened(mActivity);

        // With a null parent, no header view exists, and every header step below is skipped
        // through null checks.
        if (parentForHeaderView != null) {
            mHeaderView = createHeaderView(activity);
            // Starts as GONE when the action bar was not showing, so it matches mIsShowing.
            mHeaderView.setVisibility(mIsShowing ? View.VISIBLE : View.GONE);
            // A parent that is not a ViewGroup is only logged. The header view is then never
            // attached but is still animated by later calls.
            try {
                ViewGroup v = (ViewGroup)parentForHeaderView;
                v.addView(mHeaderView);
            } catch (ClassCastException e) {
                Logger.e("Cannot cast to ViewGroup " + e);
            }
        } else {
            mHeaderView = null;
        }

        setUpNavigationBarAndStatusBar(mActivity);
    }

    /**
     * return action bar view opened or not.<br>
     * @param activity .<br>
     * @return true, if its opened.<br>
     */
    private boolean isActionBarOpened(Activity activity) {
        boolean isActionBarOpened = false;
        ActionBar ab = activity.getActionBar();
        if (ab != null) {
            isActionBarOpened =  ab.isShowing();
        }
        return isActionBarOpened;
    }

    /**
     * display header view.<br>
     */
    public void showActionBarView() {
        if (!mIsShowing) {
            // Showing returns both views to translation 0 and full opacity.
            actionBarViewTranslationY(0, 1);
            headerViewTranslationY(0, 1);
            mIsShowing = true;
        }
        setUpNavigationBarAndStatusBar(mActivity);
    }

    /**
     * hide header view.<br>
     */
    public void hideActionBarView() {
        if (mIsShowing) {
            // Hiding slides each view up by half its bottom coordinate while fading it to 0; for
            // example, a bottom of 168 px gives a translationY of -84.
            actionBarViewTranslationY(-mActionBarView.getBottom() / 2.0F, 0);
            if (mHeaderView != null) {
                headerViewTranslationY(-mHeaderView.getBottom() / 2.0F, 0);
            }
            mIsShowing = false;
        }
        setUpNavigationBarAndStatusBar(mActivity);
    }

    /**
     * animate translation y to target.<br>
     * @param actionBarTargetTranslationY target view translation y value.<br>
     * @param targetAlpha target view alpha.<br>
     */
    private void actionBarViewTranslationY(float actionBarTargetTranslationY, float targetAlpha) {
        // Made visible before animating, so a view left GONE by an earlier hide can slide back in.
        if (mActionBarView.getVisibility() != View.VISIBLE) {
            mActionBarView.setVisibility(View.VISIBLE);
        }
        mActionBarView.animate()
        .translationY(actionBarTargetTranslationY)
        .alpha(targetAlpha)
        .setDuration(HEADER_HIDE_ANIM_DURATION)
        .setInterpolator(new DecelerateInterpolator())
        .withEndAction(new Runnable() {

            @Override
            public void run() {
                // Reads the flag when the animation ends, so the view becomes GONE only if hiding
                // is still wanted at that moment.
                if (!mIsShowing) {
                    mActionBarView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void headerViewTranslationY(float headerViewTargetTranslationY, float targetAlpha) {
        if (mHeaderView!= null) {
            if (mHeaderView.getVisibility() != View.VISIBLE) {
                mHeaderView.setVisibility(View.VISIBLE);
                // A view coming back from GONE also gets the fade-in animation from resources.
                mHeaderView.setAnimation(
                        AnimationUtils.loadAnimation(mHeaderView.getContext(),
                                R.anim.player_fade_in));
            }
            mHeaderView.animate()
            .translationY(headerViewTargetTranslationY)
            .alpha(targetAlpha)
            .setDuration(HEADER_HIDE_ANIM_DURATION)
            .setInterpolator(new DecelerateInterpolator())
            .withEndAction(new Runnable() {

                @Override
                public void run() {
                    if (!mIsShowing) {
                        mHeaderView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private int getScrollY(View visibilityDetector) {
        int scroll = 0;
        if (visibilityDetector instanceof AdapterView) {
            AdapterView<?> abListView = (AdapterView<?>)visibilityDetector;
            if (abListView.getChildCount() != 0) {
                View firstView = abListView.getChildAt(0);
                int height = firstView.getHeight();
                int firstPosition = abListView.getFirstVisiblePosition();
                int paddingTop = abListView.getPaddingTop();
                int top = firstView.getTop();
                // Treats every row as tall as the first child. For example, padding 10, height
                // 100, first position 3 and top -40 give 10 + 300 + 40 = 350.
                scroll = paddingTop + height * firstPosition - top;
            }
        } else {
            // Views other than adapter views report their own scroll offset.
            scroll = visibilityDetector.getScrollY();
        }
        return scroll;
    }

    /**
     * create header view that consist of background color view.<br>
     * @param activity an activity.<br>
     * @return the header view.<br>
     */
    private HeaderView createHeaderView(Activity activity) {
        HeaderView headerView = new HeaderView(activity.getApplicationContext());
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getHeaderHeight(activity)));
        headerView.setBackgroundColor(activity.getResources().getColor(R.color.material_primary));
        return headerView;
    }

    private int getHeaderHeight(Activity activity) {
        // For example, a 75 px status bar plus a 168 px action bar gives a 243 px header.
        return WindowUtils.getStatusBarHeight(activity)
                + ActionBarManager.getActionBarHeight(activity.getApplicationContext());
    }

    /**
     * Set the HeaderViews height.<br>
     * @param activity An activity.<br>
     */
    public void resizeHeaderView(Activity activity) {
        if (mHeaderView != null) {
            // Refreshes the strip height first, then changes the layout only when the computed
            // height differs from the current one.
            mHeaderView.resetStatusBarHeight();
            ViewGroup.LayoutParams headerViewLayoutParams = mHeaderView.getLayoutParams();
            int height = getHeaderHeight(activity);
            if (headerViewLayoutParams.height != height) {
                headerViewLayoutParams.height = height;
                mHeaderView.requestLayout();
            }
        }
    }

    private void setUpNavigationBarAndStatusBar(Activity activity) {

        if (DeviceProperty.isLollipopOrLater()) {
            // Both colors are set to 0, which as an ARGB int is fully transparent.
            SystemUiVisibilitySetter.setStatusBarAndNavigationBarColor(activity, 0, 0);
        }
    }

    private class HeaderView extends View {

        private final Paint mPaint = new Paint();

        private int mStatusBarHeight;

        HeaderView(Context context) {
            super(context);

            // The strip uses the dark primary color, drawn over the primary background set in
            // createHeaderView().
            mPaint.setColor(getResources().getColor(R.color.material_primary_dark));

            mStatusBarHeight = WindowUtils.getStatusBarHeight(getContext());
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The strip covers the full width and the cached status bar height, and is drawn only
            // while the controller is showing.
            if (mIsShowing) {
               canvas.drawRect(0, 0, getWidth(), mStatusBarHeight, mPaint);
            }
        }

        void resetStatusBarHeight() {
            int statusbarHeight = WindowUtils.getStatusBarHeight(getContext());
            // Redraws only when the status bar height actually changed.
            if (statusbarHeight != mStatusBarHeight) {
                mStatusBarHeight = statusbarHeight;
                invalidate();
            }
        }
    }
}
