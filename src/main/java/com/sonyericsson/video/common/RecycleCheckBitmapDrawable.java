package com.sonyericsson.video.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * Bitmap drawable.<br/>
 * It can draw the image only when the bitmap is not recycled.<br/>
 * This is to prevent the view from being drawn while bitmap that already recycled is set to it.<br/>
 *
 */
public class RecycleCheckBitmapDrawable extends BitmapDrawable {

    private final Bitmap mBitmap;

    /**
     * Constructor.
     *
     * @param resources the resources.
     * @param bmp The bitmap to be drawn.
     */
    public RecycleCheckBitmapDrawable(final Resources resources, final Bitmap bmp) {
        super(resources, bmp);
        mBitmap = bmp;
    }

    @Override
    public void draw(final Canvas canvas) {
        // Canvas throws when drawing a recycled bitmap, so a recycled or null bitmap draws nothing
        // instead.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            super.draw(canvas);
        }
    }
}
