package com.sonyericsson.video.common;

import android.view.View;

import java.util.ArrayList;

/**
 * This class is designed to receive and forward window size change events.
 */
public class WindowSizeChangeNotifier {

    /** Marks a normal size change. */
    public static final int SIZE_CHANGE = 0x01;

    /** Marks a mode change. */
    public static final int MODE_CHANGE = 0x02;

    /** Marks that the screen orientation was changed. */
    public static final int ORIENTATION_CHANGE = 0x04;

    /**
     * An interface to listen for window size and screen orientation changes.
     */
    public interface OnWindowSizeChangeListener {

        /**
         * Called when the windows size changes.
         *
         * @param width new width.
         * @param height new height.
         * @param changeFlags marks if it was orientation change or just mode change.
         */
        void onWindowSizeChanged(int width, int height, boolean didSizeChange,
                int changeFlags);
    }

    /**
     * Not synchronized and iterated directly. Listeners must not add or remove listeners from
     * inside their callback.
     */
    private ArrayList<OnWindowSizeChangeListener> mListeners =
            new ArrayList<OnWindowSizeChangeListener>();

    private View mRootView;
    private int mOrientation;

    /**
     * Creates a new object.
     * @param rootView the root view, for example the players decor view
     * @param l the listener to receive size change events
     */
    public WindowSizeChangeNotifier(View rootView, OnWindowSizeChangeListener l) {
        if (rootView == null || l == null) {
            throw new IllegalArgumentException("input must not be null");
        }
        mListeners.add(l);
        mRootView = rootView;
        mRootView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        // Baseline orientation. A later layout with a different orientation sets
        // ORIENTATION_CHANGE.
        mOrientation = mRootView.getResources().getConfiguration().orientation;
    }

    /**
     * Remove all listeners and unregister root view listener.
     */
    public void destroy() {
        // Also drops the listener passed to the constructor. The root view listener is not
        // registered again afterwards.
        mRootView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        mListeners.clear();
    }

    /**
     * Adds another listener
     * @param l the listener to add
     */
    public void addOnWindowSizeChangedListener(OnWindowSizeChangeListener l) {
        if (l != null) {
            if (!mListeners.contains(l)) {
                mListeners.add(l);
            }
        }
    }

    /**
     * Removes an existing listener
     * @param l the listener to remove
     */
    public void removeOnWindowSizeChangedListener(OnWindowSizeChangeListener l) {
        mListeners.remove(l);
    }

    /**
     * Listens for layout changes in the root view.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener =
            new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int changeFlag = 0x00;

                    boolean sizeChanged = didSizeChange(
                            left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                    if (sizeChanged) {
                        changeFlag |= SIZE_CHANGE;
                    }

                    int currentOrientation =
                            mRootView.getResources().getConfiguration().orientation;
                    // Orientation is only sampled on layout, so a rotation is reported with the
                    // next layout change.
                    if (mOrientation != currentOrientation) {
                        // Orientation has changed between last layout change.
                        changeFlag |= ORIENTATION_CHANGE;
                        mOrientation = currentOrientation;
                    }

                    // Either flag alone notifies. For example, rotating a square view reports
                    // ORIENTATION_CHANGE without SIZE_CHANGE.
                    if (changeFlag != 0x00) {
                        for (OnWindowSizeChangeListener listener : mListeners) {
                            // didSizeChange is always passed as false, so listeners read
                            // changeFlags instead.
                            listener.onWindowSizeChanged(right - left, bottom - top, false,
                                    changeFlag);
                        }
                    }
                }
    };

    /**
     * Checks if size really changed. This will ignore transitions to and/or from zero size.
     * @param left the left position of the new size
     * @param top the top position of the new size
     * @param right the right position of the new size
     * @param bottom the bottom position of the new size
     * @param oldLeft the left position of the old size
     * @param oldTop the top position of the old size
     * @param oldRight the right position of the old size
     * @param oldBottom the bottom position of the old size
     * @return true if size really changed
     */
    private boolean didSizeChange(int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int oldSurfaceWidth = oldRight - oldLeft;
        int oldSurfaceHeight = oldBottom - oldTop;
        int surfaceWidth = right - left;
        int surfaceHeight = bottom - top;
        // Both sizes must be positive. A first layout from 0x0 to 1080x1920 gives false, as does
        // a shrink to 0x0, while 1080x1920 to 1920x1080 gives true.
        return oldSurfaceWidth > 0 && oldSurfaceHeight > 0
                && surfaceWidth > 0 && surfaceHeight > 0
                && (oldSurfaceWidth != surfaceWidth || oldSurfaceHeight != surfaceHeight);
    }
}
