/*
 * Turns raw touch events from a view into tap, double-tap, pan, pinch-zoom and pager callbacks on
 * a Listener. The touch listener sends single-pointer events to a GestureDetector and
 * multi-pointer events to a ScaleGestureDetector, but only while scaling is enabled and the pager
 * is idle. The detector callbacks work out a zoom scale, clamped to 1–4, and pan deltas in raw
 * screen coordinates. All zoom state lives in one shared ScaleInfo, whose state machine holds
 * zooming for a while when the scale crosses 2.0. The pager listener records the scroll state,
 * which gates scaling, and commits a page change only when the pager settles and the Listener
 * agrees.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/* package */class GestureController {

    /**
     * Every scale computed in onScale is clamped between MIN_SCALE_RATE and MAX_SCALE_RATE before
     * it reaches the Listener.
     */
    static final float MAX_SCALE_RATE = 4.0f;
    static final float MIN_SCALE_RATE = 1.0f;
    /**
     * Held in mCurrentPagePosition until a position is set or a page change is committed.
     */
    static final int INVALID_CURRENT_POSITION = -1;
    /**
     * Amplifies the detector's change around 1: a detector factor of 1.2 gives 1 + 1.5 * 0.2 =
     * 1.3, and 0.8 gives 0.7.
     */
    private static final float ADJUST_SCALE_RATE = 1.5f;
    /**
     * While in SCALING, a new scale that crosses this value in either direction (for example 1.8
     * to 2.1) switches to IGNORE_SCALING.
     */
    private static final float PAUSE_SCALE_RATE = 2.0f;
    /**
     * Number of onScale events counted in IGNORE_SCALING before scaling resumes in
     * SCALING_AFTER_PAUSE.
     */
    private static final int IGNORE_SCALING_MAX_COUNT = 20;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    //Listener should not be null
    private final Listener mListener;
    private int mPageScrollState;
    /**
     * Pinch handling: onScaleBegin snapshots the baseline, onScale derives and commits scales and
     * advances the state machine, and onScaleEnd settles the state and reports the final scale.
     */
    private final ScaleGestureDetector.SimpleOnScaleGestureListener mScaleGestureListener =
        new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                boolean result = false;
                // In IGNORE_SCALING no scale is computed or sent, so the zoom stays where it was
                // when the threshold was crossed.
                if (isInitialized() && !ScaleState.IGNORE_SCALING.equals(mScaleInfo.mScaleState)) {
                    float detectorScaleFactor = 0;
                    // After a pause, the factor is taken relative to the one captured when scaling
                    // resumed, so the zoom continues from mBeginScale instead of jumping; the 0.01
                    // guard avoids dividing by a near-zero factor.
                    if (ScaleState.SCALING_AFTER_PAUSE.equals(mScaleInfo.mScaleState)
                        && mScaleInfo.mBeginScaleDetectorFactor > 0.01f) {
                        detectorScaleFactor = detector.getScaleFactor()
                            / mScaleInfo.mBeginScaleDetectorFactor;
                    } else {
                        detectorScaleFactor = detector.getScaleFactor();
                    }
                    // Example with mBeginScale 1.0: a factor of 1.4 gives 1.6, and 3.0 gives 4.0,
                    // which is also the clamp limit; with mBeginScale 2.0 and a factor of 0.6 the
                    // result is 0.8, which is clamped up to 1.0.
                    float updateScale = 1.0f + ADJUST_SCALE_RATE * (detectorScaleFactor - 1.0f);
                    updateScale = mScaleInfo.mBeginScale * updateScale;

                    updateScale = Math.max(MIN_SCALE_RATE, updateScale);
                    updateScale = Math.min(MAX_SCALE_RATE, updateScale);
                    // Runs before mScale is updated, so the SCALING threshold check compares the
                    // new scale with the last committed one.
                    changeScaleState(updateScale, detector.getScaleFactor(), false);
                    // mScale changes only if the Listener accepts the scale; a rejected value is
                    // dropped and later scales still use mBeginScale as their base.
                    if (mListener.onScaling(updateScale, detector.getFocusX(),
                        detector.getFocusY())) {
                        mScaleInfo.mScale = updateScale;
                    }
                    result = super.onScale(detector);
                } else {
                    // Each ignored event still advances the ignore counter, with -1 marking that
                    // there is no new scale.
                    if (ScaleState.IGNORE_SCALING.equals(mScaleInfo.mScaleState)) {
                        changeScaleState(-1, detector.getScaleFactor(), false);
                    }
                    result = super.onScale(detector);
                }
                return result;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Each pinch starts from the currently committed scale, including a value set
                // through setScale or resetScale.
                updateScaleInitialValue(detector.getScaleFactor());
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (isInitialized()) {
                    // A gesture that ends while ignoring moves to PAUSE_SCALING, any other state
                    // goes to IDLE; the Listener receives the last committed scale, not the last
                    // computed one.
                    changeScaleState(-1, -1, true);
                    mListener.onScaleEnd(mScaleInfo.mScale);
                }

            }

            // afterScale of -1 means "no new scale". detectorScale is used only as the new
            // baseline factor when the ignore count runs out.
            private void changeScaleState(float afterScale, float detectorScale,
                boolean isScaleEnd) {
                if (isScaleEnd) {
                    if (ScaleState.IGNORE_SCALING.equals(mScaleInfo.mScaleState)) {
                        mScaleInfo.mScaleState = ScaleState.PAUSE_SCALING;
                    } else {
                        mScaleInfo.mScaleState = ScaleState.IDLE;
                    }
                } else {
                    float beforeScale;
                    switch (mScaleInfo.mScaleState) {
                        case IDLE:
                            if (isValidScale(afterScale)) {
                                mScaleInfo.mScaleState = ScaleState.SCALING;
                            }
                            break;
                        case SCALING:
                            beforeScale = mScaleInfo.mScale;
                            if (isValidScale(afterScale)
                                && ((afterScale >= PAUSE_SCALE_RATE && beforeScale < PAUSE_SCALE_RATE) || (afterScale <= PAUSE_SCALE_RATE && beforeScale > PAUSE_SCALE_RATE))) {
                                mScaleInfo.mScaleState = ScaleState.IGNORE_SCALING;
                            }
                            break;
                        // After IGNORE_SCALING_MAX_COUNT ignored events, scaling resumes, with the
                        // current scale and detector factor as the new baseline.
                        case IGNORE_SCALING:
                            mScaleInfo.mIgnoreScalingCount++;
                            if (mScaleInfo.mIgnoreScalingCount == IGNORE_SCALING_MAX_COUNT) {
                                mScaleInfo.mScaleState = ScaleState.SCALING_AFTER_PAUSE;
                                mScaleInfo.mIgnoreScalingCount = 0;
                                updateScaleInitialValue(detectorScale);
                            }
                            break;
                        // Reached only when a pinch ends during the ignore phase; the first valid
                        // scale of the next pinch resumes straight in SCALING_AFTER_PAUSE and
                        // resets the counter.
                        case PAUSE_SCALING:
                            if (isValidScale(afterScale)) {
                               mScaleInfo.mScaleState = ScaleState.SCALING_AFTER_PAUSE;
                               mScaleInfo.mIgnoreScalingCount = 0;
                            }
                            break;

                        // SCALING_AFTER_PAUSE keeps scaling with no threshold check until the
                        // pinch ends and onScaleEnd returns the state to IDLE.
                        case SCALING_AFTER_PAUSE:
                        default:
                            break;
                    }

                }

            }

            private void updateScaleInitialValue(float detectorScale) {
                mScaleInfo.mBeginScale = mScaleInfo.mScale;
                mScaleInfo.mBeginScaleDetectorFactor = detectorScale;
            }

            private boolean isValidScale(float afterScale) {
                return afterScale != -1;
            }
        };
    private final GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener =
        new GestureDetector.SimpleOnGestureListener() {
            // Raw screen position of the last scroll reference point, set on down and advanced
            // only when the Listener consumes a scroll.
            private float mOffsetX;
            private float mOffsetY;

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (e != null && isInitialized()) {
                    // Tells the Listener whether the confirmed tap came from a single pointer.
                    mListener.onSingleTapConfirmed(e.getPointerCount() == 1);
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isInitialized()) {
                    mListener.onDoubleTap();
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                if (e != null) {
                    mOffsetX = e.getRawX();
                    mOffsetY = e.getRawY();
                }
                // Returning true from onDown lets the GestureDetector go on to report scrolls and
                // taps for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once a second finger has touched, scrolling stays off until ACTION_UP or
                // ACTION_CANCEL clears mIsMultiTouched.
                if (e1 != null && e2 != null && isInitialized() && !mIsMultiTouched
                    && e1.getPointerCount() == 1 && e2.getPointerCount() == 1) {
                    float x = e2.getRawX();
                    float y = e2.getRawY();
                    // Deltas are reference minus current: a finger moving from x 300 to 250 gives
                    // dx 50.
                    float dx = mOffsetX - x;
                    float dy = mOffsetY - y;

                    // The reference point is left in place when the Listener declines, so the
                    // declined movement is added to the next delta.
                    if (mListener.onScroll(mScaleInfo.mScale, dx, dy)) {
                        mOffsetX = x;
                        mOffsetY = y;
                    }
                }
                return true;
            }
    };
    /**
     * Set by any multi-pointer event and cleared only on ACTION_UP or ACTION_CANCEL; it blocks
     * single-finger scrolling in between.
     */
    private boolean mIsMultiTouched;
    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isInitialized()) {
                if (event.getPointerCount() == 1) {// Single Touch
                    mGestureDetector.onTouchEvent(event);
                } else {// MultiTouch
                    mIsMultiTouched = true;
                    // Pinch events are dropped while scaling is disabled or the pager is not idle,
                    // so zooming and paging do not overlap.
                    if (canScaling()) {
                        mScaleGestureDetector.onTouchEvent(event);
                    }
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // ACTION_DOWN is always consumed so that the rest of the gesture keeps
                        // reaching this listener.
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mIsMultiTouched = false;
                        break;
                    default:
                        break;
                }

            } else {
                return false;
            }
            // Events are reported as not consumed only when the scale is exactly 1, the scale
            // state is IDLE and page scrolling is enabled; otherwise this listener keeps them.
            return mScaleInfo.mScale != 1f || !ScaleState.IDLE.equals(mScaleInfo.mScaleState)
                || !mIsPageScrollEnabled;
        }

    };
    private final ViewPager.OnPageChangeListener mOnPageChangeListener =
        new ViewPager.OnPageChangeListener() {
            // Last page reported as selected; it becomes the current page only once scrolling goes
            // idle.
            private int mNextPagePosition;

            @Override
            public void onPageSelected(int position) {
                if (isInitialized()) {
                    mNextPagePosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (isInitialized()) {
                    // The stored state drives canScaling and isPagerScrollIdle.
                    mPageScrollState = state;
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        mListener.onPageScrollFinished();
                        // The move is committed only if the page actually changed and the Listener
                        // approves it; otherwise mCurrentPagePosition keeps the old page.
                        if (mNextPagePosition != mCurrentPagePosition
                            && mListener.onPagePositionChanging(mCurrentPagePosition,
                                mNextPagePosition)) {
                            mCurrentPagePosition = mNextPagePosition;
                        }
                    } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        mListener.onPageScrollStarted();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
                mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
    };
    /**
     * Shared by the scale callbacks, the scroll callback (which passes the current scale) and the
     * touch listener's consume decision.
     */
    private final ScaleInfo mScaleInfo = new ScaleInfo();
    private boolean mIsScalingEnabled = true;
    /**
     * Page scrolling starts disabled, so onTouch reports every event as consumed until
     * setPageScrollEnable(true) is called.
     */
    private boolean mIsPageScrollEnabled = false;
    private int mCurrentPagePosition = INVALID_CURRENT_POSITION;
    /**
     * Field initializers run before this body, so the anonymous listeners already exist when the
     * detectors are built here.
     */
    GestureController(Context context, Listener listener) {
        if (context == null || listener == null) {
            throw new IllegalArgumentException("parameters are not allowed to be null");
        }
        mListener = listener;
        mGestureDetector = new GestureDetector(context, mSimpleOnGestureListener);
        mScaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);
    }

    View.OnTouchListener getOnTouchListener() {
        return mTouchListener;
    }

    ViewPager.OnPageChangeListener getPagerListener() {
        return mOnPageChangeListener;
    }

    float getScale() {
        return mScaleInfo.mScale;
    }

    /**
     * Changes only the committed scale; the state and baseline are untouched, and the next pinch
     * takes this value as its base in onScaleBegin.
     */
    void setScale(float scale) {
        mScaleInfo.mScale = scale;
    }

    void resetScale() {
        mScaleInfo.reset();
    }

    void setScalingEnable(boolean enable) {
        mIsScalingEnabled = enable;
    }

    void setPageScrollEnable(boolean enable) {
        mIsPageScrollEnabled = enable;
    }

    boolean isPageScrollEnabled() {
        return mIsPageScrollEnabled;
    }

    int getCurrentPagePosition() {
        return mCurrentPagePosition;
    }

    void setCurrentPagePosition(int pos) {
        mCurrentPagePosition = pos;
    }

    boolean isPagerScrollIdle() {
        return mPageScrollState == ViewPager.SCROLL_STATE_IDLE;
    }

    private boolean canScaling() {
        return mIsScalingEnabled && mPageScrollState == ViewPager.SCROLL_STATE_IDLE;
    }

    /**
     * The constructor rejects a null listener, so this is true on any constructed instance.
     */
    private boolean isInitialized() {
        return mListener != null;
    }

    private enum ScaleState {
        IDLE, SCALING, IGNORE_SCALING, PAUSE_SCALING, SCALING_AFTER_PAUSE
    }

    /**
     * Mutable pinch state: mScale is the committed scale, the mBegin fields are the baseline of
     * the current pinch or resume, and mIgnoreScalingCount counts events in IGNORE_SCALING.
     */
    private static class ScaleInfo {

        private ScaleState mScaleState = ScaleState.IDLE;
        private float mScale = 1.0f;
        private float mBeginScale = 1.0f;
        private float mBeginScaleDetectorFactor = 1.0f;

        private int mIgnoreScalingCount = 0;

        void reset() {
            mScaleState = ScaleState.IDLE;
            mScale = 1.0f;
            mBeginScale = 1.0f;
            mBeginScaleDetectorFactor = 1.0f;
            mIgnoreScalingCount = 0;
        }
    }

    /* package */interface Listener {

        public void onSingleTapConfirmed(boolean isFromSingleFinger);

        public void onDoubleTap();

        /**
         * Returning true consumes the delta and moves the scroll reference point to the current
         * position.
         */
        public boolean onScroll(float currentScale, float dx, float dy);

        /**
         * Returning true commits updateScale as the current scale.
         */
        public boolean onScaling(float updateScale, float focusX, float focusY);

        public void onScaleEnd(float scale);

        public void onPageScrollStarted();

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * Returning true makes nextPosition the current page position.
         */
        public boolean onPagePositionChanging(int currentPosition, int nextPosition);

        public void onPageScrollFinished();
    }

}
