package com.velnenor.cardview;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Utility class.
 */
public class AnimUtil {

    private AnimUtil() {
    }

    /**
     * Generates a linear interpolation between two rectangles with the specified ratio.
     * @param from start area
     * @param to end area
     * @param v ratio
     * @param dst result container
     */
    public static void linear(Rect from, Rect to, float v, RectF dst) {
        // The int rectangle is interpolated into float fields, so fractional results are kept.
        dst.left = linear(from.left, to.left, v);
        dst.top = linear(from.top, to.top, v);
        dst.right = linear(from.right, to.right, v);
        dst.bottom = linear(from.bottom, to.bottom, v);
    }

    /**
     * Generates a linear interpolation between two variables with the specified ratio.
     * @param min start value
     * @param max end value
     * @param v ratio
     * @return linear interpolated value
     */
    public static float linear(float min, float max, float v) {
        // v = 0 gives min and v = 1 gives max. Other values extrapolate without clamping, e.g.
        // linear(10, 20, 0.25) = 12.5.
        return (1f - v) * min + max * v;
    }

    /**
     * returns the clamped value within the specified range.
     * @param min minimum value of the range
     * @param max maximum value of the range
     * @param val input value
     * @return clamped value
     */
    public static float clamp(float min, float max, float val) {
        // max is applied last, so if min > max the result is max. Example: clamp(0, 10, 15) = 10.
        return Math.min(Math.max(val, min), max);
    }

    /**
     * returns the clamped value within the specified range.
     * @param min minimum value of the range
     * @param max maximum value of the range
     * @param val input value
     * @return clamped value
     */
    public static int clamp(int min, int max, int val) {
        return Math.min(Math.max(val, min), max);
    }
}
