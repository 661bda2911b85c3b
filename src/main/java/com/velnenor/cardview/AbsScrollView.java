/*
 * Scrolls its content vertically by touch. onInterceptTouchEvent and onTouchEvent turn finger
 * motion into overScrollBy calls and feed a VelocityTracker. On release, the gesture ends in a
 * fling or a spring-back, run by the subclass's AbsScroller. computeScroll advances that scroller
 * each frame and calls onScrollFinished when it stops. Edge glows are pulled while dragging past
 * either end and painted in draw(). Subclasses must give the content bottom and height; they may
 * also pause scrolling, allow over-scroll, or hide the top glow.
 */
package com.velnenor.cardview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EdgeEffect;

/**
 * A vertically scrolling ViewGroup: drag, fling, over-scroll with edge glow. Where a scroll
 * lands is up to the AbsScroller the subclass creates.
 */
public abstract class AbsScrollView extends ViewGroup {
    /**
     * Marks that no pointer is being tracked; findPointerIndex returns -1 for this id, so move
     * handling returns early.
     */
    private static final int INVALID_POINTER = -1;

    /**
     * Only read through getScroller(), which creates it on first use.
     */
    private AbsScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final EdgeEffect mEdgeGlowTop;
    private final EdgeEffect mEdgeGlowBottom;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private int mLastMotionY;
    private int mActivePointerId = INVALID_POINTER;
    private boolean mIsBeingDragged;
    /**
     * Set while pauseScroll held during the current gesture. It turns the release into a
     * spring-back instead of a fling.
     */
    private boolean mPaused;

    public AbsScrollView(Context context) {
        this(context, null);
    }

