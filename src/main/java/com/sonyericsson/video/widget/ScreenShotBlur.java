package com.sonyericsson.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

import com.sonyericsson.video.common.Logger;

/**
 * Utility class for creating screenshot image
 */
public final class ScreenShotBlur {
    /**
     * Screenshots are drawn at 18% size. A 1080x1920 view gives 194x345, which becomes 194x344
     * once rounded down to even.
     */
    private static final float SCALE = 0.18f;
    private static final float RADIUS = 8;
    private static final boolean DEBUG = false;

    private ScriptIntrinsicBlur mScript;
    private RenderScript mRs;

    /**
     * Constructor
     *
     * @param context Context
     */
    public ScreenShotBlur(Context context) {
        // Each instance holds a RenderScript context and blur script until destroy is called.
        mRs = RenderScript.create(context);
        mScript = ScriptIntrinsicBlur.create(mRs, Element.U8_4(mRs));
    }

    /**
     * Destroy internal resources. Do not call the create method after this.
     */
    public void destroy() {
        if (mScript != null) {
            mScript.destroy();
            mScript = null;
        }
        if (mRs != null) {
            mRs.destroy();
            mRs = null;
        }
    }

    /**
     * Create screen shot of given view and make it blurred.
     *
     * @param context Context
     * @param view View to create shot
     * @return blurred screen shot image
     */
    public static Bitmap create(Context context, View view) {
        if (context == null || view == null) {
            throw new IllegalArgumentException("Paramters should not be null.");
        }

        int originalWidth = view.getWidth();
        int originalHeight = view.getHeight();
        Bitmap bitmap = null;

        // A view with a zero dimension, such as one not yet laid out, yields null.
        if (originalWidth != 0 && originalHeight != 0) {
            // Prepare canvases.
            Bitmap bmp = createScaledBitmap(originalWidth, originalHeight);
            if (bmp != null) {
                Canvas canvas = new Canvas(bmp);
                Matrix m = new Matrix();
                m.setScale(SCALE, SCALE);
                canvas.setMatrix(m);

                view.draw(canvas); // Create the screen shot with scaling down.

                // Create blurred image.
                ScreenShotBlur screenShotBlur = new ScreenShotBlur(context);
                bitmap = createBlurredImage(screenShotBlur, bmp, RADIUS);
                screenShotBlur.destroy();
            }
        }
        return bitmap;
    }

    /**
     * Create screen shot of given view and make it blurred.
     *
     * @param view View to create shot
     * @param clipX x coordinate of blurred screen shot image
     * @param clipY y coordinate of blurred screen shot image
     * @param clipWidth width of blurred screen shot image
     * @param clipHeight height of blurred screen shot image
     * @param margin Margin of blurred screen shot image
     * @return blurred screen shot image
     */
    public Bitmap create(View view, int clipX, int clipY, int clipWidth, int clipHeight,
            Margin margin) {
        if (view == null) {
            throw new IllegalArgumentException("Paramters should not be null.");
        }

        int width = clipWidth;
        int height = clipHeight;
        if (margin != null) {
            width += margin.left + margin.right;
            height += margin.top + margin.bottom;
        }
        Bitmap bmp = createScaledBitmap(width, height);
        Bitmap bitmap;

        if (bmp == null) {
            bitmap = null;
        } else {
            Canvas canvas = new Canvas(bmp);

            Matrix m = new Matrix();
            // The order matters: first move the clip origin to 0,0, then scale down, then shift by
            // the scaled margin. With clipX 100 and margin.left 10, source x 100 maps to 1.8.
            m.postTranslate(-clipX, -clipY);
            m.postScale(SCALE, SCALE);

            if (margin != null) {
                m.postTranslate(margin.left * SCALE, margin.top * SCALE);
                // Drawing is limited to the clip area, leaving the margin band of the new
                // transparent bitmap empty for the blur to spread into.
                RectF rect = new RectF(
                        margin.left * SCALE,
                        margin.top * SCALE,
                        (margin.left + clipWidth) * SCALE,
                        (margin.top + clipHeight) * SCALE);
                // clipRect runs before setMatrix, so the rect is in bitmap pixels rather than view
                // coordinates.
                canvas.clipRect(rect);
            }

            canvas.setMatrix(m);
            view.draw(canvas); // Create the screen shot with scaling down.

            bitmap = createBlurredImage(this, bmp, RADIUS);
        }

        return bitmap;
    }

    private static Bitmap createScaledBitmap(int width, int height) {
        // Sizes are truncated, then reduced by one when odd. Any dimension under 12 px scales
        // below 2 and yields null. For example, 11 × 0.18 = 1.98, which truncates to 1 and becomes
        // 0.
        int bmpWidth = (int)(width * SCALE);
        int bmpHeight = (int)(height * SCALE);

        if (bmpWidth % 2 > 0) {
            // Width and height must be multiple of 2.
            bmpWidth -= 1;
        }
        if (bmpHeight % 2 > 0) {
            bmpHeight -= 1;
        }

        return bmpWidth > 0 && bmpHeight > 0 ?
                Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888) : null;
    }

    private static Bitmap createBlurredImage(ScreenShotBlur screenShotBlur, Bitmap bitmap,
            float radius) {
        // Blurs in place: the result is copied back into the given bitmap, which is returned. The
        // instance's mRs and mScript must still exist.
        RenderScript rs = screenShotBlur.mRs;
        Allocation input = Allocation.createFromBitmap(
                rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = screenShotBlur.mScript;
        script.setInput(input);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
        script.setRadius(radius);
        script.forEach(output);
        output.copyTo(bitmap);
        input.destroy();
        output.destroy();

        return bitmap;
    }

    private static class DebugLog {
        private static long t = 0;

        static void start() {
            t = System.currentTimeMillis();
        }

        static void end(String msg) {
            final long time = System.currentTimeMillis() - t;
            Logger.d(msg + " : " + time);
        }
    }

    /**
     * Margin size
     */
    public static class Margin {
        /**
         * Left margin
         */
        public int left;
        /**
         * Top margin
         */
        public int top;
        /**
         * Right margin
         */
        public int right;
        /**
         * Bottom margin
         */
        public int bottom;
    }
}
