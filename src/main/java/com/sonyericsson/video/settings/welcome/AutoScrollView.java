/*
 * Cycles a list of inflated pages through the view one at a time: each page slides in from the
 * right while the previous one slides out to the left, then stays before the next step. Two
 * runnables posted on one Handler alternate. The scroll-start step picks the next index, animates,
 * and schedules the scroll-end step 600 ms later; that step hides the old page, records the new
 * index, and schedules the next start 5500 ms later. Pages hear of each phase through
 * PageScrollListener, and the owner through OnScrollListener.
 */
package com.sonyericsson.video.settings.welcome;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * View which automatically scrolls child views.
 */
public class AutoScrollView extends RelativeLayout {

    /**
     * Delay in milliseconds before the first scroll after start() or initViews().
     */
    private static final long DURATION_INIT_START = 100;

    private static final long DURATION_SCROLLING = 300;

    /**
     * How long a settled page stays before the next scroll begins; with the 600 ms scroll, one
     * page cycle lasts 6100 ms.
     */
    private static final long DURATION_STAYING = 5500;

    private final Handler mHandler = new Handler();

    private final List<View> mViews = new ArrayList<View>();

    private int[] mLayoutIds;

    private OnScrollListener mListener;

    /**
     * Index into mViews of the page on screen, or -1 before any page has scrolled in.
     */
    private int mCurrentCenter;

    private ScrollState mState = ScrollState.IDLE;

    /**
     * Read only when a scroll is about to begin, so stop() takes effect at the next step rather
     * than cutting off a slide in progress.
     */
    private boolean mIsStarted;

    private Runnable mOnScrollStartRunnable = new Runnable() {
        @Override
        public void run() {
            onScrollStart();
        }
    };

    private Runnable mOnScrollEndRunnable = new Runnable() {
        @Override
        public void run() {
            onScrollEnd();
        }
    };

    public AutoScrollView(final Context context) {
        super(context);
    }

    public AutoScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Initializes views to be automatically scrolled.
     *
     * The scroll starts with the top layout given as parameter.
     *
     * @param layoutIds The IDs of layouts to be added.
     * @param l Listen to scroll events.
     */
    public void initViews(final int[] layoutIds, final OnScrollListener l) {
        mViews.clear();
        mLayoutIds = Arrays.copyOf(layoutIds, layoutIds.length);
        mListener = l;
        populateViews();
        // Every page starts hidden and the state is reset to STOPPED, so a scroll is scheduled
        // here only if start() was already called; otherwise start() schedules it later.
        initializeStates();
        if (mIsStarted) {
            mState = ScrollState.STAYING;
            mHandler.postDelayed(mOnScrollStartRunnable, DURATION_INIT_START);
        }
    }

    /**
     * Starts the auto scroll.
     */
    public void start() {
        mIsStarted = true;
        if (mState.equals(ScrollState.STOPPED)) {
            mState = ScrollState.STAYING;
            mHandler.postDelayed(mOnScrollStartRunnable, DURATION_INIT_START);
        }
    }

    /**
     * Stops the auto scroll.
     */
    public void stop() {
        mIsStarted = false;
    }

    private void populateViews() {
        final LayoutInflater inflater =
                (LayoutInflater)getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        for (final int layoutId : mLayoutIds) {
            final View v = inflater.inflate(layoutId, null, false);
            addView(v);
            mViews.add(v);
        }
    }

    private void initializeStates() {
        mState = ScrollState.STOPPED;
        mCurrentCenter = -1;
        for (int i = 0; i < mViews.size(); i++) {
            mViews.get(i).setVisibility(View.INVISIBLE);
        }
    }

