package com.sonyericsson.video.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * Controls the open/close transition of the child view.
 */
public class ExpandController {

    /**
     * The interface that receives expanded information.
     */
    public interface OnExpandListener {
        /**
         * Notifies the expansion change.
         *
         * @param  isExpanded the flag indicating expanded or not.(true:expanded false:closed)
         * @param byUser the flag indicating by user or not.
         */
        void onExpand(boolean isExpanded, boolean byUser);
    }

    /**
     * The type of how to expand the view when expanding.
     *
     */
    public enum ExpandType {

        /**
         * Using translation effect to make show and hide expand target view. A onLayoutChange
         * listener is added to detect height change of expand target view to update the
         * scroll length.
         */
        SCROLL,

        /**
         * Using visible and gone to make show and hide expand target view.
         */
        VISIBILITY
    }

    // expand target fade animation start position and animation duration
    private static final long FADE_ANIMATION_DURATION_MSEC = 60L;

    private static final int FADE_IN_ANIMATION_START_OFFSET = 0;

    /**
     * The fade-out starts only after one fade length, so it runs from 60 ms to 120 ms, while the
     * 200 ms scroll is already under way.
     */
    private static final int FADE_OUT_ANIMATION_START_OFFSET = 
                                        (int)(FADE_ANIMATION_DURATION_MSEC);

    private static final long SCROLL_ANIMATION_DURATION_MSEC = 200L;

    private final Context mContext;

    private final ImageView mExpandButton;

    private final View mExpandButtonSelector;

    private final ExpandType mExpandType;

    private final View.OnLayoutChangeListener mLayoutChangeListener;

    private final OnExpandListener mOnExpandListener;

    private final View mScrollTarget;

    private final View mExpandTarget;

    private final int mExpandedContentDescriptionId;

    private final int mExpandedResourceIconId;

    private final int mClosedContentDescriptionId;

    private final int mClosedResourceIconId;

    // scroll animation of the scroll target view
    private ScrollAnimation mScrollAnimation;

    private final ScrollAnimation.OnAnimationListener mAnimationListener = 
            new ScrollAnimation.OnAnimationListener() {

                @Override
                public void onAnimationEnd(boolean isExpanding) {
                    setExpandButtonIcon(isExpanding);
                }

                @Override
                public void onAnimationStart(boolean isExpanding) {
                }
    };

    private Animation mFadeinAnimation = null;

    private Animation mFadeoutAnimation = null;

    private boolean mIsEnable;

    private boolean mIsExpanded;

