/*
 * Draws a white, shadowed circle with a black X at its center, and grows the circle on request. A
 * ValueAnimator running from 1.0 to 1.5 scales the circle's radius. startAnimation plays it
 * forward or in reverse, and each frame invalidates the view. onDraw then paints the circle at the
 * current scale into an offscreen bitmap and copies that bitmap to the screen. The view's size is
 * set once in init and ignores measure specs; the X path is rebuilt on each measure, so the X only
 * appears once the view has been measured.
 */
package com.sonyericsson.video.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;

/**
 * RemoveView shows cross button if mini player is removable
 */
public class RemoveView extends View {

    /**
     * Both values are in dp; init multiplies them by display density, so at density 3.0 they
     * become about 5 px.
     */
    private static final float SHADOW_RADIUS = 1.67f;
    private static final float STROKE_WIDTH = 1.67f;
    private static final int CIRCLE_BG_COLOR = Color.rgb(255, 255, 255);
    private static final int CROSS_COLOR = Color.rgb(0, 0, 0);
    private static final int ANIMATION_DURATION = 200;
    /**
     * The circle-radius scale runs from ANIMATION_MIN to ANIMATION_MAX. The circle is drawn into
     * an mSize-square bitmap, so the grown circle shows in full only if 1.5 × mRadius fits within
     * half of mSize.
     */
    private static final float ANIMATION_MIN = 1.0f;
    private static final float ANIMATION_MAX = 1.5f;

    private Path mXPath;
    private float mXSize;
    private float mRadius;
    /**
     * Holds the last requested direction. It starts false, so a first startAnimation(false) does
     * nothing.
     */
    private boolean mIsForwarding;
    /**
     * The circle is painted into this bitmap through mBitmapCanvas, then copied onto the view's
     * canvas.
     */
    private Bitmap mCircle;
    private Canvas mBitmapCanvas;
    private Paint mPaintX;
    private Paint mPaintCircle;
    private int mSize;

    private ValueAnimator mAnimator;

    /**
     * Constructor
     *
     * @param context
     */
    public RemoveView(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public RemoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public RemoveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Start animation
     *
     * @param isForward forward animation or not
     */
    public void startAnimation(boolean isForward) {
        // A request in the same direction as the last one is ignored, so repeated calls do not
        // restart the animation.
        if (mIsForwarding != isForward) {
            if (isForward) {
                mAnimator.start();
            } else {
                // If the animator is running, reverse() turns back from the current value. If it
                // is not running, it plays the whole range from 1.5 down to 1.0.
                mAnimator.reverse();
            }
            mIsForwarding = isForward;
        }
    }

    /**
     * The view always has a fixed size regardless of the measure specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mSize, mSize);
        // The X is centered on the measured size, so the path must be rebuilt after each measure.
        createXPath();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float scale = getAnimationValue();
        // The bitmap is cleared first; otherwise a shrinking circle would leave the larger
        // circle's pixels behind.
        mBitmapCanvas.drawColor(0x0, PorterDuff.Mode.CLEAR);
        mBitmapCanvas.drawCircle(getMeasuredWidth() * 0.5f, getMeasuredHeight() * 0.5f,
                mRadius * scale, mPaintCircle);
        canvas.drawBitmap(mCircle, 0, 0, mPaintCircle);

        // The path stays null until the first onMeasure.
        if (mXPath != null) {
            canvas.drawPath(mXPath, mPaintX);
        }
    }

    private float getAnimationValue() {
        float ret = (Float) mAnimator.getAnimatedValue();
        // Values below 1.0, which an interpolator can yield, are raised to 1.0 so the circle never
        // drops below mRadius. Values above 1.5 pass through unchanged.
        if (ret < ANIMATION_MIN) {
            ret = ANIMATION_MIN;
        }
        return ret;
    }

    private void init() {
        mAnimator = ValueAnimator.ofFloat(ANIMATION_MIN, ANIMATION_MAX);
        // Below Lollipop, the animator keeps ValueAnimator's default accelerate-decelerate
        // interpolator.
        if (DeviceProperty.isLollipopOrLater()) {
            Interpolator interpolator = AnimationUtils.loadInterpolator(getContext(),
                    R.interpolator.remove_view_inflate);
            mAnimator.setInterpolator(interpolator);
        }
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame redraws the view, so onDraw picks up the new scale.
                invalidate();
            }
        });

        // These values are read once. mSize fixes both the measured size and the bitmap size, and
        // a zero mSize makes createBitmap throw IllegalArgumentException.
        mSize = MiniPlayerResourceManager.getRemoveViewSize(getContext());
        mRadius = MiniPlayerResourceManager.getRemoveViewRadius(getContext());
        mXSize = MiniPlayerResourceManager.getRemoveViewXSize(getContext());

        // density depending stuff
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float shadowRadius = SHADOW_RADIUS * metrics.density;
        float strokeWidth = STROKE_WIDTH * metrics.density;

        mPaintCircle = new Paint();
        mPaintCircle.setColor(CIRCLE_BG_COLOR);
        mPaintCircle.setAntiAlias(true);
        // The shadow layer blurs black around the circle's edge.
        mPaintCircle.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
        mCircle = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
        mBitmapCanvas = new Canvas();
        mBitmapCanvas.setBitmap(mCircle);

        mPaintX = new Paint();
        mPaintX.setColor(CROSS_COLOR);
        mPaintX.setStrokeWidth(strokeWidth);
        // STROKE style draws the path's two segments as lines.
        mPaintX.setStyle(Paint.Style.STROKE);
    }

    private void createXPath() {
        float centerX = getMeasuredWidth() * 0.5f;
        float centerY = getMeasuredHeight() * 0.5f;

        mXPath = new Path();
        // The path is two diagonals of an mXSize square centered in the view. For a 100 px view
        // with mXSize 20, the segments run (40,40)→(60,60) and (40,60)→(60,40).
        mXPath.moveTo(centerX - mXSize * 0.5f, centerY - mXSize * 0.5f);
        mXPath.lineTo(centerX + mXSize * 0.5f, centerY + mXSize * 0.5f);
        mXPath.moveTo(centerX - mXSize * 0.5f, centerY + mXSize * 0.5f);
        mXPath.lineTo(centerX + mXSize * 0.5f, centerY - mXSize * 0.5f);
    }
}
