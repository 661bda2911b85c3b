/*
 * Draws a small map on the view. The surface rectangle appears as a translucent black fill with a
 * white outline, and the visible region as a fill in the indicator color. Both are mapped from a
 * coordinate rectangle into the view's bounds. setCoordinateRect sets that coordinate space, and
 * updateValues supplies the two rectangles and redraws. Nothing is drawn until both the coordinate
 * and surface rectangles are non-empty. inscribedRect does the mapping: it scales uniformly so the
 * coordinate rectangle fits inside the view, then centers it.
 */
package com.sonyericsson.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ResourceUtils;

/**
 * This class shows a scale indicator.
 */
public class ScaleIndicatorView extends View {
    /**
     * Both rectangles are in the coordinate space given to setCoordinateRect, and the values are
     * copied in.
     */
    private final RectF mVisibleRect = new RectF();
    private final RectF mSurfaceRect = new RectF();
    /**
     * Despite its name, this field holds the coordinate space for every draw, not just a scratch
     * value.
     */
    private final RectF mTmpCoordinate = new RectF();
    /**
     * Scratch rectangles are reused on each draw; inscribedRect rewrites them in place.
     */
    private final RectF mTmpScreen = new RectF();
    private final RectF mTmpScaled = new RectF();
    private final Paint mPaint = new Paint();
    private final RectF mDebug = new RectF();
    private final int mIndicatorColor;

    /**
     * Constructor
     * @param context context
     */
    public ScaleIndicatorView(Context context) {
        super(context);
        mIndicatorColor = ResourceUtils.getColor(context, R.color.zoom_scale_indicator_color);
    }

    /**
     * Constructor
     * @param context context
     * @param attrs attributes
     */
    public ScaleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIndicatorColor = ResourceUtils.getColor(context, R.color.zoom_scale_indicator_color);
    }

    /**
     * Constructor
     * @param context context
     * @param attrs attributes
     * @param defStyle default style
     */
    public ScaleIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIndicatorColor = ResourceUtils.getColor(context, R.color.zoom_scale_indicator_color);
    }

    /**
     * Set the screen coordinate of rectView in inscribed indicator in.
     * @param left Left coordinate
     * @param top Top coordinate
     * @param right Right coordinate
     * @param bottom Bottom coordinate
     */
    public void setCoordinateRect(float left, float top, float right, float bottom) {
        // This does not invalidate, so the new space shows only on the next redraw, such as one
        // triggered by updateValues.
        mTmpCoordinate.set(left, top, right, bottom);
    }

    /**
     * Update rect values
     * @param visibleRect Dimension of visible region on indicator
     * @param surfaceRect Dimension of surface view
     */
    public void updateValues(RectF visibleRect, RectF surfaceRect) {
        mVisibleRect.set(visibleRect);
        mSurfaceRect.set(surfaceRect);
        invalidate();
    }

    /**
     * Clear all rect values
     */
    public void reset() {
        // After a reset, isValid fails and onDraw draws nothing of its own.
        mSurfaceRect.setEmpty();
        mVisibleRect.setEmpty();
        mTmpCoordinate.setEmpty();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isValid()) {
            super.onDraw(canvas);
            return;
        }
        mPaint.setColor(Color.BLACK);
        // setColor also sets alpha to 255, so the alpha is applied after it. A value of 51 out of
        // 255 is 20% opacity.
        mPaint.setAlpha(51);
        mPaint.setStyle(Paint.Style.FILL);
        mTmpScreen.set(mSurfaceRect);
        inscribedRect(mTmpCoordinate, mTmpScreen);
        canvas.drawRect(mTmpScreen, mPaint);

        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is 2 raw pixels, not scaled by density.
        mPaint.setStrokeWidth(2);
        // The rectangle is reloaded from mSurfaceRect because the previous inscribedRect call
        // changed mTmpScreen.
        mTmpScreen.set(mSurfaceRect);
        inscribedRect(mTmpCoordinate, mTmpScreen);
        canvas.drawRect(mTmpScreen, mPaint);

        // The visible-region fill is optional; an empty mVisibleRect draws only the surface.
        if (!mVisibleRect.isEmpty()) {
            mTmpScaled.set(mVisibleRect);
            inscribedRect(mTmpCoordinate, mTmpScaled);
            mPaint.setColor(mIndicatorColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(mTmpScaled, mPaint);
        }

        super.onDraw(canvas);
    }

    private void inscribedRect(RectF coordinate, RectF result) {
        // The smaller ratio makes the whole coordinate rectangle fit. For a 200×100 view and
        // coordinate rectangle (0,0,1000,1000), rate = min(0.2, 0.1) = 0.1. A rectangle
        // (500,500,1000,1000) scales to (50,50,100,100), then shifts by dx = (200−100)/2 = 50 and
        // dy = 0, ending at (100,50,150,100).
        float rate = Math.min(getWidth() / coordinate.width(), getHeight() / coordinate.height());
        // The rectangle is moved to the coordinate origin before scaling, so the scale applies to
        // offsets within the coordinate space.
        result.offset(-coordinate.left, -coordinate.top);
        result.set(result.left * rate, result.top * rate, result.right * rate, result.bottom * rate);
        float centeringDx = (getWidth() - coordinate.width() * rate) / 2.0f;
        float centeringDy = (getHeight() - coordinate.height() * rate) / 2.0f;
        result.offset(centeringDx, centeringDy);
    }

    private boolean isValid() {
        // isEmpty is true when width or height is zero or less, so this check keeps inscribedRect
        // from dividing by a zero size.
        return !mTmpCoordinate.isEmpty() && !mSurfaceRect.isEmpty();
    }
}
