/*
 * Moves a tab container and a toolbar as content scrolls. It also switches the tab strip colour,
 * the status bar background colour and the shadow elevation by whether the offset has passed the
 * sticky position, where the tabs pin below the toolbar. onScroll cancels running animations,
 * takes the change since the last offset, and has tabScroll then toolbarScroll place the views;
 * settling scrolls past the sticky position animate both views to hidden or back to sticky.
 * interpolateTo blends translations, colour and elevation by a rate from values captured on its
 * first call. endInterpolation clears that state and reapplies onScroll.
 */
package com.sonyericsson.video.browser.scroll;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.ViewColorAlphaAnimController;
import com.sonyericsson.video.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll view and tab configuration
 */
public class TabScrollConfig extends ScrollConfig {

    /**
     * Fraction of the range between the sticky position and fully hidden; a settling scroll beyond
     * it hides the tabs, otherwise they snap back to sticky.
     */
    private static final float ANIMATE_DIRECTION_THRESHOLD = 0.7f;
    private static final long ANIMATION_DURATION = 300L;
    /**
     * Colour progress runs at twice the interpolation rate, capped at 1, so the colour change
     * completes halfway through.
     */
    private static final float SLIDING_TABS_COLOR_ACCELERATOR = 2.0f;

    private final int mDefaultAppBarElevation;

    private final View mToolbarLayout;

    private final View mTabParent;

    private final SlidingTabLayout mTab;

    private final ViewColorAlphaAnimController mColorAnim;

    private final ViewColorAlphaAnimController mStatusBarColorAnim;

    private final ElevationController mElevationController;

    /**
     * Shared buffer for getLocationInWindow; getCurrentYPos and getOriginalYPos both overwrite it,
     * so it is only valid right after one of those calls.
     */
    private final int[] mLocBuf = new int[2];

    private final int mColor;

    private final int mStatusBarColor;

    /**
     * True from the first interpolateTo until endInterpolation; makes updateColor set colour
     * progress directly instead of starting a colour animation.
     */
    private boolean mIsManuallyUpdatingColor;

    /**
     * Null outside an interpolation run; captured from the view on the first interpolateTo call,
     * as is mToolbarAnimateBase.
     */
    private Float mTabAnimateBase;

    private Float mToolbarAnimateBase;

    /**
     * Offset from the previous onScroll, used to get the scroll delta.
     */
    private int mLastScrollY;

    public TabScrollConfig(View toolbarLayout, View tabParent, View statusBarBackground, int tabColor, int subColor) {
        if ((toolbarLayout == null) || (tabParent == null)) {
            throw new IllegalArgumentException("arguments should be null.");
        }

        mToolbarLayout = toolbarLayout;
        mTabParent = tabParent;
        mDefaultAppBarElevation = tabParent.getContext().getResources().getDimensionPixelSize(R.dimen.action_bar_elevation);
        // mTab may be null; every later use checks it first.
        mTab = (SlidingTabLayout)tabParent.findViewById(R.id.sliding_tabs);
        View subColorView = mTabParent.findViewById(R.id.sliding_tabs_color);

        mColor = tabColor;
        if (subColorView != null) {
            mColorAnim = new ViewColorAlphaAnimController(subColorView);
        } else {
            mColorAnim = null;
        }
        mStatusBarColor = subColor;
        if (statusBarBackground != null) {
            mStatusBarColorAnim = new ViewColorAlphaAnimController(statusBarBackground);
        } else {
            mStatusBarColorAnim = null;
        }

        mElevationController = new ElevationController();
        mElevationController.addView(mTabParent);
        // statusBarBackground may be null, which addView ignores.
        mElevationController.addView(statusBarBackground);
    }

    @Override
    void onScroll(int scrollY, boolean isUserAction) {

        // Cancelling first stops a running settle animation from fighting the translations set
        // directly below.
        cancelAnimation(mTabParent);
        cancelAnimation(mToolbarLayout);
        int scrollAmount = scrollY - mLastScrollY;
        mLastScrollY = scrollY;

        // The tab is placed first, because toolbarScroll derives the toolbar offset from where the
        // tab sits in the window.
        tabScroll(scrollY, scrollAmount, isUserAction);
        toolbarScroll(scrollY, scrollAmount, isUserAction);
    }

    @Override
    void endInterpolation(int scrollY) {

        mTabAnimateBase = null;
        mToolbarAnimateBase = null;
        // With mLastScrollY already equal to scrollY, the onScroll below sees a delta of 0 and
        // takes tabScroll's non-increasing branch.
        mLastScrollY = scrollY;
        onScroll(scrollY, false);
        mIsManuallyUpdatingColor = false;
    }

    private void updateColor(ViewColorAlphaAnimController animController, int subColor, boolean isColoredCurrent, float currentRate) {
        if (animController == null) {
            return;
        }

        // Outside interpolation, a colour change starts only when the colourised state differs.
        // During interpolation, rate 0.3 gives progress 0.6 and rate 0.7 is capped at 1.
        if (!mIsManuallyUpdatingColor) {
            if (animController.isColorized() != isColoredCurrent) {
                animController.setColorAndAlphaAnim(isColoredCurrent, subColor, false);
            }
        } else {
            float colorPerMill = currentRate * SLIDING_TABS_COLOR_ACCELERATOR;
            if (colorPerMill > 1) {
                colorPerMill = 1;
            }
            animController.setProgress(colorPerMill);
        }
    }