    private void onScrollStart() {
        int next = 0;
        View out = null;
        if (mCurrentCenter >= 0) {
            // Wraps past the last page: with three pages the order is 0, 1, 2, 0. Before any page
            // is shown (index -1) the first page is index 0 and there is no outgoing view, so the
            // list must not be empty once scrolling runs.
            next = (mCurrentCenter + 1) % mViews.size();
            out = mViews.get(mCurrentCenter);
        }

        // With a single page, the second pass gives (0 + 1) % 1 = 0, equal to the current index,
        // so scrolling ends after that page has slid in once.
        if (next == mCurrentCenter || !mIsStarted) {
            mState = ScrollState.STOPPED;
        } else {
            mState = ScrollState.SCROLLING;
            // The outgoing and the incoming animations run one after the other.
            mHandler.postDelayed(mOnScrollEndRunnable, DURATION_SCROLLING + DURATION_SCROLLING);

            final View in = mViews.get(next);
            // The incoming page is made visible before its slide so it is drawn as it enters;
            // pages off screen stay INVISIBLE.
            in.setVisibility(View.VISIBLE);
            notifyPageIn(in);
            startScroll(in, out);
            if (mListener != null) {
                // On the first scroll, from is -1.
                mListener.onScrollStart(mCurrentCenter, next);
            }
        }
    }

    private void onScrollEnd() {
        int next = 0;
        View out = null;
        if (mCurrentCenter >= 0) {
            next = (mCurrentCenter + 1) % mViews.size();
            out = mViews.get(mCurrentCenter);
        }

        if (next == mCurrentCenter) {
            mState = ScrollState.STOPPED;
        } else {
            mState = ScrollState.STAYING;
            // The next scroll is scheduled before the notifications. mCurrentCenter is updated
            // last, so the listener still receives the old index as from.
            mHandler.postDelayed(mOnScrollStartRunnable, DURATION_STAYING);

            final View in = mViews.get(next);
            if (out != null) {
                notifyPageOut(out);
                // The outgoing page is hidden only here, after both slides have finished.
                out.setVisibility(View.INVISIBLE);
            }
            notifyPageSettled(in);
            if (mListener != null) {
                mListener.onScrollEnd(mCurrentCenter, next);
            }
            mCurrentCenter = next;
        }
    }

    private void startScroll(final View in, final View out) {
        if (out != null) {
            // The width is read when each scroll starts, so the slide distance follows the view's
            // current size.
            final ObjectAnimator outAnim = ObjectAnimator.ofFloat(out, "translationX", 0.0F, -getWidth());
            outAnim.setDuration(DURATION_SCROLLING);
            outAnim.start();
        }
        if (in != null) {
            // The incoming view is parked at the right edge at once because its animator waits
            // DURATION_SCROLLING before applying any value, and the view has just been made
            // visible.
            in.setTranslationX(getWidth());
            final ObjectAnimator inAnim = ObjectAnimator.ofFloat(in, "translationX", getWidth(), 0.0F);
            inAnim.setDuration(DURATION_SCROLLING);
            inAnim.setStartDelay(DURATION_SCROLLING);
            inAnim.start();
        }
    }

    private void notifyPageSettled(final View v) {
        // Every page root view must implement PageScrollListener; a view that does not makes this
        // cast throw ClassCastException.
        final PageScrollListener l = (PageScrollListener)v;
        if (l != null) {
            l.onPageSettled();
        }
    }

    private void notifyPageIn(final View v) {
        final PageScrollListener l = (PageScrollListener)v;
        if (l != null) {
            l.onPageIn();
        }
    }

    private void notifyPageOut(final View v) {
        final PageScrollListener l = (PageScrollListener)v;
        if (l != null) {
            l.onPageOut();
        }
    }

    /**
     * IDLE holds only before the first initViews. start() begins a new cycle only from STOPPED,
     * which the step methods set when they end a cycle without posting anything.
     */
    private enum ScrollState {
        IDLE, SCROLLING, STAYING, STOPPED
    }

    interface OnScrollListener {

        void onScrollStart(final int from, final int to);

        void onScrollEnd(final int from, final int to);

    }
}
