/*
 * Positions a horizontal list's items in fixed-width columns and moves them in response to drags,
 * flings, d-pad keys and selection calls, turning one scroll offset into the set of child views
 * shown. Every change to mScrollX is followed by a layout request. layout() then advances any
 * running Scroller animation, binds or recycles views through the ChildViewOperator for the
 * columns now in view, places and scales them, and reports the scroll. Touch gestures go through a
 * GestureDetector whose listener passes taps to HorizontalListViewTapController, and drags or
 * flings to SnapController when snapping is on. In loop mode positions are unbounded and are
 * wrapped to item indexes with floorMod.
 */
package com.sonyericsson.video.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays out a HorizontalListView's items in fixed-width columns from the left and scrolls them by
 * drag, fling, snap, keys and setSelection. The scroll offset works like View's scrollX: it
 * grows as the content moves left. The item at the center is the selected one and is scaled by
 * the focus image scale.
 */
class HorizontalListControllerNormal implements HorizontalListController {
    /**
     * Duration in milliseconds of an animated setSelection when the caller gives none.
     */
    private static final int DEFAULT_DURATION = 250;

    private final ChildViewOperator mOperator;
    private final int mColWidth;
    private final float mFocusImageScale;
    /** 1 when position 0 is at the left, -1 when it is at the right. */
    private final int mDirection;
    private final Scroller mScroller;
    private final SnapController mSnapController;
    private final HorizontalListViewTapController mTapController;
    private final GestureDetector mGestureDetector;
    /**
     * Views that have left the visible range, handed back to getView as convert views, last in
     * first out.
     */
    private final List<View> mRecycled = new ArrayList<View>();
    /**
     * Views now shown, keyed by unwrapped position; fillChildren replaces this map each time, and
     * in loop mode the keys can be negative or past the item count.
     */
    private Map<Integer, View> mActive = new HashMap<Integer, View>();
    /**
     * The item id each view was last bound to, so a view whose position still holds the same id is
     * kept without calling getView again.
     */
    private final Map<View, Long> mBoundIds = new HashMap<View, Long>();
    private OnScrollListener mListener;
    private boolean mLoop;
    private int mScrollX;
    private static final int NO_SELECTION = Integer.MIN_VALUE;

    /**
     * The position to center at the next layout that has a width; it starts at 0 so the first
     * layout shows item 0, and it becomes NO_SELECTION once applied.
     */
    private int mPendingSelection = 0;
    private int mFirstPosition;
    /**
     * With mFirstPosition 0 this describes an empty range, so the first layout that shows any item
     * rebuilds the children.
     */
    private int mLastPosition = -1;
    /**
     * The offset last reported to the listener; MIN_VALUE makes the next layout report.
     */
    private int mLastNotifiedOffset = Integer.MIN_VALUE;
    /**
     * True only while a Scroller fling runs; layout() clamps its positions, while animated
     * setSelection targets are clamped before they start.
     */
    private boolean mFlinging;

    /**
     * Posted from layout() while the Scroller is still running, so every frame lays out again
     * until the animation ends.
     */
    private final Runnable mRequestLayout = new Runnable() {
        @Override
        public void run() {
            mOperator.requestLayout();
        }
    };

    HorizontalListControllerNormal(Context context, ChildViewOperator operator, int colWidth,
            boolean snap, float focusImageScale) {
        this(context, operator, colWidth, snap, focusImageScale, false);
    }

