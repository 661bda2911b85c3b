/*
 * Draws the pressed or focused foreground selector either over the whole view or, when fitting is
 * on, over only the rectangle the image covers after scaling, clipped to the view.
 */
package com.sonyericsson.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * An image view whose pressed/focused selector (its foreground) covers either the whole view
 * or only the part the image is drawn on.
 */
public class CustomizedImageView extends RecycleCheckImageView {
    private boolean mFitSelectorToImage;
    private final RectF mImageRect = new RectF();

    public CustomizedImageView(Context context) {
        super(context);
    }

    public CustomizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls invalidate so the selector is redrawn over the new area straight away.
     */
    public void fitSelectorToImage(boolean fit) {
        mFitSelectorToImage = fit;
        invalidate();
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        Drawable selector = getForeground();
        Drawable image = getDrawable();
        if (mFitSelectorToImage && selector != null && image != null) {
            mImageRect.set(image.getBounds());
            // The image matrix maps the drawable's bounds into the content area, and adding the
            // padding moves them into view coordinates.
            getImageMatrix().mapRect(mImageRect);
            mImageRect.offset(getPaddingLeft(), getPaddingTop());
            Rect bounds = new Rect();
            mImageRect.round(bounds);
            bounds.intersect(0, 0, getWidth(), getHeight());
            // The selector's previous bounds are put back after drawing, so whatever else sizes
            // the foreground still sees them.
            Rect previous = selector.copyBounds();
            selector.setBounds(bounds);
            selector.draw(canvas);
            selector.setBounds(previous);
            return;
        }
        super.onDrawForeground(canvas);
    }
}
