/*
 * Keeps an ImageView from drawing a bitmap drawable whose bitmap has already been recycled. When
 * that happens the frame is simply skipped. Any other drawable, or a live bitmap, is drawn as
 * usual.
 */
package com.sonyericsson.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that skips drawing a bitmap a cache has already recycled.
 */
public class RecycleCheckImageView extends ImageView {

    public RecycleCheckImageView(Context context) {
        super(context);
    }

    public RecycleCheckImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Canvas throws when asked to draw a recycled bitmap, so the view stays blank for this
            // frame instead of crashing the draw pass.
            if (bitmap != null && bitmap.isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
    }
}
