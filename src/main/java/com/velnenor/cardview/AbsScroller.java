/*
 * Declares a vertical scroll animation: start a scroll, fling within bounds with overscroll,
 * spring back into range or abort, and poll the current offset and velocity.
 */
package com.velnenor.cardview;

/**
 * The vertical scroll animation an AbsScrollView drives from computeScroll.
 */
public interface AbsScroller {
    boolean springBack(int scrollY, int minScrollY, int maxScrollY);

    void abortAnimation();

    void startScroll(int scrollY, int deltaY);

    void fling(int scrollY, int velocityY, int minScrollY, int maxScrollY, int maxOverScrollY);

    boolean computeScrollOffset();

    boolean isFinished();

    int getCurrY();

    float getCurrVelocity();
}