    public AbsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mEdgeGlowTop = new EdgeEffect(context);
        mEdgeGlowBottom = new EdgeEffect(context);
        // A ViewGroup skips drawing by default, and the edge glows would then never show.
        setWillNotDraw(false);
    }

    protected abstract AbsScroller createScroller(Context context);

    protected abstract int getContentBottom();

    protected abstract int getContentHeight();

    /** Called when a scroll comes to rest. */
    protected void onScrollFinished(int l, int t) {
    }

    /** True while the touch must not move the scroll position. */
    protected boolean pauseScroll(MotionEvent ev) {
        return false;
    }

    /** How far a drag by deltaY may pull past the ends. */
    protected int getOverScrollDistance(int deltaY) {
        return 0;
    }

    protected boolean drawEdgeGlowTop() {
        return true;
    }

    private AbsScroller getScroller() {
        if (mScroller == null) {
            // Created here rather than in the constructor, where a subclass's createScroller would
            // run before that subclass's fields are set.
            mScroller = createScroller(getContext());
        }
        return mScroller;
    }

    private int getScrollRange() {
        if (getContentHeight() <= 0) {
            return 0;
        }
        // The distance between the content bottom and the inner bottom edge. For example, a
        // content bottom of 1500 with height 800 and bottom padding 20 gives 1500 − 780 = 720.
        // Content that fits gives 0.
        return Math.max(0, getContentBottom() - (getHeight() - getPaddingBottom()));
    }

    public void smoothScrollTo(int x, int y) {
        int scrollY = getScrollY();
        // Only y is used; x is ignored. The scroller receives the current position and the
        // distance to travel.
        getScroller().startScroll(scrollY, y - scrollY);
        postInvalidateOnAnimation();
    }

    private void fling(int velocityY) {
        // Bounds the fling to 0..getScrollRange(), passing the over-scroll distance the subclass
        // allows for a zero delta.
        getScroller().fling(getScrollY(), velocityY, 0, getScrollRange(), getOverScrollDistance(0));
        postInvalidateOnAnimation();
    }

    private void springBack() {
        if (getScroller().springBack(getScrollY(), 0, getScrollRange())) {
            postInvalidateOnAnimation();
        } else {
            // When the scroller starts no spring-back, nothing will animate, so the scroll is
            // reported finished right away.
            onScrollFinished(getScrollX(), getScrollY());
        }
    }

    @Override
    public void computeScroll() {
        AbsScroller scroller = getScroller();
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // scrollTo is skipped when y has not changed.
            if (y != getScrollY()) {
                scrollTo(getScrollX(), y);
            }
            if (scroller.isFinished()) {
                onScrollFinished(getScrollX(), getScrollY());
            } else {
                // Posting another frame keeps computeScroll running until the scroller finishes.
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // overScrollBy hands its clamped position here; applying it is what actually moves the
        // content during a drag.
        scrollTo(scrollX, scrollY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Once a drag has begun, every further move is taken without re-checking the slop.
        if (action == MotionEvent.ACTION_MOVE && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = (int) ev.getY();
                mActivePointerId = ev.getPointerId(0);
                initVelocityTracker();
                mVelocityTracker.addMovement(ev);
                // A touch landing while the scroller is still moving is taken at once, so the
                // content can be caught mid-fling.
                mIsBeingDragged = !getScroller().isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                int index = ev.findPointerIndex(mActivePointerId);
                if (index == -1) {
                    break;
                }
                int y = (int) ev.getY(index);
                // Motion within the touch slop stays with the children; past it, this view claims
                // the gesture and stops the parent from intercepting.
                if (Math.abs(y - mLastMotionY) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastMotionY = y;
                    initVelocityTracker();
                    mVelocityTracker.addMovement(ev);
                    disallowParentIntercept();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                recycleVelocityTracker();
                if (!getScroller().isFinished()) {
                    postInvalidateOnAnimation();
                }
                break;
            default:
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        initVelocityTracker();
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                AbsScroller scroller = getScroller();
                // This is an assignment: the drag starts only when a scroll is still running, and
                // that scroll is stopped where it is.
                if (mIsBeingDragged = !scroller.isFinished()) {
                    disallowParentIntercept();
                    scroller.abortAnimation();
                }
                mPaused = false;
                mLastMotionY = (int) ev.getY();
                mActivePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(ev);
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    // Velocity is in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityY = (int) mVelocityTracker.getYVelocity(mActivePointerId);
                    if (!mPaused && Math.abs(velocityY) > mMinimumVelocity) {
                        // Negated because a finger moving up, with negative velocity, must raise
                        // scrollY. A velocity of −3000 becomes fling(3000).
                        fling(-velocityY);
                    } else {
                        springBack();
                    }
                } else if (mPaused) {
                    springBack();
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged || mPaused) {
                    springBack();
                }
                endDrag();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                int index = ev.getActionIndex();
                mLastMotionY = (int) ev.getY(index);
                // The newest finger takes over the drag from where it touches down.
                mActivePointerId = ev.getPointerId(index);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                int activeIndex = ev.findPointerIndex(mActivePointerId);
                if (activeIndex != -1) {
                    // After a hand-off, the last Y is re-read from the pointer now active, so the
                    // next move does not jump.
                    mLastMotionY = (int) ev.getY(activeIndex);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void onTouchMove(MotionEvent ev) {
        int index = ev.findPointerIndex(mActivePointerId);
        if (index == -1) {
            return;
        }
        int y = (int) ev.getY(index);
        // Positive when the finger moves up, which scrolls the content down.
        int deltaY = mLastMotionY - y;
        if (pauseScroll(ev)) {
            mPaused = true;
            // While paused, the last Y keeps moving with the finger, so scrolling picks up later
            // without jumping.
            mLastMotionY = y;
            return;
        }
        if (!mIsBeingDragged && Math.abs(deltaY) > mTouchSlop) {
            disallowParentIntercept();
            mIsBeingDragged = true;
            // The slop is taken off the first delta so the content does not jump by it. With a
            // slop of 16, a delta of 40 moves the content 24.
            deltaY += deltaY > 0 ? -mTouchSlop : mTouchSlop;
        }
        if (!mIsBeingDragged) {
            return;
        }
        mLastMotionY = y;
        int oldY = getScrollY();
        int range = getScrollRange();
        // overScrollBy returns true when the position was clamped. Clearing the tracker then stops
        // a fling built from motion before the limit.
        if (overScrollBy(0, deltaY, 0, oldY, 0, range, 0, getOverScrollDistance(deltaY), true)) {
            mVelocityTracker.clear();
        }
        int pulledToY = oldY + deltaY;
        // The pull is a fraction of the view's height, and the touch x is a fraction of its width.
        // Math.max(1, …) avoids dividing by zero before layout.
        float pull = (float) deltaY / Math.max(1, getHeight());
        float displacement = ev.getX(index) / Math.max(1, getWidth());
        if (pulledToY < 0 && drawEdgeGlowTop()) {
            mEdgeGlowTop.onPull(pull, displacement);
            mEdgeGlowBottom.onRelease();
        } else if (pulledToY > range) {
            // The bottom glow is drawn rotated by 180 degrees, so its horizontal position is
            // mirrored.
            mEdgeGlowBottom.onPull(pull, 1f - displacement);
            mEdgeGlowTop.onRelease();
        }
        if (!mEdgeGlowTop.isFinished() || !mEdgeGlowBottom.isFinished()) {
            postInvalidateOnAnimation();
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == mActivePointerId) {
            // Hands the drag to the other of the first two pointers, index 0 or 1, when the
            // tracked one lifts.
            int newIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionY = (int) ev.getY(newIndex);
            mActivePointerId = ev.getPointerId(newIndex);
            if (mVelocityTracker != null) {
                // Velocity gathered from the lifted finger would skew a fling by the new one, so
                // it is discarded.
                mVelocityTracker.clear();
            }
        }
    }

    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void endDrag() {
        mIsBeingDragged = false;
        mPaused = false;
        mActivePointerId = INVALID_POINTER;
        recycleVelocityTracker();
        // Releasing the glows lets them fade out once the gesture ends.
        mEdgeGlowTop.onRelease();
        mEdgeGlowBottom.onRelease();
    }

    private void initVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            // The tracker goes back to the system pool, and the next gesture obtains a new one.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int scrollY = getScrollY();
        int width = getWidth();
        int height = getHeight();
        boolean more = false;
        if (!mEdgeGlowTop.isFinished()) {
            int restore = canvas.save();
            // Places the top glow at y = min(0, scrollY): the content top, or the visible top
            // while over-scrolled above it.
            canvas.translate(0, Math.min(0, scrollY));
            mEdgeGlowTop.setSize(width, height);
            more = mEdgeGlowTop.draw(canvas);
            canvas.restoreToCount(restore);
        }
        if (!mEdgeGlowBottom.isFinished()) {
            int restore = canvas.save();
            // Together with the rotation, this puts the glow upside down along the visible bottom,
            // or below the content's end when scrolled past it.
            canvas.translate(-width, Math.max(getScrollRange(), scrollY) + height);
            canvas.rotate(180, width, 0);
            mEdgeGlowBottom.setSize(width, height);
            more |= mEdgeGlowBottom.draw(canvas);
            canvas.restoreToCount(restore);
        }
        if (more) {
            // Redraws continue while either glow is still animating.
            postInvalidateOnAnimation();
        }
    }
}