    @Override
    void interpolateTo(int scrollY, float currentRate) {
        float stickyPosition = getStickyPosition();
        final boolean isColoredCurrent = scrollY > stickyPosition;

        updateColor(mColorAnim, mColor, isColoredCurrent, currentRate);
        updateColor(mStatusBarColorAnim, mStatusBarColor, isColoredCurrent, currentRate);
        mElevationController.animationTabShadow(isColoredCurrent, currentRate);
        // Set after updateColor, so the first call of a run sets the colour target and later calls
        // only drive its progress.
        mIsManuallyUpdatingColor = true;

        cancelAnimation(mTabParent);
        cancelAnimation(mToolbarLayout);
        // The target is capped at the sticky position, so an interpolation never moves the tabs
        // past the pinned place.
        float targetPosition = scrollY;
        if (scrollY > getStickyPosition()) {
            targetPosition = getStickyPosition();
        }

        if (mTabAnimateBase == null) {
            mTabAnimateBase = mTabParent.getTranslationY();
        }
        // Example: base -50, target 120, rate 0.5 gives -50 - 70 * 0.5 = -85; rate 1 gives -120.
        mTabParent.setTranslationY(mTabAnimateBase - ((mTabAnimateBase + targetPosition) * currentRate));

        if (mToolbarAnimateBase == null) {
            mToolbarAnimateBase = mToolbarLayout.getTranslationY();
        }
        // The toolbar always blends from its base to 0, that is fully shown.
        mToolbarLayout.setTranslationY(mToolbarAnimateBase - (mToolbarAnimateBase * currentRate));
    }

    private void tabScroll(int scrollY, int scrollAmount, boolean isUserAction) {
        // Tracks the upward shift as a positive distance; the view translation is its negative.
        float tabTranslationY = -(mTabParent.getTranslationY());
        float possibleTranslationY = tabTranslationY + scrollAmount;

        float willTranslationY;
        float maxScrollAbove = getMaxScrollAbove();
        float stickyPosition = getStickyPosition();
        boolean isColoredCurrent;
        // has scrolled up
        if (scrollAmount > 0) {
            if (possibleTranslationY < maxScrollAbove) {
                willTranslationY = possibleTranslationY;
            } else {
                willTranslationY = maxScrollAbove;
            }
            isColoredCurrent = ((scrollY > stickyPosition) && !isUserAction);
        } else {
            if (scrollY > stickyPosition) {
                // Past sticky the tab moves back by the delta but not below sticky; example:
                // sticky 400, shift 550, delta -30 gives 520. At or below sticky it tracks the
                // offset exactly.
                willTranslationY = Math.max(possibleTranslationY, stickyPosition);
            } else {
                willTranslationY = scrollY;
            }
            isColoredCurrent = (scrollY > stickyPosition);
        }
        updateTabAndStatusBarColoring(isColoredCurrent);
        mTabParent.setTranslationY(-willTranslationY);

        if (!isUserAction) {
            if (scrollY > stickyPosition) {
                // Example: sticky 400, max 600: the settle hides the tabs when the shift exceeds
                // 400 + 200 * 0.7 = 540.
                boolean isScrollUp = willTranslationY - stickyPosition > (maxScrollAbove - stickyPosition) * ANIMATE_DIRECTION_THRESHOLD;
                if (isScrollUp) {
                    animateTo(mTabParent, maxScrollAbove);
                    animateTo(mToolbarLayout, maxScrollAbove);
                    animationStatusBarColor(false);
                } else {
                    animateTo(mTabParent, stickyPosition);
                    animateTo(mToolbarLayout, 0);
                    animationStatusBarColor(true);
                }
            }
            if (mTab != null && mTab.getVisibility() != View.GONE) {
                // Focusability follows whether part of the tab container is still shown.
                mTab.changeFocusable(isDisplayTab());
            }
        }
    }

    private void toolbarScroll(int scrollY, int scrollAmount, boolean isUserAction) {
        // Overscroll offsets leave the toolbar where it is; the next branch's zero case therefore
        // only matches scrollY 0.
        if (scrollY < 0) {
            // Do nothing
            return;
        }

        float toTranslationY;
        if (mTab != null && mTab.getVisibility() != View.GONE) {
            // With a visible tab strip the toolbar is pushed up just enough to stay above the tab.
            toTranslationY = tabAboveY();
        } else if ((scrollY <= 0) && !isUserAction) {
            toTranslationY = 0;
        } else {
            float toolbarY = mToolbarLayout.getTranslationY();
            // -toolbarY is the current hidden distance, so this adds the delta. The result is
            // clamped to between 0 and the toolbar's bottom edge; example: hidden 20, delta 15
            // gives 35.
            toTranslationY = scrollAmount - toolbarY;

            float bottomY = getOriginalYPos(mToolbarLayout) + mToolbarLayout.getHeight();
            toTranslationY = Math.min(bottomY, toTranslationY);
            toTranslationY = Math.max(0, toTranslationY);
        }

        mToolbarLayout.setTranslationY(-toTranslationY);
    }

