package com.velnenor.cardview;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Utility class about the font.
 */
public class FontUtil {

    /**
     * These scratch objects are reused on every call, so calls must not overlap across threads.
     */
    private static final Paint.FontMetrics sScratchFontMetrics = new Paint.FontMetrics();

    private static final char[] sScratchArray = new char[1];

    private static final Rect sScratchRect = new Rect();

    private static final Typeface sTypefaceThin = initTypefaceThin();

    private static Typeface initTypefaceThin() {
        Typeface thin = null;
        try {
            // sTypefaceThin stays null if the font cannot be loaded. applyTypefaceThin then leaves
            // the view unchanged.
            thin = Typeface.createFromFile("/system/fonts/.SST-Light.ttf");
        }
        catch (Exception e) {
            // Ignore
        }
        return thin;
    }

    private FontUtil() {
    }

    /**
     * Apply the thin typeface to the {@link TextView} instance.
     * @param tv An instance of TextView.
     */
    public static void applyTypefaceThin(TextView tv) {
        if (sTypefaceThin != null) {
            tv.setTypeface(sTypefaceThin);
        }
    }

    /**
     * Defines font size from height of a {@link TextView}
     * @param tv The TextView instance.
     * @param viewHeight The height of the target height.
     */
    public static void textSizeFromViewHeight(TextView tv, int viewHeight) {
        TextPaint p = tv.getPaint();
        Paint.FontMetrics fm = sScratchFontMetrics;

        // The line height is measured at size = viewHeight, then scaled so that one full line fits
        // viewHeight. If a line is 120 at size 100, the ratio is 1.2 and the size becomes 83.3 px.
        float oldSize = p.getTextSize();
        p.setTextSize(viewHeight);
        p.getFontMetrics(fm);
        float f = fm.bottom - Math.min(fm.top, fm.ascent) + fm.leading;

        float ratio = f / viewHeight;
        // The paint size is restored before setTextSize applies the final value.
        p.setTextSize(oldSize);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight / ratio);
    }

    public static int charHeight(char c, TextPaint paint) {
        char[] ary = sScratchArray;
        Rect bounds = sScratchRect;
        ary[0] = c;
        paint.getTextBounds(ary, 0, 1, bounds);
        // Returns the height of the glyph's actual ink bounds, not the line height.
        return bounds.height();
    }
}
