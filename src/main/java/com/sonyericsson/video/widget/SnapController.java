package com.sonyericsson.video.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * To controll snapping scroll view.
 */
class SnapController {

    /**
     * Minimum size, in pixels, of the last scroll step for a drag to count as having a direction;
     * smaller steps snap to the nearest child.
     */
    private static final float SNAP_DIRECTION_THRESHOLD = 5;

    private static final int SNAP_DURATION = 500;

    private static final int SNAP_DIRECTION_NONE = 0;

    private static final int SNAP_DIRECTION_PLUS = 1;

    private static final int SNAP_DIRECTION_MINUS = -1;

    private final Scroller mScroller;

    private final ChildViewOperator mChildViewOperator;

    private final boolean mIsRtlLanguage;

    private boolean mIsSnapping;

    /**
     * Holds only the last onScroll step, not the total drag, so the direction comes from how the
     * finger was moving when it lifted.
     */
    private float mLastScrollDistanceX;

    /**
     * Constructor.
     *
     * @param scroller Scroller
     * @param operator child view operator
     * @param isRtlLanguage if this is RTL layout true else false
     */
    SnapController(final Scroller scroller, final ChildViewOperator operator, final boolean isRtlLanguage) {
        if (scroller == null || operator == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        mScroller = scroller;
        mChildViewOperator = operator;
        mIsRtlLanguage = isRtlLanguage;
    }

    /**
     * Must be called in {@link GestureDetector.SimpleOnGestureListener#onScroll(
     * android.view.MotionEvent, android.view.MotionEvent, float, float)}.
     *
     * @param e1 The first down motion event that started the scrolling.
     * @param e2 The move motion event that triggered the current onScroll.
     * @param distanceX The distance along the X axis that has been scrolled since the
     *      last call to onScroll.
     *      This is NOT the distance between {@code e1} and {@code e2}.
     * @param distanceY The distance along the Y axis that has been scrolled since the
     *      last call to onScroll.
     *      This is NOT the distance between {@code e1} and {@code e2}.
     */
    void onDrag(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        // GestureDetector reports distanceX as previous minus current X, so it is negative when
        // the finger moves right.
        mLastScrollDistanceX = distanceX;
    }

    /**
     * Must be called when the snapping scroll has finished.
     */
    void onScrollFinish() {
        mIsSnapping = false;
    }

    /**
     * Should be called on the end of dragging or flinging, where an user removed a finger
     * from the snapping view.
     *
     * <p>This method calls {@link #scrollTo(int, int, int)}
     * as long as the snapping view should be 'slided'.</p>
     *
     * <p>This class do not change the scroll posision itself
     * to prevent from breaking the contents of the snapping view.
     * So the caller of this method should call {@code scrollTo()} after calling this method.</p>
     *
     * @param currentX current x position of the snapping view
     */
    void snap(final int currentX) {
        // Calls made while a snap is running are ignored until onScrollFinish() clears the flag.
        if (!mIsSnapping) {
            // Find the nearest view from snap target.
            View nearestChild = getNearestChildFromSnapTarget();
            // Get user's dragging direction.
            int snapDirection = getSnapDirection();
            float distance = getDistanceFromSnapTarget(nearestChild);
            // Snap to the nearest child when there is no direction or when it already lies on the
            // side the drag is heading; otherwise move on to its neighbour in the drag direction.
            if (snapDirection == SNAP_DIRECTION_NONE
                    || (snapDirection == SNAP_DIRECTION_PLUS && distance > 0.0f)
                    || (snapDirection == SNAP_DIRECTION_MINUS && distance < 0.0f)) {
                // The nearest child view is forwarding the snap target
                // OR there is no snapping direction.
                snapScrollTo(currentX, distance);
                mIsSnapping = true;
            } else {
                // There is option child for snapping on the user's snapping direction.
                // Forward the nearest view because the nearest view has backwarded the snap target.
                View childForSnapTo = getChildForSnapTo(nearestChild, snapDirection);
                // At either end of the children there is no neighbour, so nothing scrolls and the
                // flag stays false.
                if (childForSnapTo != null) {
                    distance = getDistanceFromSnapTarget(childForSnapTo);
                    snapScrollTo(currentX, distance);
                    mIsSnapping = true;
                }
            }
            // Cleared so a later snap with no new drag gets no direction.
            mLastScrollDistanceX = 0;
        }
    }

    /**
     * Get the user's direction for snapping.
     *
     * @return a direction for snapping
     * @see #SNAP_DIRECTION_MINUS
     */
    private int getSnapDirection() {
        // For example, -8 gives PLUS, 3 gives NONE and 6 gives MINUS.
        return Math.abs(mLastScrollDistanceX)
                < SNAP_DIRECTION_THRESHOLD ? SNAP_DIRECTION_NONE
                : mLastScrollDistanceX < 0 ? SNAP_DIRECTION_PLUS : SNAP_DIRECTION_MINUS;
    }

    /**
     * Get the distance from view's current position to the snap target.
     * If the view is forwarding the snap target, the result will be minus value.
     * If the view is backwarding the snap target, the result will be plus value.
     *
     * @param view view to get the distance
     * @return distance from view's current position to the snap target
     */
    private float getDistanceFromSnapTarget(final View view) {
        float distance = 0.0f;
        // A null view, for instance when there are no children, yields distance 0, which
        // snapScrollTo treats as no scroll.
        if (view != null) {
            float snapTargetPos;
            float childPos;
            if (mIsRtlLanguage) {
                // For RTL the right edges are aligned instead of the left edges.
                snapTargetPos = mChildViewOperator.getX() + mChildViewOperator.getWidth();
                childPos = view.getX() + view.getWidth();
            } else {
                snapTargetPos = mChildViewOperator.getX();
                childPos = view.getX();
            }
            // For example, a target edge at 0 and a child edge at 120 give -120.
            distance = snapTargetPos - childPos;
        }
        return distance;
    }

    /**
     * Get the nearest view for snapping.
     *
     * @return a view
     */
    private View getNearestChildFromSnapTarget() {
        int childViewCount = mChildViewOperator.getChildViewCount();
        View result = null;
        float tempDistance = Float.MAX_VALUE;
        // Find nearest view for snapping.
        for (int index = 0; index < childViewCount; index++) {
            View child = mChildViewOperator.getChildViewAt(index);
            float distance = Math.abs(getDistanceFromSnapTarget(child));
            // The strict comparison keeps the earlier child on a tie; the result is null when
            // there are no children.
            if (tempDistance > distance) {
                tempDistance = distance;
                result = child;
            }
        }
        return result;
    }

    /**
     * Get the view for snapping on the user's direction.
     *
     * @param nearestView current nearest view from the snap target
     * @param snapDirection the user's direction for snapping
     * @return a view
     */
    private View getChildForSnapTo(final View nearestView, final int snapDirection) {

        int childViewCount = mChildViewOperator.getChildViewCount();
        View result = null;
        View temp = null;
        int i;
        // PLUS takes the child just before the nearest one in index order and MINUS the one just
        // after. The result is null at either end or if the nearest view is not among the
        // children.
        for (i = 0; i < childViewCount; i++) {
            View child = mChildViewOperator.getChildViewAt(i);
            if (child == nearestView) {
                if (snapDirection == SNAP_DIRECTION_PLUS) {
                    result = temp;
                } else if (snapDirection == SNAP_DIRECTION_MINUS && i + 1 < childViewCount) {
                    result = mChildViewOperator.getChildViewAt(i + 1);
                }
                break;
            }
            temp = child;
        }
        return result;
    }

    /**
     * Calls {@link #scrollTo(int, int, int)} if the target pos is not the same as current.
     *
     * @param x current position
     * @param dx diff x to snapping target
     */
    private void snapScrollTo(final int x, final float dx) {
        // For example, x 300 and dx -120 give a destination of 420.
        float dest = x - dx;
        // The truncation means an offset under one pixel starts no scroll.
        if (Math.abs((int)dx) > 0) {
            scrollTo(x, (int)dest, 0);
        }
    }

    /**
     * Starts scroll.
     *
     * @param startX The starting horizontal scroll offset in pixels.
     * @param finalX The final horizontal scroll offset
     * @param finalY The final vertical scroll offset
     */
    private void scrollTo(final int startX, final int finalX, final int finalY) {
        // This only starts the Scroller; the owner must read its offsets and apply them. The
        // finalY argument is not used, and Y never moves.
        mScroller.startScroll(startX, 0, finalX - startX, 0, SNAP_DURATION);
        mChildViewOperator.requestLayout();
    }
}