    HorizontalListControllerNormal(Context context, ChildViewOperator operator, int colWidth,
            boolean snap, float focusImageScale, boolean isRtl) {
        mOperator = operator;
        // Kept at 1 or more so the floorDiv calls never divide by zero.
        mColWidth = Math.max(1, colWidth);
        mFocusImageScale = focusImageScale;
        mDirection = isRtl ? -1 : 1;
        mScroller = new Scroller(context);
        // Null when snapping is off; every use checks for that.
        mSnapController = snap ? new SnapController(mScroller, operator, isRtl) : null;
        mTapController = new HorizontalListViewTapController(operator, isRtl);
        GestureListener listener = new GestureListener();
        mGestureDetector = new GestureDetector(context, listener);
        mGestureDetector.setOnDoubleTapListener(listener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    @Override
    public void setSelection(int position) {
        setSelection(position, false);
    }

    @Override
    public void setSelection(int position, boolean animated) {
        setSelection(position, animated, DEFAULT_DURATION);
    }

    @Override
    public void setSelection(int position, boolean animated, int duration) {
        // The target offset depends on the width, so before the first measure the position is
        // stored for layout() to apply.
        if (mOperator.getWidth() == 0) {
            mPendingSelection = position;
            return;
        }
        // Centers the item's column: with colWidth 200 and width 1000, position 3 gives 3*200 +
        // (200-1000)/2 = 200, and clamp keeps that inside the item range unless looping.
        int target = clamp(scrollXOf(position));
        if (animated) {
            scrollTo(target, 0, duration);
        } else {
            scrollTo(target, 0);
        }
    }

    @Override
    public void scrollTo(int x, int y, int duration) {
        // The Scroller only records the run; layout() reads its position each frame. y is ignored,
        // since only horizontal scrolling exists.
        mScroller.startScroll(mScrollX, 0, x - mScrollX, 0, duration);
        mOperator.requestLayout();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Stops any animation first so the next layout() doesn't overwrite the jump with a
        // Scroller position.
        mScroller.forceFinished(true);
        mScrollX = clamp(x);
        mOperator.requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public View getSelectedView() {
        // Null when the centered position has no bound view.
        return mActive.get(centerPosition());
    }

    @Override
    public void layout(boolean changed, int left, int top, int right, int bottom) {
        int width = mOperator.getWidth();
        if (width == 0) {
            return;
        }
        if (mPendingSelection != NO_SELECTION) {
            mScrollX = clamp(scrollXOf(mPendingSelection));
            mPendingSelection = NO_SELECTION;
        }
        // Animated runs are not clamped here because their targets were clamped when they started;
        // fling frames are.
        if (mScroller.computeScrollOffset()) {
            mScrollX = mFlinging ? clamp(mScroller.getCurrX()) : mScroller.getCurrX();
            if (mScroller.isFinished()) {
                onScrollFinished();
            } else {
                mOperator.post(mRequestLayout);
            }
        }
        fillChildren(width, mOperator.getHeight());
        notifyScroll(width);
    }

    /**
     * Ends a fling and passes the stop on to the snap controller.
     */
    private void onScrollFinished() {
        mFlinging = false;
        if (mSnapController != null) {
            mSnapController.onScrollFinish();
        }
    }

    /** The offset along the reading direction: 0 puts position 0 at the start edge. */
    private int readingOffset() {
        return mDirection * mScrollX;
    }

    private int scrollXOf(int position) {
        return mDirection * (position * mColWidth + (mColWidth - mOperator.getWidth()) / 2);
    }

    /**
     * With 10 items, colWidth 200 and width 1000, min is -400 and max 9*200-400 = 1400, so the
     * reading offset stays between centering item 0 and centering item 9. Right-to-left flips the
     * sign before and after. Max never drops below min, so with 0 or 1 items the offset is fixed
     * at min.
     */
    private int clamp(int scrollX) {
        int count = mOperator.getItemCount();
        if (mLoop && count > 0) {
            return scrollX;
        }
        int min = (mColWidth - mOperator.getWidth()) / 2;
        int max = Math.max(min, (count - 1) * mColWidth + min);
        int offset = Math.max(min, Math.min(max, mDirection * scrollX));
        return mDirection * offset;
    }

    /**
     * The column under the horizontal middle: scrollX 200, width 1000 and colWidth 200 give
     * floorDiv(200+500, 200) = 3. floorDiv picks the right column for negative offsets too.
     */
    private int centerPosition() {
        return Math.floorDiv(readingOffset() + mOperator.getWidth() / 2, mColWidth);
    }

    /**
     * Maps a loop position to an item index, for example -1 with 10 items gives 9; outside loop
     * mode, or with no items, the position is returned unchanged.
     */
    private int realPosition(int position) {
        int count = mOperator.getItemCount();
        return mLoop && count > 0 ? Math.floorMod(position, count) : position;
    }

    private void fillChildren(int width, int height) {
        int count = mOperator.getItemCount();
        int offset = readingOffset();
        // Columns that touch the window: offset 200 and width 1000 give first 1 and last
        // floorDiv(1199, 200) = 5.
        int first = Math.floorDiv(offset, mColWidth);
        int last = Math.floorDiv(offset + width - 1, mColWidth);
        if (!mLoop) {
            first = Math.max(0, first);
            last = Math.min(count - 1, last);
        }
        if (count == 0) {
            last = first - 1;
        }
        // Children must be removed and added again when the range moved, or when the view group's
        // child count no longer matches the views tracked here.
        boolean rebuild = first != mFirstPosition || last != mLastPosition
                || mOperator.getChildViewCount() != mActive.size();
        Map<Integer, View> active = new HashMap<Integer, View>();
        for (int p = first; p <= last; p++) {
            View view = mActive.remove(p);
            int real = realPosition(p);
            long id = mOperator.getItemId(real);
            Long boundId = view != null ? mBoundIds.get(view) : null;
            // Rebinds when this position has no view yet or its item id changed; otherwise the
            // view is kept as it is.
            if (view == null || boundId == null || boundId != id) {
                // The view already at this position is offered as the convert view first, then the
                // most recently recycled one.
                View convert = view != null ? view
                        : mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
                View bound = mOperator.getView(real, convert);
                rebuild |= bound != view;
                view = bound;
                // A null view leaves an empty column at this position.
                if (view == null) {
                    continue;
                }
                mBoundIds.put(view, id);
            }
            active.put(p, view);
        }
        // Views left in the old map have scrolled out of range; they lose their id binding and
        // become convert views.
        for (View view : mActive.values()) {
            mBoundIds.remove(view);
            mRecycled.add(view);
        }
        mActive = active;
        mFirstPosition = first;
        mLastPosition = last;
        if (rebuild) {
            // removeAllViewsInLayout and addViewInLayout change the children without requesting
            // another layout from inside this one.
            mOperator.removeAllViewsInLayout();
        }
        int center = centerPosition();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(mColWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        // Children are kept in screen order, left to right.
        for (int i = 0; i <= last - first; i++) {
            // Right-to-left puts the highest position leftmost, so positions are walked downwards
            // to keep screen order.
            int p = mDirection > 0 ? first + i : last - i;
            View view = active.get(p);
            if (view == null) {
                continue;
            }
            if (rebuild) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(mColWidth,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                mOperator.addViewInLayout(view, -1, params, true);
            }
            view.measure(widthSpec, heightSpec);
            // Right-to-left example: width 1000, colWidth 200, scrollX -200 and position 3 give
            // 1000 - 800 + 200 = 400, the place position 3 takes left-to-right at scrollX 200.
            int childLeft = mDirection > 0 ? p * mColWidth - mScrollX
                    : width - (p + 1) * mColWidth - mScrollX;
            view.layout(childLeft, 0, childLeft + mColWidth, height);
            // Setting 1 on every other view undoes the scale on a view that was centered before.
            float scale = p == center ? mFocusImageScale : 1f;
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
        mOperator.invalidate();
    }

    private void notifyScroll(int width) {
        // Reports only a changed offset and only when there are items, passing the wrapped first
        // visible and centered positions.
        if (mListener != null && mLastNotifiedOffset != mScrollX && mOperator.getItemCount() > 0) {
            mLastNotifiedOffset = mScrollX;
            mListener.onScroll(realPosition(mFirstPosition), realPosition(centerPosition()));
        }
    }

    /** The tap controller's index just outside child 0 (the leftmost child). */
    private int leftViewIndex() {
        // Left-to-right, a first visible position of 4 gives 3; right-to-left the leftmost child
        // shows the last position, so a last position of 6 gives 7.
        int leftmost = realPosition(mDirection > 0 ? mFirstPosition : mLastPosition);
        return leftmost - mDirection;
    }

    @Override
    public void reset() {
        // Moves every child to the recycle list and returns to the starting state: item 0 is
        // centered at the next layout and the listener is notified again.
        mScroller.forceFinished(true);
        mFlinging = false;
        if (mSnapController != null) {
            mSnapController.onScrollFinish();
        }
        mRecycled.addAll(mActive.values());
        mActive.clear();
        mBoundIds.clear();
        // With any items the next layout computes a last position of at least its first, so the
        // range differs and the children are rebuilt.
        mLastPosition = mFirstPosition - 1;
        mOperator.removeAllViewsInLayout();
        mPendingSelection = 0;
        mLastNotifiedOffset = Integer.MIN_VALUE;
        mOperator.requestLayout();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int center = centerPosition();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Keys step one column on screen, which is -1 or +1 in position depending on
                // direction. The target is clamped, so at an end outside loop mode the key changes
                // nothing but is still consumed.
                setSelection(center - mDirection, true);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                setSelection(center + mDirection, true);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                View view = mActive.get(center);
                // Clicks the centered item only when it has a view and the view group is
                // clickable; otherwise the key is left unconsumed.
                if (view != null && mOperator.isClickable()) {
                    int real = realPosition(center);
                    mOperator.onItemClick(view, real, mOperator.getItemId(real));
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // onFling runs inside onTouchEvent above, before this check; a lift with no animation
        // running gives the snap controller the offset to settle on.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mSnapController != null && mScroller.isFinished()) {
            mSnapController.snap(mScrollX);
        }
        // Always consumes the event.
        return true;
    }

    @Override
    public void setLoopMode(boolean isInfiniteLoop) {
        // Leaving loop mode stops any motion and shifts the offset by whole laps, so the centered
        // item keeps its place at its real position. For example, center 13 with 10 items,
        // colWidth 200, left-to-right, moves scrollX back by 10*200 = 2000. mLoop is cleared
        // before clamp so the bounded range applies.
        if (mLoop && !isInfiniteLoop && mOperator.getItemCount() > 0) {
            boolean stopped = !mScroller.isFinished();
            mScroller.forceFinished(true);
            if (stopped) {
                onScrollFinished();
            }
            int center = centerPosition();
            mScrollX -= mDirection * (center - realPosition(center)) * mColWidth;
            mLoop = false;
            mScrollX = clamp(mScrollX);
        }
        mLoop = isInfiniteLoop;
        mOperator.requestLayout();
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops any running scroll; the tap controller is told whether one was
            // stopped.
            boolean stopped = !mScroller.isFinished();
            mScroller.forceFinished(true);
            if (stopped) {
                onScrollFinished();
            }
            mTapController.onDown(stopped);
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            mTapController.onShowPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mTapController.onSingleTapUp(e);
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Taps and double taps are resolved by the tap controller relative to the index that
            // leftViewIndex() gives.
            return mTapController.onSingleTapConfirmed(e, leftViewIndex());
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return mTapController.onDoubleTap(e, leftViewIndex());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mTapController.onScroll();
            if (mSnapController != null) {
                mSnapController.onDrag(e1, e2, distanceX, distanceY);
            }
            // distanceX is positive when the finger moves left, which raises the offset and so
            // moves the content left with it.
            mScrollX = clamp(mScrollX + (int) distanceX);
            mOperator.requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mTapController.onFling();
            // With snapping, a fling hands the current offset to the snap controller instead of
            // starting a Scroller fling.
            if (mSnapController != null) {
                mSnapController.snap(mScrollX);
            } else {
                mFlinging = true;
                // Velocity is negated because the offset moves against the finger. The bounds are
                // unlimited here because layout() clamps each fling frame, which also lets loop
                // mode fling without limit.
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, Integer.MIN_VALUE,
                        Integer.MAX_VALUE, 0, 0);
                mOperator.requestLayout();
            }
            return true;
        }
    }
}
