package com.sonyericsson.video.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.WindowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to manage mini player <--> full player drag animation.
 */
public class PlayerFragmentContainerViewGroup extends FrameLayout {

    private final PlayerViewGroupAnimationController mAnimationController =
            new PlayerViewGroupAnimationController();
    private final List<IAnimationListener> mAnimationListeners = new ArrayList<>();
    private final RemoveViewController mRemoveViewController;

    /**
     * A drag starts a mode change only if its direction is within this many degrees of vertical.
     * Multiples 3 and 4 of it bound the upward band, 135 to 180 degrees.
     */
    private static final int VIEW_ANIM_START_DEGREE = 45;
    private static final float VIEW_ANIM_MAX_LENGTH_RATIO = 0.3f;
    private static final float VIEW_ANIM_DIRECTION_THRESHOLD = 0.25f;
    /**
     * Minimum fling speed in pixels per second, as reported by GestureDetector.
     */
    private static final float VIEW_ANIM_FLING_VELOCITY_Y = 200.0f;

    /**
     * Left edge at the last ACTION_DOWN, the base for horizontal sliding.
     */
    private float mDownLeftPos = -1;
    /**
     * -1 means no fling duration is pending.
     */
    private int mFlingAnimDuration = -1;

    private int mDragDownAreaChildId = -1;

    /**
     * Display mode of the player.
     */
    enum ViewMode {
        FULLSCREEN, MINIPLAYER
    }

    private float mViewAnimProgress;
    private ViewSizeAnimationController mViewSizeAnimationController;
    private PointF mAnimStartPos;
    private PointF mAnimLastPos;
    private int mViewAnimMaxLength;
    private boolean mDraggingToFull;
    private boolean mInterceptTouch;
    private boolean mIgnoreMulti;
    private boolean mCanPlayerModeChange;
    private boolean mDragging;
    private boolean mFlinged;
    private boolean mIgnoreTouch;
    private boolean mIsTouching;
    private boolean mIsDragDisable;
    private ViewMode mMode = ViewMode.FULLSCREEN;
    private IRemovePlayerListener mRemovePlayerListener;
    private ITriggerModeListener mTriggerModeListener;

