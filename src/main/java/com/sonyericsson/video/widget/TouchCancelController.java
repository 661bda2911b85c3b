/*
 * Filters a single-pointer touch stream: ACTION_DOWN records the start point, and the first
 * ACTION_MOVE that strays past the touch slop on either axis is rewritten in place to
 * ACTION_CANCEL, after which moves are swallowed until the next down. The Listener hears of
 * horizontal slop crossings and of every up. ACTION_DOWN must come before ACTION_MOVE, since the
 * move check reads the stored start point.
 */
package com.sonyericsson.video.widget;

import android.graphics.Point;
import android.view.MotionEvent;

public final class TouchCancelController {

    interface Listener {
        void onMoveOverTouchSlopX();
        void onActionUp();
    }


    private Listener mListener;

    private final int mTouchSlop;

    private Point mFirstTouchPos;

    private boolean mDragging;

    public TouchCancelController(int touchSlop) {
        mTouchSlop = touchSlop;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Once touch-cancel is happened, it cannot recover soon.
     * (we must wait next ACTION_DOWN)
     * @param ev touch event
     * @return true if the event should be dispatched further
     */
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        boolean ret = false;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mFirstTouchPos = new Point((int) ev.getX(), (int) ev.getY());
            mDragging = false;
            ret = true;
            break;
        case MotionEvent.ACTION_CANCEL:
            ret = true;
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging) {
                // With a slop of 8 and a down at x=100, a move to x=108 stays inside because 8 is
                // not greater than 8, while x=109 crosses it.
                final boolean isOverTouchSlopX = (Math.abs(ev.getX() - mFirstTouchPos.x) > mTouchSlop);
                final boolean isOverTouchSlopY = (Math.abs(ev.getY() - mFirstTouchPos.y) > mTouchSlop);
                if (isOverTouchSlopX || isOverTouchSlopY) {
                    if (isOverTouchSlopX && mListener != null) {
                        mListener.onMoveOverTouchSlopX();
                    }
                    mDragging = true;
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                ret = true;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mListener != null) {
                mListener.onActionUp();
            }
            // An up that ends a drag returns false, so it is not passed on after the cancel
            // already sent.
            ret = !mDragging;
            mDragging = false;
            break;
        }
        return ret;
    }

}
