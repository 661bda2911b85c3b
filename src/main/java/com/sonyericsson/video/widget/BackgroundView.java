package com.sonyericsson.video.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RelativeLayout} with having background as Drawable.
 */
public class BackgroundView extends RelativeLayout {

    private static final int BACKGROUND_COLOR = Color.BLACK;
    private static final int GRADIENT_TOP_COLOR = Color.rgb(179, 50, 38);
    private static final int GRADIENT_BOTTOM_COLOR = Color.rgb(179, 36, 36);

    private final Paint mGradientPaint = new Paint();
    private final RectF mPaintingRectF = new RectF();
    private final List<Drawable> mDrawables = new ArrayList<Drawable>();

    private Paint mCurrentPaint;
    /**
     * Set whenever size or content may have changed. onDraw then recomputes the rect and drawable
     * bounds once and clears the flag.
     */
    private boolean mBackgroundChanged;

    /**
     * Color of background view.
     */
    public enum ColorMode {
        /**
         * Default color
         */
        DEFAULT,
        /**
         * Gradient color
         */
        GRADIENT,
    }

    /**
     * Create a new BackgroundView.
     * 
     * @param context A {@link Context}
     */
    public BackgroundView(final Context context) {

        super(context);
        init();
    }

    /**
     * Create a new BackgroundView.
     * 
     * @param context A {@link Context}
     * @param attrs A {@link AttributeSet}
     * 
     * @internal
     */
    public BackgroundView(final Context context, final AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    /**
     * Create a new BackgroundView.
     * 
     * @param context A {@link Context}
     * @param attrs A {@link AttributeSet}
     * @param defStyle A default style
     * 
     * @internal
     */
    public BackgroundView(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);
        init();
    }

    /**
     * Add a Drawable resource to BackgroundView.
     * 
     * @param resId Id of Drawable resource which is intended to add.
     */
    public void addDrawableResource(final int resId) {

        Resources r = getContext().getResources();
        Drawable drawable = r.getDrawable(resId);
        addDrawable(drawable);
    }

    /**
     * Add a Drawable to BackgroundView.
     * 
     * @param drawable Drawable which is intended to add.
     */
    public void addDrawable(final Drawable drawable) {

        // Drawables are stretched to the full view size and drawn in insertion order, later ones
        // over earlier ones and over the gradient.
        drawable.setDither(true);
        mDrawables.add(drawable);
        // High cache quality is used while drawables are present; clearDrawable returns it to
        // auto.
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        mBackgroundChanged = true;
        invalidate();
    }

    /**
     * Clear an added Drawable.
     */
    public void clearDrawable() {

        mDrawables.clear();
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_AUTO);
        mBackgroundChanged = true;
        invalidate();
    }

    /**
     * Set color mode for displaying BackgroundView.
     * 
     * @param colorMode Color mode of a background.
     */
    public void setColorMode(final ColorMode colorMode) {

        // A null colorMode throws NullPointerException from the switch.
        switch (colorMode) {
            case DEFAULT:
                mCurrentPaint = null;
                break;
            case GRADIENT:
                // The shader is built only once, from the height at this call. Later size changes
                // do not rebuild it.
                if (mGradientPaint.getShader() == null) {
                    setShader();
                }
                mCurrentPaint = mGradientPaint;
                break;
            default:
        }
        mBackgroundChanged = true;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        if (mBackgroundChanged) {
            int gradientWidth = getWidth();
            int gradientHeight = getHeight();
            mPaintingRectF.set(0, 0, gradientWidth, gradientHeight);
            for (Drawable drawable : mDrawables) {
                drawable.setBounds(0, 0, gradientWidth, gradientHeight);
            }

            mBackgroundChanged = false;
        }
        // DEFAULT mode draws no rect, so the black background shows beneath any drawables.
        if (mCurrentPaint != null) {
            canvas.drawRect(mPaintingRectF, mCurrentPaint);
        }

        for (Drawable drawable : mDrawables) {
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
            final int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        // A new layout may mean a new size, so bounds are marked stale for the next onDraw. No
        // invalidate is requested here.
        mBackgroundChanged = true;
    }

    private void init() {

        // A non-null background also lets this ViewGroup run onDraw, which ViewGroups otherwise
        // skip by default.
        setBackgroundColor(BACKGROUND_COLOR);
    }

    private void setShader() {

        // Vertical gradient from y 0 to the view height. For height 800, the top color is at 0 and
        // the bottom color at 800. CLAMP keeps the bottom color below that.
        LinearGradient shader = new LinearGradient(0, 0, 0, getHeight(), GRADIENT_TOP_COLOR,
                GRADIENT_BOTTOM_COLOR, Shader.TileMode.CLAMP);
        mGradientPaint.setShader(shader);
    }
}
