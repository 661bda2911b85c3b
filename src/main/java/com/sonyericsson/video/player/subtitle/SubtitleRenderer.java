/*
 * Draws one subtitle image onto a surface while the playback position lies inside that subtitle's
 * time window, and wipes the surface otherwise. render locks the canvas, clears it, stretches the
 * bitmap over the whole canvas when rendering is enabled, and returns the time at which the
 * picture stops being valid. clear only wipes the surface. The enabled flag is read at draw time,
 * so a change takes effect on the next render call.
 */
package com.sonyericsson.video.player.subtitle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.SubtitleSetting;

/**
 * Class for rendering a subtitle picture.
 */
public class SubtitleRenderer implements ISubtitleRenderer {
    private final SurfaceHolder mSurface;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Filled once in the constructor from the default display, then applied as the density of each
     * canvas that render locks.
     */
    private final DisplayMetrics mMetrics = new DisplayMetrics();
    private boolean mIsEnabled = true;

    /**
     * Constructor.
     *
     * @param context The context, must not be null.
     * @param surfaceHolder Surface for rendering.
     */
    public SubtitleRenderer(Context context, SurfaceHolder surfaceHolder) {
        if (context == null || surfaceHolder == null) {
            throw new IllegalArgumentException("there is null parameter");
        }

        mSurface = surfaceHolder;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(mMetrics);
    }

    @Override
    public void enable(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public int render(SubtitleData subtitleData, int position,
            SubtitleSetting subtitleSetting) {
        if (subtitleData == null) {
            throw new IllegalArgumentException("data cannot be null!");
        }

        int nextRenderedTime = -1;
        // The window is half-open. With start 1000 and duration 2000, position 2500 draws and
        // returns 3000, while position 3000 falls outside, so it clears and returns -1.
        if (subtitleData.getStartTime() <= position
                && position < subtitleData.getStartTime() + subtitleData.getDuration()) {
            Canvas canvas = mSurface.lockCanvas();
            if (canvas == null) {
                Logger.e("Canvas is not available!");
            } else {
                try {
                    canvas.setDensity(mMetrics.densityDpi);
                    // Wiping first removes the previous subtitle even when nothing new is drawn,
                    // such as when rendering is disabled or the data has no image.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    SubtitleImageData subtitleImageData = subtitleData.getSubtitleImageData();

                    if (mIsEnabled && subtitleImageData != null) {
                        Bitmap image = subtitleImageData.getBitmap();
                        final Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
                        // The destination is the full canvas, so the image is scaled to the
                        // surface size whatever its own aspect ratio.
                        final RectF dst = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                        canvas.drawBitmap(image, src, dst, mPaint);
                    }
                    // The end time is returned even when nothing was drawn, so the caller will not
                    // ask to render again before that time. It stays -1 when the canvas was
                    // unavailable.
                    nextRenderedTime = subtitleData.getStartTime() + subtitleData.getDuration();
                } finally {
                    // Posting in finally releases the locked canvas even if drawing throws, so the
                    // surface does not stay locked.
                    mSurface.unlockCanvasAndPost(canvas);
                }
            }
        } else {
            clear();
        }
        return nextRenderedTime;
    }

    @Override
    public void clear() {
        Canvas canvas = mSurface.lockCanvas();
        if (canvas == null) {
            Logger.e("Canvas is not available!");
        } else {
            try {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } finally {
                mSurface.unlockCanvasAndPost(canvas);
            }
        }
    }
}
