package com.sonyericsson.video.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import com.sonyericsson.video.common.WindowUtils;

/**
 * Controller for MiniPlayer removing.
 */
public class RemoveViewController {

    private RemoveView mRemoveView;
    private final Context mContext;
    private RemoveViewAnimation mRemoveViewAnimation;

    /**
     * Constructor.
     *
     * @param context Context
     */
    public RemoveViewController(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("argument must not be null!");
        }

        mContext = context;
    }

    /**
     * Set the RemoveView instance.
     *
     * @param removeView RemoveView
     */
    public void setRemoveView(RemoveView removeView) {
        // A previous view is shrunk and slid out, and both references are dropped before the new
        // view is taken.
        if (mRemoveView != null && mRemoveViewAnimation != null) {
            mRemoveView.startAnimation(false);
            mRemoveView = null;
            mRemoveViewAnimation.startAnimation(false);
            mRemoveViewAnimation = null;
        }
        mRemoveView = removeView;
        if (mRemoveView != null) {
            refresh();
            mRemoveViewAnimation = new RemoveViewAnimation(mContext, mRemoveView);
        }
    }

    private void refresh() {
        if (mRemoveView != null) {
            // RemoveView ignores the specs and always measures to its fixed size, so UNSPECIFIED
            // is enough here.
            int ws = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int hs = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mRemoveView.measure(ws, hs);

            Point size = WindowUtils.getDisplaySize(mContext);
            int width = mRemoveView.getMeasuredWidth();
            int height = mRemoveView.getMeasuredHeight();
            // bottom is the gap between the screen bottom and the view's bottom edge, which puts
            // the view's center getMiniPlayerCenterY above the screen bottom. For example, with
            // center 300 and height 100, bottom is 250. On a 1920 px screen the view spans 1570 to
            // 1670, so its center is at 1620.
            int bottom = MiniPlayerResourceManager.getMiniPlayerCenterY(mContext) -
                    (int)(height * 0.5f);
            int paddingLeft = MiniPlayerResourceManager.getRemoveViewPaddingStart(mContext, width);

            // Laid out directly in display coordinates, without a layout pass from a parent.
            mRemoveView.layout(paddingLeft, size.y - height - bottom, paddingLeft + width,
                    size.y - bottom);
        }
    }

    /**
     * Do RemoveView slide-in animation
     */
    public void slideIn() {
        if (mRemoveViewAnimation != null) {
            mRemoveViewAnimation.start(true);
        }
    }

    /**
     * Do RemoveView slide-out animation
     */
    public void slideOut() {
        if (mRemoveView != null && mRemoveViewAnimation != null) {
            mRemoveViewAnimation.start(false);
            // Slide-out also shrinks the circle back to normal size.
            mRemoveView.startAnimation(false);
        }
    }

    /**
     * start remove animation
     */
    public void startRemoveAnimation() {
        if (mRemoveViewAnimation != null) {
            mRemoveViewAnimation.startRemoveAnimation();
        }
    }

    /**
     * Inflates the remove view if moving view is touching it.
     *
     * @param rect Rect to be compared
     */
    public void inflateIfIntersect(Rect rect) {
        if (rect != null && mRemoveView != null) {
            // Touching inflates the circle and not touching deflates it. RemoveView ignores
            // repeats of the same state.
            if (intersect(rect)) {
                mRemoveView.startAnimation(true);
            } else {
                mRemoveView.startAnimation(false);
            }
        }
    }

    /**
     * Returns if the given rect intersects with this view.
     *
     * @param rect rect to be compared
     * @return {@code true} if it is intersect, otherwise {@code false}
     */
    public boolean intersect(Rect rect) {
        boolean ret = false;
        if (mRemoveView != null) {
            Rect removeViewRect = new Rect();
            mRemoveView.getGlobalVisibleRect(removeViewRect);
            // Rect.intersect overwrites the caller's rect with the overlap when the two rects
            // intersect.
            ret = rect.intersect(removeViewRect);
        }
        return ret;
    }

    /**
     * Get center position of remove view.
     *
     * @return center position of remove view
     */
    public PointF getRemoveViewCenterPosition() {
        Rect removeViewRect = new Rect();
        // Requires setRemoveView to have been called with a non-null view.
        mRemoveView.getGlobalVisibleRect(removeViewRect);
        return new PointF(removeViewRect.centerX(), removeViewRect.centerY());
    }
}
