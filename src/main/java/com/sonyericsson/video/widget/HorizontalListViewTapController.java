/*
 * Turns gesture callbacks into pressed-state feedback and item clicks for the list's child views,
 * which it reaches only through a ChildViewOperator. A down that stopped a running scroll is
 * remembered, and the tap that follows neither presses a child nor fires a click. Each down,
 * fling, scroll and confirmed tap clears any press first. Child positions become item positions
 * relative to the left view index, counting down instead of up in right-to-left mode.
 */
package com.sonyericsson.video.widget;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class HorizontalListViewTapController {
    private final ChildViewOperator mChildViewOperator;

    private final boolean mIsRtl;

    private boolean mIsPressed;

    /**
     * Set when the current gesture began by stopping a scroll. The next confirmed tap consumes it.
     */
    private boolean mStoppedScrolling;

    HorizontalListViewTapController(ChildViewOperator op, boolean isRtl) {
        mChildViewOperator = op;
        mIsRtl = isRtl;
    }

    void onDown(boolean stoppedScroll) {
        clearPressed();
        mStoppedScrolling = stoppedScroll;
    }

    void onFling() {
        clearPressed();
        mStoppedScrolling = false;
    }

    void onScroll() {
        clearPressed();
        mStoppedScrolling = false;
    }

    boolean onSingleTapConfirmed(MotionEvent e, int leftViewIndex) {
        return tapConfirmed(e, leftViewIndex);
    }

    boolean onDoubleTap(MotionEvent e, int leftViewIndex) {
        return tapConfirmed(e, leftViewIndex);
    }

    void onShowPress(MotionEvent e) {
        if (!mStoppedScrolling) {
            setPress(e);
        }
    }

    void onSingleTapUp(MotionEvent e) {
        // Checking mIsPressed keeps a press already shown by onShowPress from being set a second
        // time.
        if (!mStoppedScrolling && !mIsPressed) {
            setPress(e);
        }
    }

    private void clearPressed() {
        if (mIsPressed) {
            // Every child is cleared, because the flag does not record which one was pressed.
            for (int visiblePos = 0; visiblePos < mChildViewOperator.getChildViewCount();
                    visiblePos++) {
                View child = mChildViewOperator.getChildViewAt(visiblePos);
                child.setPressed(false);
            }
            mIsPressed = false;
        }
    }

    private void setPress(MotionEvent e) {
        View child = getClickView(e);
        if (child != null) {
            child.setPressed(true);
            mIsPressed = true;
        }
    }

    private View getClickView(MotionEvent e) {
        if (mChildViewOperator.isClickable()) {
            View view = null;
            Rect rect = new Rect();
            for (int visiblePos = 0; visiblePos < mChildViewOperator.getChildViewCount();
                    visiblePos++) {
                View child = mChildViewOperator.getChildViewAt(visiblePos);
                rect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                // Compares the event point with each child's bounds in this view's coordinates,
                // and the first child containing it wins. Null means the point hit a gap or the
                // list is not clickable.
                if (rect.contains((int) e.getX(), (int) e.getY())) {
                    view = child;
                    break;
                }
            }
            return view;
        } else {
            return null;
        }
    }

    private boolean tapConfirmed(MotionEvent e, int leftViewIndex) {
        boolean ret;
        clearPressed();
        // The tap that ends a scroll-stopping gesture is swallowed, and the flag is cleared so the
        // next tap works.
        if (mStoppedScrolling) {
            mStoppedScrolling = false;
            ret = false;
        } else {
            ret = false;
            View child = getClickView(e);
            if (child != null) {
                int itemIndex;
                if (mIsRtl) {
                    // Example: with leftViewIndex 4 and the tapped child at index 2, left-to-right
                    // gives item 4 + 1 + 2 = 7. In right-to-left with leftViewIndex 10, the same
                    // child gives 10 - 1 - 2 = 7.
                    itemIndex = leftViewIndex - 1 - mChildViewOperator.indexOfChild(child);
                } else {
                    itemIndex = leftViewIndex + 1 + mChildViewOperator.indexOfChild(child);
                }
                mChildViewOperator.onItemClick(child, itemIndex,
                        mChildViewOperator.getItemId(itemIndex));
                mChildViewOperator.onItemSelected(child, itemIndex,
                        mChildViewOperator.getItemId(itemIndex));
                ret = true;
            }
        }
        return ret;
    }
}
