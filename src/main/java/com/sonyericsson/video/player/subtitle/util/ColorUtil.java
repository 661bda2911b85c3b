/*
 * Parses color strings into Android ARGB ints and scales their alpha. get(String) accepts #RRGGBB,
 * #RRGGBBAA, rgb(r,g,b), rgba(r,g,b,a) and the table's named colors, with names matched
 * case-insensitively; anything else yields opaque white. isColorString applies the same prefix and
 * length checks without parsing the components.
 */
package com.sonyericsson.video.player.subtitle.util;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ColorUtil {
    /**
     * Opaque white, returned for any string that no branch can parse.
     */
    private static final int DEFAULT_COLOR = 0xffffffff;
    /**
     * Keys are lower case; getNamedColor lowercases its input before the lookup.
     */
    private static final Map<String, Integer> sColorMap = new HashMap<>();
    static {
        sColorMap.put("transparent", 0x00000000);
        sColorMap.put("black", 0xff000000);
        sColorMap.put("silver", 0xffc0c0c0);
        sColorMap.put("gray", 0xff808080);
        sColorMap.put("white", 0xffffffff);
        sColorMap.put("maroon", 0xff800000);
        sColorMap.put("red", 0xffff0000);
        sColorMap.put("purple", 0xff800080);
        sColorMap.put("fuchsia", 0xffff00ff);
        sColorMap.put("magenta", 0xffff00ff);
        sColorMap.put("green", 0xff008000);
        sColorMap.put("lime", 0xff00ff00);
        sColorMap.put("olive", 0xff808000);
        sColorMap.put("yellow", 0xffffff00);
        sColorMap.put("navy", 0xff000080);
        sColorMap.put("blue", 0xff0000ff);
        sColorMap.put("teal", 0xff008080);
        sColorMap.put("aqua", 0xff00ffff);
        sColorMap.put("cyan", 0xff00ffff);
    }

    private ColorUtil() {}

    public static int get(String value) {
        // In the hex form the alpha pair comes last, after red, green and blue: "#ff000080" gives
        // r=255, g=0, b=0, a=128. A # string of any other length falls through to the default.
        if (value.indexOf("#") == 0) {
            if (value.length() == 7 || value.length() == 9) {
                // An unparsable pair becomes 0 through getColor, so "#zz0000" gives opaque black
                // rather than the default.
                final int r = getColor(value.substring(1, 3), 16);
                final int g = getColor(value.substring(3, 5), 16);
                final int b = getColor(value.substring(5, 7), 16);
                if (value.length() == 7) {
                    return Color.rgb(r, g, b);
                }
                final int a = getColor(value.substring(7, 9), 16);
                return Color.argb(a, r, g, b);
            }
        } else if (value.indexOf("rgb(") == 0 && value.charAt(value.length() - 1) == ')') {
            // Components are split on commas and parsed as decimal integers; one with a space,
            // such as " 0", fails Integer.valueOf and becomes 0.
            final String[] numbers = value.substring(4, value.length() - 1).split(",");
            if (numbers.length == 3) {
                final int r = getColor(numbers[0], 10);
                final int g = getColor(numbers[1], 10);
                final int b = getColor(numbers[2], 10);
                return Color.rgb(r, g, b);
            }
        } else if (value.indexOf("rgba(") == 0 && value.charAt(value.length() - 1) == ')') {
            final String[] numbers = value.substring(5, value.length() - 1).split(",");
            if (numbers.length == 4) {
                final int r = getColor(numbers[0], 10);
                final int g = getColor(numbers[1], 10);
                final int b = getColor(numbers[2], 10);
                // Alpha is read as an integer 0–255 like the other components; a fraction such as
                // 0.5 does not parse and becomes 0.
                final int a = getColor(numbers[3], 10);
                return Color.argb(a, r, g, b);
            }
        } else {
            final Integer ret = getNamedColor(value);
            if (ret != null) {
                return ret;
            }
        }
        return DEFAULT_COLOR;
    }

    /**
     * Multiplies the existing alpha by the opacity, capped at 1, and leaves RGB untouched; a null
     * opacity returns the color unchanged. Example: 0x80ff0000 with 0.5 gives alpha 128*0.5 = 64,
     * which is 0x40ff0000.
     */
    public static int get(int color, Float multiplyOpacity) {
        if (multiplyOpacity != null) {
            final float opacity = multiplyOpacity > 1.0f ? 1.0f : multiplyOpacity;
            // The signed shift sign-extends alphas of 0x80 or more; the & 0xff on the next line
            // restores the 0–255 value.
            final int a = ((color & 0xff000000) >> 24);
            color = (color & 0x00ffffff) | (((int)((a & 0xff) * opacity)) << 24);
        }
        return color;
    }

    public static boolean isColorString(String value) {
        final int length = value.length();
        // Only the shape is checked, so "rgb(a,b)" counts as a color even though get returns the
        // default for it.
        return (value.indexOf("#") == 0 && (length == 7 || length == 9))
                || (value.indexOf("rgb(") == 0 && value.charAt(length - 1) == ')')
                || (value.indexOf("rgba(") == 0 && value.charAt(length - 1) == ')')
                || getNamedColor(value) != null;
    }

    private static int getColor(String value, int radix) {
        final Integer ret = FormatUtil.getInteger(value, radix);
        // A failed parse maps to 0, so one bad component does not discard the whole color.
        return ret != null ? ret : 0;
    }

    private static Integer getNamedColor(String value) {
        final String target = value.toLowerCase(Locale.US);
        return sColorMap.get(target);
    }
}
