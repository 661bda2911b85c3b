/*
 * A ListView that can stop claiming touches in its top padding strip, so they reach whatever lies
 * under it. It can also pin the newly selected row to the top edge after up or down D-pad moves.
 * Three setters turn these behaviours on. dispatchTouchEvent and onTouchEventPassEvent reject
 * touches in the padding area, and onMeasure scrolls to the first item when the top padding
 * changes while passing is on.
 */
package com.sonyericsson.video.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sonyericsson.video.common.DeviceProperty;

/**
 * BrowserListView class for original listview.
 *
 */
public class BrowserListView extends ListView {
    /**
     * BrowserListView constructor.
     * @param context to create View.
     */
    public BrowserListView(Context context) {
        super(context);
    }

    /**
     * BrowserListView constructor.
     * @param context to create View.
     * @param attrs to create View.
     */
    public BrowserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * BrowserListView constructor.
     * @param context to create View.
     * @param attrs to create View.
     * @param defStyle to create View.
     */
    public BrowserListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The top padding seen in the last onMeasure, used to detect changes.
     */
    private int mListPaddingTop;
    private boolean mIsClipToPaddingTop;
    private boolean mIsEnableAdjustListPosition;
    private boolean mIsEnableToPassEventInTopPadding;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int uncheckedAction = event.getAction() & MotionEvent.ACTION_MASK;
        boolean ret = false;
        switch (uncheckedAction) {
        // Secondary-pointer down and up skip super.dispatchTouchEvent and go straight to
        // onTouchEvent, so they are never filtered by the padding check.
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
            ret = onTouchEvent(event);
            break;
        default:
            ret = true;
            if (mIsClipToPaddingTop) {
                final float top = getTop();
                final int paddingTop = getPaddingTop();
                // A Y between getTop() and getTop() plus the top padding is refused. When this
                // method returns false, the parent can route the gesture to other views.
                if (top < event.getY() && event.getY() < top + paddingTop) {
                    ret = false;
                }
            }
            if (ret) {
                ret = super.dispatchTouchEvent(event);
            }
        }
        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final int prevSelectedPos = getSelectedItemPosition();
        // The selection is read before and after super.onKeyDown, so the list is realigned only
        // when up or down really moved the selection.
        final boolean ret = super.onKeyDown(keyCode, event);
        final int selectedPos = getSelectedItemPosition();
        if (mIsEnableAdjustListPosition
                && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
            if (prevSelectedPos != selectedPos) {
                // Scrolls so the selected row's top is at the list's top edge.
                setSelectionFromTop(getSelectedItemPosition(), 0);
            }
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mIsEnableToPassEventInTopPadding) {
            return onTouchEventPassEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int paddingTop = getPaddingTop();
        // Re-anchoring to item 0 happens only when the padding is non-zero and differs from the
        // previous measure, so repeated measures do not keep resetting the scroll.
        if (mIsEnableToPassEventInTopPadding && paddingTop != 0
                && mListPaddingTop != paddingTop) {
            setSelectionFromTop(0, 0);
        }
        mListPaddingTop = paddingTop;
    }

    /**
     * Clip bound to PaddingTop.
     * @param flg Clip bound is enable.
     */
    public void setClipToPaddingTop(boolean flg) {
        if (DeviceProperty.isJellyBeanMr2OrLater()) {
            if (flg && getPaddingTop() > 0) {
                // The clip rectangle starts below the top padding, built from the view's own left,
                // top, right and bottom.
                setClipBounds(new Rect(getLeft(), getTop() + getPaddingTop(), getRight(), getBottom()));
                mIsClipToPaddingTop = true;
            } else {
                setClipBounds(null);
                mIsClipToPaddingTop = false;
            }
        } else {
            // On older platforms only setClipToPadding is used, and mIsClipToPaddingTop is left
            // unchanged.
            setClipToPadding(flg);
        }
    }

    /**
     * Adjust list position on focus change.
     * @param isEnable is enable adjust.
     */
    public void enableAdjustListPositionOnFocusChange(boolean isEnable) {
        mIsEnableAdjustListPosition = isEnable;
    }

    /**
     * Pass the event to top view in EmptyView which shown as padding view.
     * @param isEnable is enable pass event.
     */
    public void enableToPassEventInTopPadding(boolean isEnable) {
        mIsEnableToPassEventInTopPadding = isEnable;
    }

    private boolean onTouchEventPassEvent(MotionEvent ev) {
        // super.onTouchEvent always runs first, so the list still handles the event; only the
        // returned value is overridden.
        boolean ret = super.onTouchEvent(ev);
        final int count = getChildCount();
        if (count > 0 && getPaddingTop() > 0) {
            for (int i = 0; i < count; i++) {
                View v = getChildAt(i);
                // Only the child showing adapter position 0 is checked. If that item is off
                // screen, the super result stands.
                if (getPositionForView(v) == 0) {
                    float top = getTop();
                    float second = v.getTop();
                    // A touch between the list top and the first item's top lies in the padding
                    // gap above content, so it is reported as not handled.
                    if (top < ev.getY()
                            && ev.getY() < second) {
                        ret = false;
                    }
                    break;
                }
            }
        }
        return ret;
    }
}
