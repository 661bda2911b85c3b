/*
 * Draws horizontal fading edges by putting a gradient shader on the text paint, fading the text
 * colour to transparent, in place of the built-in fading edge. Setting the colour or text marks
 * the shader stale, and onDraw rebuilds it once. onPreDraw rebuilds it before every draw pass, so
 * the gradient follows the current scroll offset and edge strengths. onMeasure decides whether the
 * left edge may fade at all.
 */
package com.velnenor.cardview.item;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws its fading edges with a gradient shader
 * on the text paint instead of the built-in fading edge.
 */
public class FastTextView extends TextView {
    private boolean mRefreshShader = true;
    private boolean mSuppressLeftEdge;

    public FastTextView(Context context) {
        super(context);
    }

    public FastTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        mRefreshShader = true;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        mRefreshShader = true;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        mRefreshShader = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        checkSuppressLeftEdge(widthMeasureSpec, getMeasuredWidth());
    }

    /**
     * The left fade is suppressed when the width is AT_MOST and the text measured narrower than
     * the limit. For example, with a limit of 300 and a measured width of 200 the text fits and
     * does not fade on the left. With an EXACTLY or UNSPECIFIED spec the left fade is allowed.
     */
    private void checkSuppressLeftEdge(int widthMeasureSpec, int measuredWidth) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            mSuppressLeftEdge = getMeasuredWidth() < width;
        } else {
            mSuppressLeftEdge = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRefreshShader) {
            refreshShader();
            mRefreshShader = false;
        }

        super.onDraw(canvas);
    }

    /**
     * This rebuilds on every pre-draw, even when nothing is stale, so each frame's gradient uses
     * the latest scroll position.
     */
    @Override
    public boolean onPreDraw() {
        boolean result = super.onPreDraw();
        refreshShader();
        return result;
    }

    /**
     * Only one edge is faded at a time, and the left edge wins when both have strength. Masking
     * with 0xFFFFFF clears the alpha byte, so 0xFF336699 fades from 0x00336699 to itself. The ramp
     * length is the edge length times the strength, for example 20 px × 0.5 = 10 px, offset by
     * scrollX. When neither edge applies, the shader is removed.
     */
    private void refreshShader() {
        final TextPaint p = getPaint();
        final float lfe = getLeftFadingEdgeStrength();
        final float rfe = getRightFadingEdgeStrength();
        final int col = getTextColors().getDefaultColor();

        if (lfe > 0 && !mSuppressLeftEdge) {
            final float len = getFadingEdgeLength_2() * lfe;
            final int ofs = getScrollX();
            p.setShader(new LinearGradient(ofs + 0, 0, ofs + len, 0,
                    0xFFFFFF & col, col, Shader.TileMode.CLAMP));
        } else if (rfe > 0) {
            final float len = getFadingEdgeLength_2() * rfe;
            final int w = getWidth();
            final int ofs = getScrollX();
            p.setShader(new LinearGradient(ofs + (w - len), 0, w + ofs, 0,
                    col, col & 0xFFFFFF, Shader.TileMode.CLAMP));
        } else {
            p.setShader(null);
        }
    }

    /**
     * Fading is enabled only long enough to read the length, because the view reports it only
     * while enabled. Leaving it enabled would also draw the built-in fade on top of the shader.
     */
    private float getFadingEdgeLength_2() {
        setHorizontalFadingEdgeEnabled(true); // to get fading edge length
        final float len = getHorizontalFadingEdgeLength();
        setHorizontalFadingEdgeEnabled(false);
        return len;
    }
}
