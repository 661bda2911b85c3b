/*
 * Encodes text decorations as bit flags, and each decoration has a paired "no" flag that cancels
 * it. get turns one keyword into a flag. merge combines a parent and a child value so that the
 * child's flags replace their opposites. The has* tests report a decoration as on only when its
 * flag is set and its opposite is not.
 */
package com.sonyericsson.video.player.subtitle.model;

public class TextDecoration {
    public static final int NONE = 0x0;
    public static final int UNDERLINE = 0x1;
    public static final int NO_UNDERLINE = 0x2;
    public static final int LINE_THROUGH = 0x4;
    public static final int NO_LINE_THROUGH = 0x8;
    public static final int OVERLINE = 0x10;
    public static final int NO_OVERLINE = 0x20;

    public static boolean hasUnderline(int value) {
        return (value & UNDERLINE) != 0 && (value & NO_UNDERLINE) == 0;
    }

    public static boolean hasLineThrough(int value) {
        return (value & LINE_THROUGH) != 0 && (value & NO_LINE_THROUGH) == 0;
    }

    public static boolean hasOverline(int value) {
        // Overline is never rendered
        return false;
    }

    /**
     * Unknown keywords give NONE; str must not be null because equals is called on it.
     */
    public static int get(String str) {
        int ret = NONE;
        if (str.equals("none")) {
            ret = NONE;
        } else if (str.equals("underline")) {
            ret = UNDERLINE;
        } else if (str.equals("noUnderline")) {
            ret = NO_UNDERLINE;
        } else if (str.equals("lineThrough")) {
            ret = LINE_THROUGH;
        } else if (str.equals("noLineThrough")) {
            ret = NO_LINE_THROUGH;
        } else if (str.equals("overline")) {
            ret = OVERLINE;
        } else if (str.equals("noOverline")) {
            ret = NO_OVERLINE;
        }
        return ret;
    }

    /**
     * Example: parent UNDERLINE|LINE_THROUGH (0x5) and child NO_UNDERLINE (0x2). Clearing
     * UNDERLINE leaves 0x4, and OR with the child gives 0x6, so hasUnderline is false and
     * hasLineThrough is true. A null parent counts as NONE, and a null child returns the parent
     * unchanged.
     */
    public static int merge(Integer parent, Integer child) {
        int ret = (parent == null) ? TextDecoration.NONE : parent.intValue();
        if (child != null) {
            if ((child.intValue() & UNDERLINE) != 0) {
                ret = ret & ~NO_UNDERLINE;
            }
            if ((child.intValue() & NO_UNDERLINE) != 0) {
                ret = ret & ~UNDERLINE;
            }
            if ((child.intValue() & LINE_THROUGH) != 0) {
                ret = ret & ~NO_LINE_THROUGH;
            }
            if ((child.intValue() & NO_LINE_THROUGH) != 0) {
                ret = ret & ~LINE_THROUGH;
            }
            if ((child.intValue() & OVERLINE) != 0) {
                ret = ret & ~NO_OVERLINE;
            }
            if ((child.intValue() & NO_OVERLINE) != 0) {
                ret = ret & ~OVERLINE;
            }
            ret = (ret | child.intValue());
        }
        return ret;
    }

    private TextDecoration() {
    }
}