    /**
     * Constructor.
     *
     * @param context the application context.
     * @param expandType the type of how to expand the view.
     * @param expandButton the expand button that expands the sub view when expanding.
     * @param expandTarget the sub view that is expanded. The view is visible when opened,
     *                     hidden when closed.
     * @param scrollTarget the view that is scrolled vertically with expanding.
     * @param expandButtonSelector the view that receives clicks to open/close.
     * @param expandedResourceIconId the resource Id of expanded icon.
     * @param expandedContentDescriptionId the resource Id of expanded content description.
     * @param closedResourceIconId the resource Id of closed icon.
     * @param closedContentDescriptionId the resource Id of closed content description.
     * @param onExpandListener listener, can set null if dont wanna get any callback
     *                         when open/close.
     * @param isExpand first open the sub panel or not.
     */
    public ExpandController(final Context context,final ExpandType expandType,
            final ImageView expandButton, final View expandTarget,
            final View scrollTarget, final View expandButtonSelector,
            final int expandedResourceIconId, final int expandedContentDescriptionId,
            final int closedResourceIconId, final int closedContentDescriptionId,
            final OnExpandListener onExpandListener,
            final boolean isExpand) {

        // Validate parameters
        if (context == null || expandButton == null ||
                expandTarget == null || expandType == null) {
            throw new IllegalArgumentException("parameter should not be null");
        }

        this.mContext = context;
        this.mExpandType = expandType;
        this.mExpandButton = expandButton;
        this.mExpandButtonSelector = expandButtonSelector;
        this.mExpandTarget = expandTarget;
        this.mScrollTarget = scrollTarget;
        // The scroll target starts at Y 0, the expanded position. setIsExpanded moves it down when
        // the panel starts closed.
        this.mScrollTarget.setY(0);
        this.mOnExpandListener = onExpandListener;
        this.mExpandedResourceIconId = expandedResourceIconId;
        this.mExpandedContentDescriptionId = expandedContentDescriptionId;
        this.mClosedResourceIconId = closedResourceIconId;
        this.mClosedContentDescriptionId = closedContentDescriptionId;

        // Clicks toggle only while enabled, and they report byUser as true. Calls to the public
        // expand report false.
        this.mExpandButtonSelector.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsEnable) {
                    if (mIsExpanded) {
                        expand(false, true);
                    } else {
                        expand(true, true);
                    }
                }
            }
        });
        // This must run before createScrollAnimation, which reads mIsExpanded as the initial
        // state. It also re-enables the controller and fires onExpand with byUser false.
        setIsExpanded(isExpand);

        if (mExpandType.equals(ExpandType.SCROLL)) {
            // This does nothing while the expand target's height is still 0. The layout listener
            // below creates the animation once a height is known.
            createScrollAnimation();

            // update max scroll length of scroll animation when the height of expand target
            // changes, or create the animation if it could not be created yet.

            mLayoutChangeListener = new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int oldHeight = oldBottom - oldTop;
                    int height = bottom - top;
                    // Only height changes matter. A move that keeps the height needs no new scroll
                    // length.
                    if (oldHeight != height) {
                        // The first time a height arrives, build the animation and run it toward
                        // the current state, so the views catch up with expand calls made before
                        // layout. If the new height is 0, nothing is created and the start is
                        // skipped.
                        if (mScrollAnimation == null) {
                            createScrollAnimation();
                            startScrollAnimation(mIsExpanded);
                        } else {
                            // Keeps the scroll distance equal to the target's current height, e.g.
                            // 120 px after growing from 80 px.
                            mScrollAnimation.setMaxScrollLength(mExpandTarget.getHeight());
                        }
                    }
                }
            };
            mExpandTarget.addOnLayoutChangeListener(mLayoutChangeListener);
        } else {
            mLayoutChangeListener = null;
        }
    }

    /**
     * Releases the registered listeners.
     */
    public void destroy() {
        // The listener only exists in SCROLL mode.
        if (mLayoutChangeListener != null) {
            mExpandTarget.removeOnLayoutChangeListener(mLayoutChangeListener);
        }
        mExpandButtonSelector.setOnClickListener(null);
    }

    /**
     * Enable or disable.
     *
     * @param enabled the flag indicating enable or disable.
     */
    public void setEnable(boolean enabled) {
        // Repeated calls with the same value do nothing.
        if (enabled != mIsEnable) {
            if (enabled) {
                mExpandButton.setVisibility(View.VISIBLE);
                mExpandButtonSelector.setVisibility(View.VISIBLE);
            } else {
                mExpandButton.setVisibility(View.GONE);
                mExpandButtonSelector.setVisibility(View.GONE);
                // Disabling always collapses the panel, reported as not by the user. The private
                // expand does not check mIsEnable, so the order here is free.
                expand(false, false);
            }
            mIsEnable = enabled;
        }
    }

    /**
     * Expands the panel.
     *
     * @param isExpand the flag indicating open or close. When true, opens expand panel,
     * when false,close expand panel.
     */
    public void expand(boolean isExpand) {
        // Programmatic changes always report byUser as false.
        expand(isExpand, false);
    }

    private void setExpandButtonIcon(boolean isExpanding) {
        if(isExpanding) {
            // opened view, set expanded button icon
            if (mExpandedResourceIconId > 0) {
                mExpandButton.setImageResource(mExpandedResourceIconId);
                if(mExpandedContentDescriptionId != (-1)) {
                    mExpandButton.setContentDescription(
                            mContext.getString(mExpandedContentDescriptionId));
                }
            } else {
                mExpandButton.setImageDrawable(null);
                mExpandButton.setContentDescription("");
            }
        } else {
            // closed view, set closed button icon
            if (mClosedResourceIconId > 0) {
                mExpandButton.setImageResource(mClosedResourceIconId);
                if (mClosedContentDescriptionId != (-1)) {
                    mExpandButton.setContentDescription(
                            mContext.getString(mClosedContentDescriptionId));
                }
            } else {
                mExpandButton.setImageDrawable(null);
                mExpandButton.setContentDescription("");
            }
        }
    }

    private void setExpandViewVisibility(boolean visible) {
        if(visible) {
            mExpandTarget.setVisibility(View.VISIBLE);
            setExpandButtonIcon(true);
        } else {
            // SCROLL mode uses INVISIBLE rather than GONE, so the target keeps its height. A GONE
            // view takes no space, and a height of 0 would leave the scroll length at 0.
            mExpandTarget.setVisibility(isExpandTypeScroll() ? View.INVISIBLE : View.GONE);
            setExpandButtonIcon(false);
        }
    }

    private void createScrollAnimation() {
        // A height of 0 means the target is not laid out yet. No animation exists until this
        // passes.
        if (isExpandTypeScroll() && mExpandTarget.getHeight() != 0) {
            createFadeAnimation();
            final int scrollTargetHeight = mExpandTarget.getHeight();
            mScrollAnimation = new ScrollAnimation(mScrollTarget, scrollTargetHeight,
                    mIsExpanded, mAnimationListener);
            mScrollAnimation.setDuration(SCROLL_ANIMATION_DURATION_MSEC);
            mScrollAnimation.setInterpolator(new DecelerateInterpolator());
            // Syncs target visibility and button icon to the stored state.
            setExpandViewVisibility(mIsExpanded);
        }
    }

    private void startScrollAnimation(boolean isExpanding) {
        // Before the animations exist, an expand in SCROLL mode changes only the state and the
        // callback. The layout listener later applies it to the views.
        if (mScrollAnimation != null && mFadeinAnimation != null && mFadeoutAnimation != null) {
            if (isExpanding) {
                // The target must be visible before fading in. Fade-out hides it in the animation
                // listener instead.
                mExpandTarget.setVisibility(View.VISIBLE);
                mExpandTarget.startAnimation(mFadeinAnimation);
            } else {
                mExpandTarget.startAnimation(mFadeoutAnimation);
            }
            // The button icon is switched when the scroll ends, via mAnimationListener.
            mScrollAnimation.startAnimation(isExpanding);
        }
    }

    private boolean isExpandTypeScroll() {
        return mExpandType.equals(ExpandType.SCROLL);
    }

    private void expand(boolean isExpanding, boolean isByUser) {
        // A call that matches the current state neither animates nor calls back.
        if (isExpanding != mIsExpanded) {
            if (isExpandTypeScroll()) {
                startScrollAnimation(isExpanding);
            } else {
                setExpandViewVisibility(isExpanding);
            }
            if (mOnExpandListener != null) {
                mOnExpandListener.onExpand(isExpanding, isByUser);
            }
            // The state is stored after the listener runs.
            mIsExpanded = isExpanding;
        }
    }

    private void createFadeAnimation() {
        // should not to re-create this animation.
        if(mFadeinAnimation == null || mFadeoutAnimation == null) {
            // create fade-in animation
            mFadeinAnimation = new AlphaAnimation(0.0f, 1.0f);
            mFadeinAnimation.setStartOffset(FADE_IN_ANIMATION_START_OFFSET);
            mFadeinAnimation.setDuration(FADE_ANIMATION_DURATION_MSEC);

            // create fade-out animation
            mFadeoutAnimation = new AlphaAnimation(1.0f, 0.0f);
            mFadeoutAnimation.setStartOffset(FADE_OUT_ANIMATION_START_OFFSET);
            mFadeoutAnimation.setDuration(FADE_ANIMATION_DURATION_MSEC);
            Animation.AnimationListener animationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // One listener serves both fades. Only the end of the fade-out hides the
                    // target.
                    if (animation.equals(mFadeoutAnimation)) {
                        mExpandTarget.setVisibility(View.INVISIBLE);
                    }
                }
            };

            // set animation listeners
            mFadeinAnimation.setAnimationListener(animationListener);
            mFadeoutAnimation.setAnimationListener(animationListener);
        }
    }

    /**
     * This always fires onExpand, even when the state is unchanged, and forces the controller
     * enabled.
     */
    private void setIsExpanded(boolean isExpand) {
        mExpandButton.setVisibility(View.VISIBLE);
        mExpandButtonSelector.setVisibility(View.VISIBLE);
        mIsEnable = true;
        setExpandViewVisibility(isExpand);
        if (isExpandTypeScroll() && !isExpand) {
            // Starting closed pushes the scroll target down by the target height. If the height is
            // still 0, Y stays at 0.
            mScrollTarget.setY(mExpandTarget.getHeight());
        }
        if (mOnExpandListener != null) {
            mOnExpandListener.onExpand(isExpand, false);
        }
        mIsExpanded = isExpand;
    }
}
