/*
 * Holds font properties as nullable fields, where null means unset; setDefault fills them all,
 * merge copies only the set fields onto another Font, and getTypeface and getTypefaceStyle turn
 * them into Android Typeface values and style flags.
 */
package com.sonyericsson.video.player.subtitle.model;

import android.graphics.Typeface;

public class Font {

    /**
     * Unknown or null strings fall back to Normal rather than null, so get never returns null.
     */
    public static enum Style {
        Normal, Italic, Oblique;

        public static Style get(String style) {
            if (style != null) {
                if (style.equals("normal")) {
                    return Normal;
                } else if (style.equals("italic")) {
                    return Italic;
                } else if (style.equals("oblique")) {
                    return Oblique;
                }
            }
            return Normal;
        }
    }

    /**
     * Only "normal" and "bold" are recognised; any other string, or null, maps to Normal.
     */
    public static enum Weight {
        Normal, Bold;

        public static Weight get(String value) {
            if (value != null) {
                if (value.equals("normal")) {
                    return Normal;
                } else if (value.equals("bold")) {
                    return Bold;
                }
            }
            return Normal;
        }
    }

    /**
     * Each field stays null until set, and merge treats null as not specified; size is kept as the
     * raw string, such as "1c" from setDefault.
     */
    public String family = null;
    public String size = null;
    public Style style = null;
    public Weight weight = null;

    /**
     * Constructor
     */
    public Font() {
    }
    
    
    /**
     * Copy constructor
     *
     * @param font
     */
    public Font(Font font) {
        if (font == null) {
            throw new IllegalArgumentException("Font must not be null.");
        }
        family = font.family;
        size = font.size;
        style = font.style;
        weight = font.weight;
    }
    
    /**
     * A null or "default" family yields MONOSPACE; a family name that matches no branch falls
     * through and the method returns null.
     */
    public Typeface getTypeface() {
        Typeface typeface = null;
        if (family == null || family.equals("default")) {
            typeface = Typeface.MONOSPACE;
        } else if (family.equals("monospace") || family.equals("monospaceSansSerif")
                || family.equals("monospaceSerif")) {
            typeface = Typeface.MONOSPACE;
        } else if (family.equals("sansSerif") || family.equals("proportionalSansSerif")) {
            typeface = Typeface.SANS_SERIF;
        } else if (family.equals("serif") || family.equals("proportionalSerif")) {
            typeface = Typeface.SERIF;
        }
        return typeface;
    }
    
    /**
     * Builds a flag set: Italic or Oblique adds ITALIC and Bold adds BOLD, so an italic bold font
     * gives ITALIC | BOLD; null fields add nothing.
     */
    public int getTypefaceStyle() {
        int ret = 0;
        if (style != null) {
            switch (style) {
                case Italic:
                case Oblique:
                    ret |= Typeface.ITALIC;
                    break;

                default:
                    break;
            }
        }
        if (weight != null) {
            switch (weight) {
                case Bold:
                    ret |= Typeface.BOLD;
                    break;

                default:
                    break;
            }
        }
        return ret;
    }
    
    /**
     * Sets default font values
     */
    public void setDefault() {
        family = "default";
        size = "1c";
        style = Style.Normal;
        weight = Weight.Normal;
    }

    /**
     * Copies the properties that are set on this object to another object
     *
     * @param out The target object
     */
    public void merge(Font out) {
        // Fields left null here keep out's existing value, so merging several fonts in turn into
        // one target lets the last non-null value of each field win.
        if (family != null) {
            out.family = family;
        }
        if (size != null) {
            out.size = size;
        }
        if (style != null) {
            out.style = style;
        }
        if (weight != null) {
            out.weight = weight;
        }
    }
}
