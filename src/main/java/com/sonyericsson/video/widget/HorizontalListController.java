package com.sonyericsson.video.widget;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Package-private, so only types in this package can implement or use it. Positions are adapter
 * indices, and offsets and coordinates are in pixels. The setSelection overloads differ only in
 * whether the move is animated and for how long.
 */
interface HorizontalListController {

    /**
     * Interface definition for a callback to be invoked when the list has been scrolled.
     */
    interface OnScrollListener {

        /**
         * Callback method to be invoked when the list is being scrolled.
         *
         * @param position Selected index.
         * @param xOffset Horizontal offset of the selected view (Pixel).
         */
        void onScroll(int position, int xOffset);
    }

    /**
     * Sets the listener to notify when the list has been scrolled.
     *
     * @param listener the OnScrollListener
     */
    void setOnScrollListener(OnScrollListener listener);

    /**
     * Sets the component in the right position.
     *
     * @param position the index of the component want to select
     */
    void setSelection(int position);

    /**
     * Sets the component in the right position.
     *
     * @param position the index of the component want to select
     * @param animated whether to use animated effect
     */
    void setSelection(int position, boolean animated);

    /**
     * Sets the component in the right position.
     *
     * @param position the index of the component want to select
     * @param animated whether to use animated effect
     * @param duration scroll duration(milliseconds)
     */
    void setSelection(int position, boolean animated, int duration);

    /**
     * Scrolls the view to the given coordinate over the given duration.
     *
     * @param x the x-coordinate to scroll to
     * @param y the y-coordinate to scroll to
     * @param duration the duration of the scroll in milliseconds
     */
    void scrollTo(int x, int y, int duration);

    /**
     * Scrolls the view to the given coordinate immediately.
     *
     * @param x the x-coordinate to scroll to
     * @param y the y-coordinate to scroll to
     */
    void scrollTo(int x, int y);

    /**
     * Returns the position within the adapter's data set of the first item
     * displayed on screen.
     *
     * @return The position within the adapter's data set
     */
    int getFirstVisiblePosition();

    /**
     * Return the currently selected view.
     *
     * @return currently selected view of the list.
     */
    View getSelectedView();

    /**
     * Set view to be layout.
     *
     * @param changed Flag indicating has been changed or not.
     * @param left the left of view(px).
     * @param top the top of view(px).
     * @param right right of view (px).
     * @param bottom the bottom of view(px).
     */
    void layout(boolean changed, int left, int top, int right, int bottom);

    /**
     * Resetting dispatch touch event status.
     */
    void reset();

    /**
     * Dispatches key events to the focused and non-focused views on the list.
     *
     * @param event the KeyEvent object.
     * @return true if the event was handled, false otherwise.
     */
    boolean dispatchKeyEvent(KeyEvent event);

    /**
     * Dispatches touch events to the focused and non-focused views on the list.
     *
     * @param event the MotionEvent object.
     * @return true if the event was handled, false otherwise.
     */
    boolean dispatchTouchEvent(MotionEvent event);

    /**
     * Enables the infinite loop mode.
     *
     * @param isInfiniteLoop the flag indicating wether the item displays infinitely
     */
    void setLoopMode(boolean isInfiniteLoop);
}
