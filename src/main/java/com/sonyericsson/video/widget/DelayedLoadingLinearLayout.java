/*
 * LinearLayout, filled from loading_videos_internal, that waits one second before becoming
 * visible. setVisibility only records the requested value, which getVisibility reports back, and
 * hands the real change to a handler on the main looper. VISIBLE is applied after DELAY_TIME ms,
 * while INVISIBLE or GONE is applied at once and cancels any pending show. The real change is made
 * on both the layout and its first child, so a show followed by a hide within one second never
 * appears.
 */
package com.sonyericsson.video.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.video.R;

/**
 * LinearLayout that delays showing loading-view since the start of it.
 */
public class DelayedLoadingLinearLayout extends LinearLayout {
    private static final int DELAY_TIME = 1000;
    /**
     * Holds the visibility last requested through setVisibility; it can differ from the real one
     * for up to DELAY_TIME after a VISIBLE request.
     */
    private int mPseudoVisibility = VISIBLE;

    private View mChild;
    private TextView mTextView;

    /**
     * Constructor
     *
     * @param context {@link Context}
     */
    public DelayedLoadingLinearLayout(Context context) {
        super(context);
        mHandler = new VisibleControlHandler(context.getMainLooper());
        init(context);
    }

    /**
     * Constructor
     *
     * @param context {@link Context}
     * @param attrs {@link android.util.AttributeSet}
     */
    public DelayedLoadingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new VisibleControlHandler(context.getMainLooper());
        init(context);
    }

    /**
     * Constructor
     *
     * @param context {@link Context}
     * @param attrs {@link android.util.AttributeSet}
     * @param defStyle Default style
     */
    public DelayedLoadingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHandler = new VisibleControlHandler(context.getMainLooper());
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.loading_videos_internal, this, true);
        if (getChildCount() > 0) {
            mChild = getChildAt(0);
        }
        mTextView = (TextView)findViewById(R.id.loading_videos_text);
    }

    /**
     * Set text color of loading-text.
     *
     * @param color color
     */
    public void setTextColor(final int color) {
        if (mTextView != null) {
            mTextView.setTextColor(color);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A layout declared visible in XML is first made invisible and then routed through
        // setVisibility, so it too appears only after the delay.
        mPseudoVisibility = super.getVisibility();
        if (mPseudoVisibility == View.VISIBLE) {
            setVisibilityInternal(View.INVISIBLE);
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearDelayedMessage();
    }

    @Override
    public void setVisibility(int visibility) {
        // Other values are ignored and leave both the recorded and the real visibility unchanged.
        if (visibility == View.VISIBLE
                || visibility == View.INVISIBLE || visibility == GONE) {
            mPseudoVisibility = visibility;
            if (visibility == View.VISIBLE) {
                // Each VISIBLE call queues its own delayed message, with the visibility as the
                // message code and the layout as its object.
                Message msg = mHandler.obtainMessage(visibility, this);
                mHandler.sendMessageDelayed(msg, DELAY_TIME);
            } else {
                // View.VISIBLE is 0, so this removes pending delayed shows; e.g. VISIBLE at 0 ms
                // and then GONE at 400 ms cancels the show and applies GONE at once.
                mHandler.removeMessages(0);
                mHandler.obtainMessage(visibility, this).sendToTarget();
            }
        }
    }

    @Override
    public int getVisibility() {
        return mPseudoVisibility;
    }

    private void setVisibilityInternal(int visibility) {
        super.setVisibility(visibility);
        if (mChild != null) {
            mChild.setVisibility(visibility);
        }
    }

    /**
     * Being static, the handler keeps no reference to an outer layout; the target layout travels
     * in msg.obj and the visibility in msg.what.
     */
    private static class VisibleControlHandler extends Handler {
        private VisibleControlHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int visibility = msg.what;
            DelayedLoadingLinearLayout view = (DelayedLoadingLinearLayout)msg.obj;
            view.setVisibilityInternal(visibility);
        }
    }

    private final Handler mHandler;
    private void clearDelayedMessage() {
        // Drops pending delayed shows so that none runs after the layout leaves the window.
        mHandler.removeMessages(0);
    }
}
