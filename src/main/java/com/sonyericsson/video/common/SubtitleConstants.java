/*
 * Fixed values for subtitle styling: enums for color, opacity, pen size, edge type and font, plus
 * factors for the edge offset and radius. Each enum constant carries its value in a public final
 * field set by a private constructor. The pen sizes are derived from TEXT_SCALE.
 */
package com.sonyericsson.video.common;

public class SubtitleConstants {

    // Text size
    private static final float TEXT_SCALE = (float)Math.sqrt(2.0); // 1.414..

    // Edge size
    public static final float EDGE_RAISED_DISTANCE_RATE = -0.05f;
    /**
     * Same magnitude as EDGE_RAISED_DISTANCE_RATE, with the opposite sign.
     */
    public static final float EDGE_DEPRESSED_DISTANCE_RATE = 0.05f;
    public static final float EDGE_DROPSHADOW_DISTANCE_RATE = 0.1f;
    public static final float EDGE_UNIFORM_THICKNESS_RATE = 0.08f;
    public static final float EDGE_RAISED_RADIUS = 0.1f;
    public static final float EDGE_DEPRESSED_RADIUS = 0.1f;
    public static final float EDGE_DROPSHADOW_RADIUS = 5f;

    // font setting
    public enum Color {
        /**
         * Values are packed as 0xAARRGGBB. Every entry except NONE has full alpha, and NONE is
         * fully transparent.
         */
        NONE(0x00000000),
        BLACK(0xff000000),
        WHITE(0xffffffff),
        RED(0xffff0000),
        GREEN(0xff00ff00),
        BLUE(0xff0000ff),
        YELLOW(0xffffff00),
        MAGENTA(0xffff00ff),
        CYAN(0xff00ffff);

        public final int mValue;

        private Color(final int value) {
            mValue = value;
        }
    }

    public enum Opacity {
        SOLID(255),
        TRANSLUCENT(170);

        public final int mValue;

        private Opacity(final int value) {
            mValue = value;
        }
    }

    public enum PenSize {
        /**
         * SMALL is 1/sqrt(2), about 0.707, and LARGE is about 1.414, so each step from SMALL to
         * STANDARD to LARGE multiplies the scale by the same factor.
         */
        SMALL(1f / TEXT_SCALE),
        STANDARD(1f),
        LARGE(TEXT_SCALE);

        public final float mScale;

        private PenSize(final float scale) {
            mScale = scale;
        }
    }

    public enum EdgeType {
        NONE,
        RIGHT_SHADOW,
        RAISED,
        DEPRESSED,
        UNIFORM;
    }

    public enum Font {
        /**
         * DEFAULT carries a null file name, so code that reads mFileName must handle null for this
         * entry.
         */
        DEFAULT(null),
        MONO_WITH_SERIF("e046323ms.ttf"),
        PROP_WITH_SERIF("e046323ts.ttf"),
        MONO_WITHOUT_SERIF("n023055ms.ttf"),
        PROP_WITHOUT_SERIF("n023055ts.ttf"),
        CASUAL("d013013ds.ttf"),
        CURSIVE("k006004ds.ttf"),
        SMALL_CAPTIONS("c041056ts.ttf");

        public final String mFileName;
        private Font(final String fName) {
            mFileName = fName;
        }
    }

}
