/*
 * A plain View whose touch events first pass through a TouchCancelController built with the
 * device's scaled touch slop. Once a press moves past the slop, the view gets one ACTION_CANCEL
 * and no further events until the next down.
 */
package com.sonyericsson.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TouchCancelableView extends View {

    private final TouchCancelController mTouchCancelController;

    public TouchCancelableView(Context context) {
        super(context);
        final ViewConfiguration conf = ViewConfiguration.get(context);
        mTouchCancelController = new TouchCancelController(conf.getScaledTouchSlop());
    }

    public TouchCancelableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration conf = ViewConfiguration.get(context);
        mTouchCancelController = new TouchCancelController(conf.getScaledTouchSlop());
    }

    public TouchCancelableView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        final ViewConfiguration conf = ViewConfiguration.get(context);
        mTouchCancelController = new TouchCancelController(conf.getScaledTouchSlop());
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        boolean ret = false;
        // When the controller filters an event, the view's own handling is skipped and false is
        // returned, so the parent sees it as not consumed.
        if (mTouchCancelController.dispatchTouchEvent(ev)) {
            ret |= super.dispatchTouchEvent(ev);
        }
        return ret;
    }
}