    /**
     * Gesture listener to be notified on drag actions.
     */
    private final GestureDetector.SimpleOnGestureListener mGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Each gesture starts with no mode change target and zero progress.
            initModeChangeParams();
            mDownLeftPos = getLeft();
            mDragging = false;
            mFlinged = false;
            mIsTouching = true;
            // The remove view is shown on every touch in mini mode. handleUp slides it back out
            // unless a removal past the edge is starting.
            if (ViewMode.MINIPLAYER == mMode) {
                mRemoveViewController.slideIn();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mIsTouching) {
                final float downPx = e1.getRawX();
                final float downPy = e1.getRawY();
                final float newPx = e2.getRawX();
                final float newPy = e2.getRawY();
                if (!mDragging) {
                    if (isViewAnimStartDegree(e1, e2)
                            && isViewAnimStartPoint(downPy)) {
                        // Upward from mini starts going full. Downward starts going mini only when
                        // it begins inside the drag-down child, and that is also what makes the
                        // container take over the touch stream.
                        if (downPy > newPy && ViewMode.MINIPLAYER == mMode) {
                            mRemoveViewController.slideOut();
                            setFullPlayerTarget(newPy);
                        } else if (downPy < newPy && isInDragDownArea(downPx, downPy)) {
                            mInterceptTouch = true;
                            setChoimePlayerTarget(newPy);
                        }
                    }
                    // The first scroll event only records the start point, taken from this event
                    // and not the down point; movement happens from the next event on. mDragging
                    // is set even when no mode change began, so horizontal moves go to
                    // slideToRemove.
                    mAnimStartPos = new PointF(newPx, newPy);
                    mAnimLastPos = new PointF(newPx, newPy);
                    mDragging = true;
                } else if (mAnimStartPos != null) {
                    updateAnimation(mAnimStartPos, newPx, newPy, mAnimLastPos);
                    mAnimLastPos.set(newPx, newPy);
                }
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mIsTouching = false;
            mAnimStartPos = null;
            mAnimLastPos = null;
            boolean ret;
            // A tap on the mini player is reported as a click.
            if (ViewMode.MINIPLAYER == mMode) {
                performClick();
                ret = true;
            } else {
                ret = super.onSingleTapUp(e);
            }
            return ret;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean ret = true;
            if (mIsTouching) {
                final float y1 = e1.getRawY();
                final float y2 = e2.getRawY();
                if ((Math.abs(velocityY) >= VIEW_ANIM_FLING_VELOCITY_Y)
                        && ((mDraggingToFull && y1 > y2) || (!mDraggingToFull && y1 < y2))) {
                    mFlinged = true;
                    // Remaining distance divided by speed (pixels per second), in milliseconds.
                    // For example, length 600, progress 0.5 and velocity 1500 give 300 / 1500 *
                    // 1000 = 200 ms. goToMiniPlayer or goToFullPlayer uses it once and then resets
                    // it to -1.
                    mFlingAnimDuration = (int)(mViewAnimMaxLength * (1.0f - mViewAnimProgress)
                            / Math.abs(velocityY) * 1000.f);
                }
                ret = false;
            }
            return ret;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }
    };

    /**
     * Field initializers run after super(), so getContext() is already valid here.
     */
    private GestureDetector mGesture = new GestureDetector(getContext(), mGestureListener);

    private final int mChoimeWidth;
    private final int mChoimeHeight;
    private final int mChoimePaddingEnd;
    private final int mChoimePaddingBottom;

    /**
     * Default constructor.
     *
     * @param context the context.
     */
    public PlayerFragmentContainerViewGroup(Context context) {
        super(context);
        // Long press is off so a finger held still before moving still produces onScroll.
        mGesture.setIsLongpressEnabled(false);
        mRemoveViewController = new RemoveViewController(context);
        final Resources res = context.getResources();
        mChoimeWidth = MiniPlayerResourceManager.getMiniPlayerWidth(context);
        mChoimeHeight = MiniPlayerResourceManager.getMiniPlayerHeight(context);
        mChoimePaddingEnd = res.getDimensionPixelSize(R.dimen.mini_player_padding_end);
        mChoimePaddingBottom = res.getDimensionPixelSize(R.dimen.mini_player_padding_bottom);
    }

    /**
     * Constructor called when inflating XML views.
     *
     * @param context the context.
     * @param attrs   the XML attributes.
     */
    public PlayerFragmentContainerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture.setIsLongpressEnabled(false);
        mRemoveViewController = new RemoveViewController(context);
        final Resources res = context.getResources();
        mChoimeWidth = MiniPlayerResourceManager.getMiniPlayerWidth(context);
        mChoimeHeight = MiniPlayerResourceManager.getMiniPlayerHeight(context);
        mChoimePaddingEnd = res.getDimensionPixelSize(R.dimen.mini_player_padding_end);
        mChoimePaddingBottom = res.getDimensionPixelSize(R.dimen.mini_player_padding_bottom);
    }

    /**
     * Constructor called when inflating XML views with style.
     *
     * @param context      the context.
     * @param attrs        the XML attributes.
     * @param defStyleAttr the default style attribute.
     */
    public PlayerFragmentContainerViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGesture.setIsLongpressEnabled(false);
        mRemoveViewController = new RemoveViewController(context);
        final Resources res = context.getResources();
        mChoimeWidth = MiniPlayerResourceManager.getMiniPlayerWidth(context);
        mChoimeHeight = MiniPlayerResourceManager.getMiniPlayerHeight(context);
        mChoimePaddingEnd = res.getDimensionPixelSize(R.dimen.mini_player_padding_end);
        mChoimePaddingBottom = res.getDimensionPixelSize(R.dimen.mini_player_padding_bottom);
    }

    /**
     * Adds an animation listener by which switching animation between
     * fullscreen mode and mini player mode can be observed.
     *
     * @param l The listener
     */
    public void addAnimationListener(IAnimationListener l) {
        if (l != null) {
            // The local list holds each listener once and drives the drag progress and start
            // callbacks.
            if (!mAnimationListeners.contains(l)) {
                mAnimationListeners.add(l);
            }
            mAnimationController.addListener(l);
        }
    }

    /**
     * Removes an animation listener.
     *
     * @param l The listener
     */
    public void removeAnimationListener(IAnimationListener l) {
        if (l != null) {
            mAnimationListeners.remove(l);
            mAnimationController.removeListener(l);
        }
    }

    /**
     * Adds a listener for trigger mode. Will be called when drag is complete.
     *
     * @param l The listener
     */
    public void setTriggerModeListener(ITriggerModeListener l) {
        mTriggerModeListener = l;
    }

    /**
     * Defines if this view can change player mode when a "drag" gesture is
     * made.
     *
     * @param isEnable true if it can change mode, false otherwise.
     */
    public void setCanPlayerModeChange(boolean isEnable) {
        mCanPlayerModeChange = isEnable;
    }

    /**
     * Set the child id which when dragged, implies that user wants drag action
     * to go from fullscreen to mini player.
     *
     * @param id the id of the child.
     */
    public void setDragDownAreaChildId(int id) {
        mDragDownAreaChildId = id;
    }

    /**
     * Sets the listener which will be notified when a player has been removed.
     *
     * @param l the listener.
     */
    public void setRemovePlayerListener(IRemovePlayerListener l) {
        mRemovePlayerListener = l;
    }

    /**
     * Sets the view to be used as the target to remove the mini player.
     *
     * @param removeView The remove view.
     */
    public void setRemoveView(RemoveView removeView) {
        mRemoveViewController.setRemoveView(removeView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean touched = false;
        if (!mCanPlayerModeChange || mIsDragDisable
                || mIgnoreMulti) {
            // After a multi-touch gesture, interception stays off until the next ACTION_DOWN. The
            // detector is then rebuilt so it holds no state from the abandoned gesture.
            if (mIgnoreMulti && ev.getAction() == MotionEvent.ACTION_DOWN) {
                mIgnoreMulti = false;
                mGesture = new GestureDetector(getContext(), mGestureListener);
                mGesture.setIsLongpressEnabled(false);
            } else {
                return touched;
            }
        }
        if (ev.getPointerCount() > 1) {
            mIgnoreMulti = true;
        } else {
            mIgnoreTouch = false;
            // While any animation runs, every event is intercepted and then discarded in
            // onTouchEvent.
            if (isAnimating()) {
                mIgnoreTouch = true;
                touched = true;
            } else if (ViewMode.MINIPLAYER == mMode) {
                mInterceptTouch = true;
                touched = mInterceptTouch;
            } else {
                // In fullscreen, children keep touches until onScroll sets mInterceptTouch.
                mGesture.onTouchEvent(ev);
                touched = mInterceptTouch;
            }
        }
        return touched;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are dropped while animating, and extra pointers are dropped mid-drag. Returning
        // true always keeps the rest of the gesture coming here.
        if (!mIgnoreTouch && !(mDragging && event.getPointerCount() > 1)) {
            mGesture.onTouchEvent(event);
            handleUp(event);
        }
        return true;
    }

    /**
     * Cancels any animation in progress. Target will be whatever specified
     * by targetMini, which might be mini player or fullscreen mode.
     *
     * @param targetMini Indicates whether should go to mini player or fullscreen mode.
     */
    public void cancelDragAnimation(boolean targetMini) {
        // A non-null controller means a mode change drag is in progress. The mode is set to the
        // requested target and the drag state cleared.
        if (mViewSizeAnimationController != null) {
            if (mTriggerModeListener != null) {
                mTriggerModeListener.onTriggerModeChange(targetMini);
            }
            mMode = targetMini ? ViewMode.MINIPLAYER : ViewMode.FULLSCREEN;
            initModeChangeParams();
            mInterceptTouch = false;
            mFlinged = false;
        } else if (mMode == ViewMode.MINIPLAYER && targetMini && mDragging) {
            resetPlayerPosition(true);
            mRemoveViewController.slideOut();
            mDragging = false;
        }
    }

    /**
     * Goes to mini player.
     *
     * @param noAnime     true if should be immediate without animation, false otherwise.
     * @param forceChange true if should change even while an animation is running.
     * @return true if was in full player mode, false otherwise.
     */
    public boolean goToMiniPlayer(boolean noAnime, boolean forceChange) {
        boolean ret = false;
        if (forceChange || !isAnimating()) {
            Rect target = calcMiniTarget(getContext());
            mAnimationController.goToMiniPlayer(this, noAnime, target, mFlingAnimDuration);
            // True only when the mode actually changes; the animation is requested either way.
            ret = ViewMode.MINIPLAYER != (mMode);
            mMode = ViewMode.MINIPLAYER;
            mFlingAnimDuration = -1;
        }
        return ret;
    }

    /**
     * Goes to full player.
     *
     * @param noAnime     true if should be immediate without animation, false otherwise.
     * @param forceChange true if should change even while an animation is running.
     * @return true if was in mini player mode, false otherwise.
     */
    public boolean goToFullPlayer(boolean noAnime, boolean forceChange) {
        boolean ret = false;
        if (forceChange || !isAnimating()) {
            Rect target = calcFullTarget();
            mAnimationController.goToFullPlayer(this, noAnime, target, mFlingAnimDuration);
            ret = ViewMode.FULLSCREEN != (mMode);
            mMode = ViewMode.FULLSCREEN;
            mFlingAnimDuration = -1;
        }
        return ret;
    }

    /**
     * Refreshes the current layout.
     *
     * @param onlyInModeChange refresh only when mode change animation is in progress
     * @param updateLayout     true if layout should be completely relayouted.
     */
    public void refresh(boolean onlyInModeChange, boolean updateLayout) {
        // With onlyInModeChange, nothing happens unless a mode change drag is active.
        if (!onlyInModeChange || mViewSizeAnimationController != null) {
            if (!updateLayout) {
                PlayerViewGroupAnimationController.refreshLayout(this);
            } else {
                // Drag state is cleared before the layout is re-applied at once for the current
                // mode.
                mIsTouching = false;
                initModeChangeParams();
                mInterceptTouch = false;
                if (ViewMode.MINIPLAYER == (mMode)) {
                    goToMiniPlayer(true, true);
                    mRemoveViewController.slideOut();
                } else {
                    goToFullPlayer(true, true);
                }
            }
        }
    }

    /**
     * Resets the layout so it can render properly.
     */
    public void resetLayout() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(lp);
        }
        mMode = ViewMode.FULLSCREEN;
        mFlingAnimDuration = -1;
    }

    /**
     * Defines if dragging should be disabled.
     * Do not confuse with mCanPlayerModeChange.
     *
     * @param isDisable true if should disable drag actions.
     */
    public void setDragDisable(boolean isDisable) {
        mIsDragDisable = isDisable;
    }

    /**
     * Defines if this class is indeed a mini player.
     *
     * @return true if is mini player, false otherwise.
     */
    public boolean isMiniPlayer() {
        return mMode == ViewMode.MINIPLAYER;
    }

    /**
     * Defines if the current position where user put their finger at is in the
     * drag down area. There will be only one of such area, as defined by set
     * method.
     *
     * @param downPx the X position of where user touched.
     * @param downPy the Y position of where user touched.
     * @return true if is in drag down area, false otherwise.
     */
    private boolean isInDragDownArea(float downPx, float downPy) {
        boolean ret = false;
        // -1, the initial value, means no drag-down area, so downward drags never start a mode
        // change.
        if (mDragDownAreaChildId >= 0) {
            View child = findViewById(mDragDownAreaChildId);
            if (child != null) {
                // Size is taken from the child itself before the loop replaces child with its
                // ancestors.
                int sizeX = child.getWidth();
                int sizeY = child.getHeight();
                float offsetX = 0;
                float offsetY = 0;
                ViewParent parent = child.getParent();
                // Adds the position of each view in the chain up to the one directly inside this
                // view, giving an offset relative to this view. If the chain never reaches this
                // view, the topmost ancestor's position is left out.
                while (parent != null && parent instanceof View && parent != this) {
                    offsetX += child.getX();
                    offsetY += child.getY();
                    child = (View)parent;
                    parent = child.getParent();
                }
                if (parent == this) {
                    offsetX += child.getX();
                    offsetY += child.getY();
                }
                if (downPx >= offsetX && downPx <= (sizeX + offsetX)
                        && downPy >= offsetY && downPy <= (sizeY + offsetY)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Handles ACTION_UP event. If was in drag and the amount of distance moved
     * did not exceed the minimum threshold, will return to the initial position.
     * Othewise, will go to the target position (switch between full <-> mini).
     *
     * @param event the event.
     */
    private void handleUp(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mIsTouching = false;
            boolean stopSlide = false;
            if (mViewSizeAnimationController != null) {
                // Is in drag mode
                if (mViewAnimProgress >= VIEW_ANIM_DIRECTION_THRESHOLD || mFlinged) {
                    if (mTriggerModeListener != null) {
                        mTriggerModeListener.onTriggerModeChange(!mDraggingToFull);
                    }
                    mMode = mDraggingToFull ? ViewMode.FULLSCREEN : ViewMode.MINIPLAYER;
                } else {
                    if (mTriggerModeListener != null) {
                        mTriggerModeListener.onTriggerModeChange(mDraggingToFull);
                    }
                    mMode = mDraggingToFull ? ViewMode.MINIPLAYER : ViewMode.FULLSCREEN;
                }
            } else if (ViewMode.MINIPLAYER == mMode) {
                Rect playerRect = new Rect();
                getHitRect(playerRect);
                // Dropped onto the remove view, the removal is centred on it.
                if (mRemoveViewController.intersect(playerRect)) {
                    PointF centerPos = mRemoveViewController.getRemoveViewCenterPosition();
                    startRemoveAnimation(centerPos);
                } else if (canRemoveMiniPlayer()) {
                    Point displaySize = WindowUtils.getDisplaySize(getContext());
                    PointF centerPos = mRemoveViewController.getRemoveViewCenterPosition();
                    // Past the right edge, the removal is centred off-screen, half a player height
                    // above the display bottom. stopSlide keeps the remove view from sliding out
                    // under it.
                    float centerPx = displaySize.x + centerPos.x;
                    float centerPy = displaySize.y - (playerRect.height() / 2);
                    PointF removeCenterPos = new PointF(centerPx, centerPy);
                    startRemoveAnimation(removeCenterPos);
                    stopSlide = true;
                } else if (mDragging) {
                    resetPlayerPosition(false);
                }
            }
            if (!stopSlide) {
                mRemoveViewController.slideOut();
            }
            initModeChangeParams();
            mInterceptTouch = false;
            mFlinged = false;
            mDragging = false;
        }
    }

    /**
     * Starts the remove animation. Also hides the remove view.
     *
     * @param removeCenterPos The position to be used as center of remove animation.
     */
    private void startRemoveAnimation(PointF removeCenterPos) {
        mAnimationController.startRemoveAnimation(this, removeCenterPos, mRemovePlayerListener);
        mRemoveViewController.startRemoveAnimation();
    }

    /**
     * Initializes the parameters which will be used in mode change animation.
     */
    private void initModeChangeParams() {
        mViewAnimProgress = 0;
        mViewSizeAnimationController = null;
    }

    /**
     * Sets mini -> full player animation target. Start target position is
     * defined by startPy. End is the end of parent view.
     *
     * @param startPy the starting Y position of the player view.
     */
    private void setFullPlayerTarget(float startPy) {
        Rect target = calcFullTarget();
        // Distance from the start point to the vertical middle of the full target, floored at 30%
        // of its height. For example, height 1000 and startPy 800 give -300, which is raised to
        // 300.
        mViewAnimMaxLength = (int)((target.height() / 2.f) - startPy);
        if (mViewAnimMaxLength < (int)(target.height() * VIEW_ANIM_MAX_LENGTH_RATIO)) {
            mViewAnimMaxLength = (int)(target.height() * VIEW_ANIM_MAX_LENGTH_RATIO);
        }
        mViewSizeAnimationController = new ViewSizeAnimationController(this);
        mViewSizeAnimationController.setTarget(target.left, target.top, target.width(),
                target.height(), false);
        mDraggingToFull = true;

        notifyAnimationStart(false, target);
    }

    /**
     * Sets full -> mini player animation target. Start target position is
     * defined by startPy. End is always constant and bound by mChoimeWidth
     * and mChoimeHeight.
     *
     * @param startPy the starting Y position of the player view.
     */
    private void setChoimePlayerTarget(float startPy) {
        Rect target = calcMiniTarget(getContext());
        // Distance from the start point to the centre of the mini target, floored at 30% of
        // target.bottom. For example, on a 1920 px display with mini height 300 and bottom padding
        // 40, top is 1580 and the centre 1730. So startPy 200 gives 1530.
        mViewAnimMaxLength = (int)((target.top + target.height() / 2) - startPy);
        if (mViewAnimMaxLength < (int)(target.bottom * VIEW_ANIM_MAX_LENGTH_RATIO)) {
            mViewAnimMaxLength = (int)(target.bottom * VIEW_ANIM_MAX_LENGTH_RATIO);
        }
        mViewSizeAnimationController = new ViewSizeAnimationController(this);
        mViewSizeAnimationController.setTarget(target.left, target.top, target.width(),
                target.height(), false);
        mDraggingToFull = false;

        notifyAnimationStart(true, target);
    }

    /**
     * Calculates the target position for mini player mode.
     *
     * @param context The context.
     * @return the target position. Only top, left, bottom and right will be calculated.
     */
    private Rect calcMiniTarget(Context context) {
        Point size = WindowUtils.getDisplaySize(context);
        // Anchored to the display's bottom-right corner, then moved inward by the end and bottom
        // padding. For example, width 1080, mini 400x300 and paddings 20/40 give (660, 1580, 1060,
        // 1880).
        Rect ret = new Rect(size.x - mChoimeWidth, size.y - mChoimeHeight,
                size.x, size.y);
        ret.offset(-mChoimePaddingEnd, -mChoimePaddingBottom);
        return ret;
    }

    /**
     * Calculates the target position for fullscreen mode.
     *
     * @return the target position. Only top, left, bottom and right will be calculated.
     */
    private Rect calcFullTarget() {
        final View parent = (View)(getParent());
        final int left = parent.getPaddingLeft();
        final int top = parent.getPaddingTop();
        // Measured size minus padding, so it reflects the last measure pass. The parent must be a
        // View.
        final int width = parent.getMeasuredWidth() - left - parent.getPaddingRight();
        final int height = parent.getMeasuredHeight() - top - parent.getPaddingBottom();
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * Updates player mode change animation progress.
     *
     * @param startPos Mode change animation start position.
     * @param newPx    New x position of player.
     * @param newPy    New y position of player.
     * @param lastPos  Last position of player.
     */
    private void updateAnimation(PointF startPos, float newPx, float newPy, PointF lastPos) {
        if (mViewSizeAnimationController != null) {
            updateModeChangeAnimation(startPos.y, newPy, lastPos.y);
        } else {
            float pXRemove = newPx;
            // In fullscreen x is pinned to the start, so diffX is 0 and the view does not slide
            // sideways.
            if (ViewMode.MINIPLAYER != mMode) {
                pXRemove = startPos.x;
            }
            slideToRemove(startPos.x, pXRemove);
        }
    }

    /**
     * Updates mode change animation progress.
     *
     * @param startPy Mode change animation start position.
     * @param newPy   New y position of player.
     * @param lastPos Last position of player.
     */
    private void updateModeChangeAnimation(float startPy, float newPy, float lastPos) {
        // Positive diffY means the finger moved down. Dragging to full needs it negative; dragging
        // to mini needs it positive.
        int diffY = (int)(newPy - startPy);
        // On the first move that crosses back over the start point, progress is forced to 0 rather
        // than dropped. The view then snaps back to its start size, and further backward moves are
        // ignored by the return below.
        if ((diffY > 0 && mDraggingToFull) || (diffY < 0 && !mDraggingToFull)) {
            int diffLast = (int)(lastPos - startPy);
            if ((diffLast < 0 && mDraggingToFull) || (diffLast > 0 && !mDraggingToFull)) {
                diffY = 0;
            }
        }
        // For full, this returns when diffY > 0; for mini, when diffY < 0. A diffY of 0 passes
        // through and yields progress 0.
        if ((diffY > 0 || !mDraggingToFull) && (diffY < 0 || mDraggingToFull)) {
            return;
        }
        // mViewAnimMaxLength is at least 30% of the target size, so the divisor is positive for
        // any target at least 4 px tall. For example, moving 150 px of a 600 px length gives 0.25,
        // exactly the commit threshold.
        float progress = (float)Math.abs(diffY) / mViewAnimMaxLength;
        if (progress > 1.0f) {
            progress = 1.0f;
        }

        // Pre and post callbacks bracket the size update for the same progress value.
        for (IAnimationListener listener : mAnimationListeners) {
            listener.onPrePlayerUpdate(!mDraggingToFull, progress);
        }
        if (mViewSizeAnimationController != null) {
            mViewSizeAnimationController.update(progress);
        }
        for (IAnimationListener listener : mAnimationListeners) {
            listener.onPostPlayerUpdate(!mDraggingToFull, progress);
        }

        mViewAnimProgress = progress;
    }

    /**
     * Slide view to remove/cancel removing.
     *
     * @param initialPosition The initial position of the view.
     * @param position The current position of the view.
     */
    private void slideToRemove(float initialPosition, float position) {
        final int diffX = (int)(position - initialPosition);
        // Horizontal offset is applied to the left position captured at ACTION_DOWN.
        final int left = (int)mDownLeftPos + diffX;
        final int right = left + getWidth();
        final boolean requestCalled = isLayoutRequested();
        // layout() clears a pending layout request, so it is re-marked to keep the next layout
        // pass from being skipped.
        layout(left, getTop(), right, getBottom());
        if (requestCalled) {
            forceLayout();
        }
        Rect playerRect = new Rect();
        getHitRect(playerRect);
        mRemoveViewController.inflateIfIntersect(playerRect);
    }

    /**
     * Notifies animation listeners that mode change animation has started.
     *
     * @param isGoingToMini defines if is going to mini player.
     * @param target        the target position.
     */
    private void notifyAnimationStart(boolean isGoingToMini, Rect target) {
        for (IAnimationListener listener : mAnimationListeners) {
            listener.onPlayerAnimationStart(isGoingToMini, target.width(), target.height());
        }
    }

    /**
     * Defines if the line composed by from e1 -> e2 forms an angle of at most
     * {@value #VIEW_ANIM_START_DEGREE} degrees with the y axis.
     *
     * @param e1 the initial point.
     * @param e2 the following point.
     * @return true if it starts at the defined value, false otherwise.
     */
    private boolean isViewAnimStartDegree(final MotionEvent e1, final MotionEvent e2) {
        float newPy = e2.getRawY();
        float newPx = e2.getRawX();
        float oldPy = e1.getRawY();
        float oldPx = e1.getRawX();
        double degree = Math.atan2((newPx - oldPx), (newPy - oldPy));
        degree = 180.0 * degree / Math.PI;
        degree = Math.abs(degree);
        // atan2(dx, dy) measures the angle from the downward y axis, and abs folds it into 0..180.
        // So 0..45 is a mostly downward drag and 135..180 a mostly upward one. For example, dx=10,
        // dy=-100 gives about 174 degrees and passes, while dx=100, dy=10 gives about 84 degrees
        // and fails.
        return (degree >= VIEW_ANIM_START_DEGREE * 3 && degree <= VIEW_ANIM_START_DEGREE * 4)
                || (degree >= 0.0 && degree <= VIEW_ANIM_START_DEGREE);
    }

    /**
     * Defines if the Y component of the event is below the status bar.
     *
     * @param downPy Y component of the initial point.
     * @return true if it is large enough, false otherwise.
     */
    private boolean isViewAnimStartPoint(float downPy) {
        // Drags that begin inside the status bar height never start a mode change.
        int top = WindowUtils.getStatusBarHeight(getContext());
        return downPy > top;
    }

    /**
     * Moves the mini player back to its default position.
     *
     * @param noAnime true if should reset without animation, false otherwise.
     */
    private void resetPlayerPosition(boolean noAnime) {
        Rect target = calcMiniTarget(getContext());
        mAnimationController.resetPositionMiniPlayer(this, noAnime, target);
    }

    /**
     * Detects whether mode change or remove animation is active.
     *
     * @return true if either kind of animation is active,
     * false otherwise
     */
    private boolean isAnimating() {
        return mViewSizeAnimationController != null || mAnimationController.isAnimating();
    }

    /**
     * Detects whether the mini player, while being dragged, has passed more
     * than the allowed distance so that the removing animation should take
     * place.
     * <p>If the view is not displayed as mini player, returns false.
     *
     * @return true if the view has been dragged too far to the right,
     * false otherwise
     */
    private boolean canRemoveMiniPlayer() {
        boolean ret = false;
        if (ViewMode.MINIPLAYER == (mMode)) {
            // Removable once the right edge passes the display edge by more than a third of the
            // view width. For example, a 300 px view on a 1080 px display needs right > 1180.
            int maxLimit = getMeasuredWidth() / 3;
            int dragLength = getRight();
            Point displaySize = WindowUtils.getDisplaySize(getContext());
            int overDisplaySize = dragLength - displaySize.x;
            if (maxLimit < overDisplaySize) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In mini mode key events are not dispatched to children.
        if (mMode == ViewMode.MINIPLAYER) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Animation listener, which is notified when the mode change animation is done.
     */
    public interface ITriggerModeListener {
        /**
         * On trigger animation for mode change done, this is called.
         *
         * @param isMiniPlayer true if is displaying mini player mode,
         *                     false otherwise.
         */
        void onTriggerModeChange(boolean isMiniPlayer);
    }

    /**
     * To convey animation listener.
     */
    public interface IAnimationListener extends PlayerViewGroupAnimationController.Listener {
    }

    /**
     * To convey the listener of mini player removal.
     */
    public interface IRemovePlayerListener {
        /**
         * Called when the controller want to remove the mini player.
         */
        void onRemove();
    }
}
