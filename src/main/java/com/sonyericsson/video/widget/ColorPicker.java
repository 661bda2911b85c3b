package com.sonyericsson.video.widget;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Provides functionality to pick colors from an image.
 */
public class ColorPicker {

    /**
     * Brightness of the bright color.
     */
    private static final float BRIGHT_COLOR_PICK_BRIGHTNESS = 0.4f;
    /**
     * Brightness of the dark color.
     */
    private static final float DARK_COLOR_PICK_BRIGHTNESS = 0.25f;
    /**
     * The minimum saturation clamp of the bright color.
     */
    private static final float BRIGHT_COLOR_PICK_SATURATION_CLAMP = 0.6f;
    /**
     * The minimum saturation clamp of the dark color.
     */
    private static final float DARK_COLOR_PICK_SATURATION_CLAMP = 0.4f;
    /**
     * Increases general saturation
     */
    private static final float COLOR_PICK_SATURATION_MULT = 1.8f;

    /**
     * Retrieves a bright and a dark color based on the average color of the
     * lower half of the given image.
     *
     * @param inputBitmap the image to be analyzed
     * @return The colors to use with the given image, or null if the image is null
     */
    public static ColorHolder retrieveColorFromBitmap(Bitmap inputBitmap) {
        if (inputBitmap == null) {
            return null;
        }

        // Only the lower half is averaged, from row height/2 to the bottom.
        int normalColor = extractAverageColor(inputBitmap, 0, inputBitmap.getHeight() / 2,
                inputBitmap.getWidth(), inputBitmap.getHeight());
        float[] hsv = new float[3];
        Color.colorToHSV(normalColor, hsv);

        // The closer the hue is to brown, the higher the allowed saturation
        float brownness = 1.0f - distanceBetweenHues(hsv[0], 30) / 180.0f;
        // The power lifts middle values: 0.5 becomes about 0.59. Hue 30 gives 1 and hue 210 gives
        // 0.
        brownness = (float) Math.pow(brownness, 0.75);
        // For the bright colour, saturation is multiplied by 1.8 and capped between 0.6 and 1.0
        // depending on brownness. Brightness falls from 0.4 to 0.3.
        hsv[1] = clamp(hsv[1] * COLOR_PICK_SATURATION_MULT, 0.0f, BRIGHT_COLOR_PICK_SATURATION_CLAMP
                + brownness * 0.4f);
        hsv[2] = BRIGHT_COLOR_PICK_BRIGHTNESS - brownness * 0.1f;
        int brightColor = Color.HSVToColor(hsv);
        // This reuses the already boosted saturation, so the original is multiplied by 3.24 in all
        // before the 0.4 to 0.8 cap. Brightness falls from 0.25 to 0.15, and the hue is unchanged.
        hsv[1] = clamp(hsv[1] * COLOR_PICK_SATURATION_MULT, 0.0f, brownness
                * 0.4f + DARK_COLOR_PICK_SATURATION_CLAMP);
        hsv[2] = DARK_COLOR_PICK_BRIGHTNESS - brownness * 0.1f;
        int darkColor = Color.HSVToColor(hsv);

        return new ColorHolder(brightColor, darkColor);
    }

    /**
     * Computes a distance between 2 hues
     *
     * @param hue1 a hue in HSV space (from 0 to 360)
     * @param hue2 a hue in HSV space (from 0 to 360)
     * @return The distance beteen the hues considering the color ring
     */
    private static float distanceBetweenHues(float hue1, float hue2) {
        // With hue2 at 30 and hue1 in 0..360, the result is in 0..180. For example, hue 300 gives
        // d = -270, which wraps to 90.
        float d = hue2 - hue1;
        float absD = Math.abs(d);
        if (absD < 180.0f) {
            return absD;
        }
        return d <= 0 ? d + 360 : d - 360;
    }

    /**
     * Clamps the given {@code value} to be between {@code min} and {@code max}.
     *
     * @param value The value to be clamped.
     * @param min The minimum value value can take.
     * @param max The maximum value value can take.
     * @return given value clamped between {@code min} and {@code max}.
     */
    private static float clamp(float value, float min, float max) {
        // Assumes min <= max; otherwise max wins.
        return value > max ? max : (value < min ? min : value);
    }

    /**
     * An extension of {@link #extractAverageColor(Bitmap, int, int, int, int, int)}
     * which derives the number of sampling points from the sampled area.
     *
     * @param bitmap The image being analyzed
     * @param left starting sampling offset from left
     * @param top starting sampling offset from top
     * @param right ending sampling offset on the right
     * @param bottom ending sampling offset at the bottom
     * @return The integer representing the color solution
     */
    private static int extractAverageColor(Bitmap bitmap, int left, int top,
            int right, int bottom) {
        // This aims for one sample per 64 px of area, a grid step of about 8 px. A 400x200 region
        // gives 1250 samples.
        return extractAverageColor(bitmap, left, top, right, bottom, (right - left)
                * (bottom - top) / 64);
    }

    /**
     * Samples a region of a bitmap and returns an average of the sampled colors.
     * Each color component is weighted by the alpha of its pixel.
     *
     * @param bitmap The image being analyzed.
     * @param left starting sampling offset from left.
     * @param top starting sampling offset from top.
     * @param right ending sampling offset on the right.
     * @param bottom ending sampling offset at the bottom.
     * @param divider The number of sampling points during sampling. Values below 1 are treated as 1.
     * @return The integer representing the color solution
     */
    private static int extractAverageColor(Bitmap bitmap, int left,
            int top, int right, int bottom, int divider) {
        // A start outside the bitmap falls back to the centre pixel.
        if (left >= bitmap.getWidth() || top >= bitmap.getHeight()) {
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        // An empty region returns its start pixel, so elementTotal below is never zero.
        if (left >= right || top >= bottom) {
            return bitmap.getPixel(left, top);
        }

        long redTotal = 0;
        long greenTotal = 0;
        long blueTotal = 0;
        long elementTotal = 0;

        float area = (right - left) * (bottom - top);
        // A divider below 1 becomes 1. The step then spans the whole region and only (left, top)
        // is sampled.
        float r = (float) Math.sqrt(area / (divider < 1 ? 1 : divider));

        for (float i = left; i < right; i += r) {
            for (float j = top; j < bottom; j += r) {
                int integerColor = bitmap.getPixel((int) i, (int) j);

                // shift by 24 to get alpha value
                float alpha = integerColor >>> 24;
                // Each channel is weighted by alpha and rounded: alpha 255 keeps 255, and alpha 0
                // gives 0. The result is always opaque.
                int red = (int) ((((integerColor >> 16) & 0xFF) * alpha + 255) / 256);
                int green = (int) ((((integerColor >> 8) & 0xFF) * alpha + 255) / 256);
                int blue = (int) (((integerColor & 0xFF) * alpha + 255) / 256);

                redTotal += red;
                greenTotal += green;
                blueTotal += blue;
                elementTotal++;
            }
        }
        int colorResult = (255 << 24) | ((int) (redTotal / elementTotal) << 16)
                | ((int) (greenTotal / elementTotal) << 8) | ((int) (blueTotal / elementTotal));
        return colorResult;
    }

    /**
     * A color holder class.
     */
    public static class ColorHolder {

        /** Normal Color. */
        public final int mBrightColor;
        /** Dark Color. */
        public final int mDarkColor;

        /**
         * Constructor.
         *
         * @param brightColor Normal Color.
         * @param darkColor Dark Color.
         */
        ColorHolder(int brightColor, int darkColor) {
            mBrightColor = brightColor;
            mDarkColor = darkColor;
        }
    }
}
