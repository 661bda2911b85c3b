package com.sonyericsson.video.browser;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager which supports consume touch event that occurred in the specific rects.
 */
public class TouchableViewPager extends ViewPager {

    /**
     * The rects are compared with raw view-local touch coordinates and kept by reference, so
     * changing a rect after adding it changes the hit area.
     */
    private final List<Rect> mTransTouchAlias = new ArrayList<Rect>();

    /**
     * Constructs an instance with a context.
     *
     * @param context The context of this view.
     */
    public TouchableViewPager(Context context) {
        super(context);
    }

    /**
     * Constructs with a context and an attribute set.
     *
     * @param context The context of this view.
     * @param attrs The attribute set of this view.
     */
    public TouchableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a rectangle in which touch events are consumed by this pager.
     * @param rc The rectangle to be added
     */
    public void addTouchableRect(Rect rc) {
        mTransTouchAlias.add(rc);
    }

    /**
     * Clears all added rectangles.
     */
    public void clearTouchableRect() {
        mTransTouchAlias.clear();
    }

    /**
     * The pager still processes the event, so paging state stays consistent, but it reports events
     * inside a rect as unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = super.onTouchEvent(ev);
        if (isInTransRects(ev)) {
            ret = false;
        }
        return ret;
    }

    /**
     * Events inside a rect are always intercepted, so child views never receive them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = super.onInterceptTouchEvent(ev);
        if (isInTransRects(ev)) {
            ret = true;
        }
        return ret;
    }

    private boolean isInTransRects(MotionEvent ev) {
        // Coordinates are truncated to int; Rect.contains includes the left and top edges but not
        // the right and bottom.
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        for (Rect rc : mTransTouchAlias) {
            if (rc.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

}
