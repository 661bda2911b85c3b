package com.sonyericsson.video.player.subtitle;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

/**
 * The custom text view for caption text that has a outline.
 * It draws multiple times and overlay to make an outline.
 */
public class OutlineTextView extends TextView {
    private static final int OUTLINED_TEXT_DRAW_TIMES = 5;
    private boolean mIsOutline;
    private float mThickness;
    private int mColor;

    /**
     * Constructor
     *
     * @param context the context.
     */
    public OutlineTextView(Context context) {
        super(context);
    }

    void setOutlineEnable(boolean isEnable) {
        mIsOutline = isEnable;
    }

    void setOutlineParam(float thickness, int color) {
        mThickness = thickness;
        mColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int drawTime = 1;
        // The view's own shadow is saved so the outline pass does not overwrite it.
        final float origRadius = getShadowRadius();
        final float origDx = getShadowDx();
        final float origDy = getShadowDy();
        final int origColor = getShadowColor();

        if (mIsOutline) {
            drawTime = OUTLINED_TEXT_DRAW_TIMES;
            // A zero-offset shadow with the outline thickness as blur radius. Drawing it 5 times
            // stacks the blur into a solid-looking edge.
            setShadowLayer(mThickness, 0, 0, mColor);
        }

        for (int i = 0; i < drawTime; i++) {
            super.onDraw(canvas);
        }

        if (mIsOutline) {
            // Restored after drawing, so later draws and getters see the original shadow.
            setShadowLayer(origRadius, origDx, origDy, origColor);
        }
    }
}