    private int getCurrentYPos(View view) {
        view.getLocationInWindow(mLocBuf);
        return mLocBuf[1];
    }

    private int tabAboveY() {
        int tabY = getCurrentYPos(mTab);
        int filterY = tabY - mToolbarLayout.getHeight();
        int originalFilterY = getOriginalYPos(mToolbarLayout);

        // Example: toolbar laid out at y 80 with height 56, tab at y 100: filterY 44, so the
        // toolbar must rise 36.
        return (originalFilterY > filterY) ? (originalFilterY - filterY) : 0;
    }

    private float getStickyPosition() {
        int filterHeight = 0;
        if (mToolbarLayout.getVisibility() != View.GONE) {
            filterHeight = getOriginalYPos(mToolbarLayout);
            filterHeight += mToolbarLayout.getHeight();
        }
        // Example: container height 600, no bottom padding, toolbar at 24 with height 56, tab 48
        // high: 600 - 80 - 48 = 472.
        int stickyYPos = mTabParent.getHeight() - mTabParent.getPaddingBottom() - filterHeight;
        if (mTab != null && mTab.getVisibility() != View.GONE) {
            stickyYPos -= mTab.getHeight();
        }
        return stickyYPos;
    }

    private float getMaxScrollAbove() {
        return mTabParent.getHeight();
    }

    private int getOriginalYPos(View view) {
        View parent = (View)view.getParent();
        if (parent != null) {
            parent.getLocationInWindow(mLocBuf);
        }
        // Uses the parent's window position plus the view's layout top, so the view's own
        // translation is left out.
        return (mLocBuf[1] + view.getTop());
    }

    private void updateTabAndStatusBarColoring(boolean toColoredTab) {
        if (mColorAnim != null) {
            mColorAnim.setColorAndAlphaAnim(toColoredTab, mColor);
        }

        // The status bar colour and shadow show only while the tabs are coloured and still partly
        // on screen.
        boolean statusBarColorVisible = toColoredTab && isDisplayTab();
        animationStatusBarColor(statusBarColorVisible);
        mElevationController.showHideTabShadow(statusBarColorVisible);
    }

    /**
     * fromTransY is an upward distance; the view is animated to its negative over 300 ms.
     */
    private void animateTo(View targetView, float fromTransY) {
        cancelAnimation(targetView);

        if (targetView != null) {
            ViewPropertyAnimator animator = targetView.animate();
            if (animator != null) {
                animator.translationY(-fromTransY);
                animator.setDuration(ANIMATION_DURATION);
                animator.start();
            }
        }
    }

    private void cancelAnimation(View targetView) {
        if (targetView != null) {
            ViewPropertyAnimator animator = targetView.animate();
            if (animator != null) {
                animator.cancel();
            }
        }
    }

    private boolean isDisplayTab() {
        // True while the container's upward shift is less than its height.
        return getMaxScrollAbove() > -(mTabParent.getTranslationY());
    }

    private void animationStatusBarColor(boolean toColored) {
        if (mStatusBarColorAnim != null) {
            mStatusBarColorAnim.setColorAndAlphaAnim(toColored, mStatusBarColor);
        }
    }

    /**
     * Applies shadow elevation to the tab container and status bar background, skipping null and
     * repeated views.
     */
    private class ElevationController {
        private final List<View> mViewList = new ArrayList<View>();

        private void addView(View view) {
            if (view != null && !mViewList.contains(view)) {
                mViewList.add(view);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void showHideTabShadow(boolean isVisibleTabShadow) {
            // On Lollipop and later this sets elevation straight to the default or 0; on earlier
            // versions it does nothing.
            if (DeviceProperty.isLollipopOrLater()) {
                if (isVisibleTabShadow) {
                    for (View view : mViewList) {
                        view.setZ(mDefaultAppBarElevation);
                    }
                } else {
                    for (View view : mViewList) {
                        view.setZ(0);
                    }
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void animationTabShadow(boolean toColored, float currentRate) {
            if (DeviceProperty.isLollipopOrLater()) {
                for (View view : mViewList) {
                    float currentZ = view.getZ();
                    if (toColored) {
                        if (currentZ != mDefaultAppBarElevation) {
                            // Ramps translationZ with the rate unless getZ already equals the end
                            // value. Example: elevation 8, rate 0.5 gives 4 going up and 8 - 4 = 4
                            // going down.
                            currentZ = currentRate * mDefaultAppBarElevation;
                        }
                    } else {
                        if (currentZ != 0) {
                            currentZ = mDefaultAppBarElevation - (currentRate * mDefaultAppBarElevation);
                        }
                    }
                    view.setTranslationZ(currentZ);
                }
            }
        }
    }
}
