package com.sonyericsson.video.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterViewAnimator;

import com.sonyericsson.video.common.ScreenStatusChecker;

import java.util.ArrayList;

/**
 * Customized The extension of AdapterViewAnimator.
 */
public class CustomizedAdapterViewAnimator extends AdapterViewAnimator {

    private Adapter mAdapter;
    private final ArrayList<Integer> mSkippedList = new ArrayList<Integer>();
    private static final int DEFAULT_INTERVAL = 1000;
    private int mAnimationInterval = DEFAULT_INTERVAL;
    private boolean mIsStarted;
    private boolean mIsVisible;
    private boolean mIsAutoStart;

    private static final int LOOP_MSG = 1;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // No tick is taken once every child is in the skipped list. No new message is sent, so
            // the loop ends until something calls updateRunning again.
            if (msg.what != LOOP_MSG
                    || mSkippedList.size() == getCount()) {
                return;
            }
            final int next = getDisplayedChild() + 1;
            // Wraps past the last child. With 4 children and child 3 shown, the next index is 0.
            final int nextIdx = next >= getCount() ? 0 : next;
            // A skipped index is passed over. The search starts at nextIdx rather than at the
            // current child.
            if (mSkippedList.contains(nextIdx)) {
                skipNext(nextIdx);
            } else {
                showNext();
                // The message has been consumed, so the next tick only exists if it is scheduled
                // again here.
                updateRunning(isShown());
            }
        }

        // Searches forward from nextIdx to the end, then from 0 up to nextIdx. The first child not
        // in mSkippedList is shown.
        private void skipNext(int nextIdx) {
            for (int i = nextIdx; i < getCount(); i++) {
                if (!mSkippedList.contains(i)) {
                    setDisplayedChild(i);
                    updateRunning(isShown());
                    return;
                }
            }

            for (int i = 0; i < nextIdx; i++) {
                if (!mSkippedList.contains(i)) {
                    setDisplayedChild(i);
                    updateRunning(isShown());
                    return;
                }
            }
        }
    };

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onInvalidated() {
            // Only invalidation resumes the loop. onChanged leaves the schedule as it is.
            resumeAutoAnimation();
        }

        @Override
        public void onChanged() {
            //do nothing
        }
    };

    /**
     * Constructor of CustomizedAdapterViewAnimator
     *
     * @param context The application's environment
     */
    public CustomizedAdapterViewAnimator(Context context) {
        super(context);
    }

    /**
     * Constructor of CustomizedAdapterViewAnimator
     *
     * @param context The application's environment
     * @param attrs the attributes
     */
    public CustomizedAdapterViewAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomizedAdapterViewAnimator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomizedAdapterViewAnimator(Context context, AttributeSet attrs, int defStyleAttr,
                                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the measured size from super. Under AT_MOST or EXACTLY the view takes the full
        // spec size; under UNSPECIFIED it takes the suggested minimum. The children's size is not
        // used.
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout. A started animation picks up again once the view is laid out.
        resumeAutoAnimation();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mIsVisible = (visibility == View.VISIBLE);

        if (mIsVisible) {
            resumeAutoAnimation();
        } else {
            // Cancels only the pending tick. mIsStarted stays set, so becoming visible again can
            // resume.
            updateRunning(false);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Skipped indices and any pending tick belong to the previous adapter, so both are
        // dropped.
        mHandler.removeMessages(LOOP_MSG);
        mSkippedList.clear();
        if (mAdapter != null) {
            // The old adapter is unregistered so that its invalidation no longer restarts this
            // view.
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;

        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    /**
     * Skip current image
     *
     * @return true means there is next image to show, or false
     */
    public boolean skip() {
        if (isEnableRunning()) {
            // Marks the current child as skipped and sends a tick at once instead of after the
            // interval.
            mSkippedList.add(getDisplayedChild());
            mHandler.removeMessages(LOOP_MSG);
            mHandler.sendEmptyMessage(LOOP_MSG);
        }
        // The result does not depend on whether a tick was sent. It is true only with two or more
        // children and fewer skipped entries than children.
        return getCount() > 1 && getCount() > mSkippedList.size();
    }

    /**
     * Set whether a started animation resumes automatically after layout, visibility
     * or data changes
     *
     * @param autoStart Resume animation automatically
     */
    public void setAutoStart(boolean autoStart) {
        mIsAutoStart = autoStart;
    }

    /**
     * Start animation
     */
    public void startAutoAnimation() {
        mIsStarted = true;
        updateRunning(true);
    }

    /**
     * Set the interval of animation
     *
     * @param interval The interval of image change
     */
    public void setAnimationInterval(int interval) {
        // Takes effect when the next tick is scheduled. A tick that is already pending keeps its
        // old delay.
        mAnimationInterval = interval;
    }

    /**
     * Stop do animation
     */
    public void stopAutoAnimation() {
        mIsStarted = false;
        updateRunning(false);
    }

    /**
     * Restarts the loop only when auto start is enabled and the caller has not stopped the
     * animation. Layout, visibility and data invalidation all come through here.
     */
    private void resumeAutoAnimation() {
        if (mIsAutoStart && mIsStarted) {
            startAutoAnimation();
        }
    }

    private void updateRunning(boolean enable) {
        if (!enable) {
            mHandler.removeMessages(LOOP_MSG);
        } else if (!isEnableRunning()) {
            // Drops a pending tick when the running conditions no longer hold, for example when
            // the adapter has one item or the screen is off.
            mHandler.removeMessages(LOOP_MSG);
        } else if (!mHandler.hasMessages(LOOP_MSG)) {
            mHandler.sendEmptyMessageDelayed(LOOP_MSG, mAnimationInterval);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        View newFocusView = getCurrentView();
        if (newFocusView != null) {
            if (!newFocusView.hasFocus()) {
                // After any child takes focus, focus is moved on to the displayed view if it does
                // not already hold it.
                newFocusView.requestFocus();
            }
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Forward focus goes to the displayed view. Other directions use the default search.
        if (FOCUS_FORWARD == direction) {
            View newFocusView = getCurrentView();
            if (newFocusView != null) {
                return newFocusView.requestFocus();
            }
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    private boolean isEnableRunning() {
        // The loop needs at least 2 items, a visible window and a started state.
        if (mAdapter == null
                || mAdapter.getCount() <= 1
                || !mIsVisible
                || !mIsStarted) {
            return false;
        }

        Context context = getContext();
        if (context == null) {
            return false;
        }

        // The loop also needs the screen on and the lock screen not shown.
        if (!ScreenStatusChecker.isScreenOn(context)
                || ScreenStatusChecker.isShownLockScreen(context)) {
            return false;
        }

        return true;
    }
}
