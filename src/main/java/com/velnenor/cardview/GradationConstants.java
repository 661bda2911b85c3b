/*
 * Builds black vertical alpha gradients at class load. A table of 21 stops runs from alpha 255
 * down to 0 along the FabulousInterpolator curve, with a reversed copy alongside it. Shaders span
 * y from 0 to 1 with clamped edges. The colored variant ORs a color's RGB bits into each stop's
 * alpha.
 */
package com.velnenor.cardview;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Constants about the gradation.
 * This class provides {@link Shader} instances to make gradation layer easily.
 */
public class GradationConstants {

    private static final String TAG = "GradationConstants";

    private static final boolean DEBUG_CURVE = false;

    private static final int STEPS = 20;

    private static final int[] COLORS = new int[STEPS + 1];

    private static final int[] COLORS_INV = new int[STEPS + 1];

    private static final float[] POSITIONS = new float[STEPS + 1];

    /**
     * The curve rises with deceleration to 0.15 over [0, 0.2), stays flat until 0.3, then eases
     * from 0.15 to 1. Example: input 0.65 maps to i = 0.5, which ease-in-out turns into 0.5, so
     * the result is 0.15 + 0.85 × 0.5 = 0.575.
     */
    private static class FabulousInterpolator implements Interpolator {

        private static final float FLOOR_X = 0.2f;

        private static final float FLOOR_H = 0.15f;

        private static final float SLOPE_X = FLOOR_X + 0.1f;

        private final Interpolator mSegment1 = new DecelerateInterpolator();

        private final Interpolator mSegment2 = new AccelerateDecelerateInterpolator();

        public FabulousInterpolator() {
        }

        @Override
        public float getInterpolation(float input) {
            float ret;
            if (input < FLOOR_X) {
                float i = input / FLOOR_X;
                ret = FLOOR_H * mSegment1.getInterpolation(i);
            }
            else if (input < SLOPE_X) {
                ret = FLOOR_H;
            }
            else {
                float i = (input - SLOPE_X) / (1 - SLOPE_X);
                ret = FLOOR_H + (1 - FLOOR_H) * mSegment2.getInterpolation(i);
            }
            return ret;
        }
    }

    /**
     * Create color gradation shader.
     * @param color The color of the gradation to generate; its alpha is ignored.
     * @param upsideIsTransparent If true, the upper side is transparent.
     * @see android.graphics.LinearGradient
     */
    public static Shader createColorGradationShader(final int color, final boolean upsideIsTransparent) {
        int[] orgColors = upsideIsTransparent ? COLORS_INV : COLORS;
        // Dropping the alpha lets each stop supply it. Because the stop RGB bits are zero, OR
        // yields the color at that alpha; for example, stop 0x7F000000 with 0xFF0000 gives
        // 0x7FFF0000.
        int mask = color & 0x00ffffff;
        int[] colors = new int[orgColors.length];
        for (int i = 0, n = colors.length; i < n; ++i) {
            colors[i] = orgColors[i] | mask;
        }
        return createShader(colors);
    }

    /**
     * Create color gradation shader. The color is black.
     * @see android.graphics.LinearGradient
     */
    public static Shader createGradationShader(final boolean upsideIsTransparent) {
        return createShader(upsideIsTransparent ? COLORS_INV : COLORS);
    }

    private static Shader createShader(int[] colors) {
        return new LinearGradient(0, 0, 0, 1, colors, POSITIONS, Shader.TileMode.CLAMP);
    }

    static {
        // At i = 0 the curve gives 0, so the first stop is opaque black 0xFF000000; the alpha
        // falls as f grows.
        Interpolator interp = new FabulousInterpolator();
        for (int i = 0; i < STEPS; ++i) {
            float f = 1.0f * i / STEPS;
            POSITIONS[i] = f;

            int a = (int) (255f * (1 - interp.getInterpolation(f)));

            COLORS[i] = a << 24;
            // The inverse table holds the same stops in reverse order, so its top end is
            // transparent.
            COLORS_INV[STEPS - i] = COLORS[i];
        }
        // The loop stops before STEPS, so the last stop and its mirror are set here as fully
        // transparent at position 1.
        COLORS[STEPS] = 0x00000000;
        COLORS_INV[0] = COLORS[STEPS];
        POSITIONS[STEPS] = 1f;
    }

}
