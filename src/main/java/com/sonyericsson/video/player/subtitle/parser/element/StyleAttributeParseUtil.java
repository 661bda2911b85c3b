package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.subtitle.model.DisplayAlign;
import com.sonyericsson.video.player.subtitle.model.Font;
import com.sonyericsson.video.player.subtitle.model.Style;
import com.sonyericsson.video.player.subtitle.model.TextAlign;
import com.sonyericsson.video.player.subtitle.model.TextDecoration;
import com.sonyericsson.video.player.subtitle.util.ColorUtil;
import com.sonyericsson.video.player.subtitle.util.FormatUtil;

import org.xmlpull.v1.XmlPullParser;

/**
 * Translates TTML styling attributes into fields on a Style and creates the Style lazily. When a
 * recognised attribute has a usable value and the style passed in is null, a new Style with no
 * owner is made and returned, so callers must keep the return value. Unknown names and rejected
 * values leave the style as given, which may still be null. Multi-part values are split with
 * ElementUtil and handled according to their part count, and keyword values become booleans or
 * percentages.
 */
class StyleAttributeParseUtil {

    /**
     * Extensions tried in order when matching a background image reference.
     */
    private static final String[] SUPPORTED_IMAGE_EXTENSIONS = { ".png" };

    /**
     * Each attribute's result is fed into the next call, so a Style created by the first
     * recognised attribute also collects the rest.
     */
    public static Style handle(XmlPullParser parser, Style style) {
        int attrCount = parser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            style = StyleAttributeParseUtil.handle(name, value, style);
        }
        return style;
    }

    /**
     * Dispatches on the exact attribute name; only the listed branches create or change a Style.
     */
    public static Style handle(String name, String value, Style style) {
        if (name.equals("tts:backgroundColor")) {
            style = getStyle(style);
            style.setBgColor(ColorUtil.get(value));
        } else if (name.equals("tts:color")) {
            style = getStyle(style);
            style.setFgColor(ColorUtil.get(value));
        } else if (name.equals("tts:display")) {
            // Only the exact keywords are accepted; any other value is ignored and creates no
            // Style.
            if (value.equals("auto")) {
                style = getStyle(style);
                style.isDisplayed = true;
            } else if (value.equals("none")) {
                style = getStyle(style);
                style.isDisplayed = false;
            }
        } else if (name.equals("tts:displayAlign")) {
            style = getStyle(style);
            style.displayAlign = DisplayAlign.get(value);
        } else if (name.equals("tts:fontFamily")) {
            style = getStyle(style);
            style.getFont().family = getFontFamily(value);
        } else if (name.equals("tts:fontSize")) {
            style = getStyle(style);
            // Only the first part is kept. For example, a value with two parts such as "1c 2c"
            // sets the size to "1c" and logs a warning.
            String[] ret = ElementUtil.getValues(value);
            style.getFont().size = ret[0];
            if (ret.length > 1) {
                Logger.w("two value font size is not supported (" + value + ")");
            }
        } else if (name.equals("tts:fontStyle")) {
            style = getStyle(style);
            style.getFont().style = Font.Style.get(value);
        } else if (name.equals("tts:fontWeight")) {
            style = getStyle(style);
            style.getFont().weight = Font.Weight.get(value);
        } else if (name.equals("tts:lineHeight")) {
            // "normal" leaves lineHeight unset rather than storing the keyword.
            if (!value.equals("normal")) {
                style = getStyle(style);
                style.lineHeight = value;
            }
        } else if (name.equals("tts:opacity")) {
            // The value is clamped to the range 0 to 1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
            // An unparsable value (null from getFloat) is ignored.
            Float opacity = FormatUtil.getFloat(value);
            if (opacity != null) {
                if (opacity > 1) {
                    opacity = 1.0f;
                } else if (opacity < 0) {
                    opacity = 0.0f;
                }
                style = getStyle(style);
                style.setOpacity(opacity);
            }
        } else if (name.equals("tts:overflow")) {
            if (value.equals("hidden")) {
                style = getStyle(style);
                style.isOverflowHidden = true;
            } else if (value.equals("visible")) {
                style = getStyle(style);
                style.isOverflowHidden = false;
            }
        } else if (name.equals("tts:showBackground")) {
            // "always" sets isShownBgWhenActive to false and "whenActive" sets it to true.
            if (value.equals("always")) {
                style = getStyle(style);
                style.isShownBgWhenActive = false;
            } else if (value.equals("whenActive")) {
                style = getStyle(style);
                style.isShownBgWhenActive = true;
            }
        } else if (name.equals("tts:textAlign")) {
            style = getStyle(style);
            style.textAlign = TextAlign.get(value);
        } else if (name.equals("tts:textDecoration")) {
            style = getStyle(style);
            style.setTextDecoration(getTextDecorations(value));
        } else if (name.equals("tts:textOutline")) {
            style = handleTextOutline(value, style);
        } else if (name.equals("tts:visibility")) {
            if (value.equals("visible")) {
                style = getStyle(style);
                style.isVisible = true;
            } else if (value.equals("hidden")) {
                style = getStyle(style);
                style.isVisible = false;
            }
        } else if (name.equals("tts:wrapOption")) {
            if (value.equals("wrap")) {
                style = getStyle(style);
                style.isWrapped = true;
            } else if (value.equals("noWrap")) {
                style = getStyle(style);
                style.isWrapped = false;
            }
        } else if (name.equals("tts:padding")) {
            style = handlePadding(value, style);
        } else if (name.equals("tts:origin")) {
            // Exactly two parts are required, x then y; "auto" or any other part count keeps the
            // current position.
            if (!value.equals("auto")) {
                String[] ret = ElementUtil.getValues(value);
                if (ret.length == 2) {
                    style = getStyle(style);
                    style.rect.x = ret[0];
                    style.rect.y = ret[1];
                }
            }
        } else if (name.equals("tts:extent")) {
            if (!value.equals("auto")) {
                String[] ret = ElementUtil.getValues(value);
                if (ret.length == 2) {
                    style = getStyle(style);
                    style.rect.w = ret[0];
                    style.rect.h = ret[1];
                }
            }
        } else if (name.equals("smpte:backgroundImage")) {
            // The labeled block lets the first matching extension end the search. "none", or a
            // value that matches no extension or prefix, leaves the style untouched.
            backgroundImage: if (!value.equals("none")) {
                for (String extension : SUPPORTED_IMAGE_EXTENSIONS) {
                    int idx = getImageIndex(value, extension);
                    if (idx != -1) {
                        style = getStyle(style);
                        style.bgImageIndex = idx;
                        break backgroundImage;
                    }
                }
            }
        } else if (name.equals("smpte:backgroundImageHorizontal")) {
            style = getStyle(style);
            style.bgImageHorizontal = getBgImageHorizontal(value);
        } else if (name.equals("smpte:backgroundImageVertical")) {
            style = getStyle(style);
            style.bgImageVertical = getBgImageVertical(value);
        } else if (name.equals("cff:forcedDisplayMode")) {
            // Only the literal strings "true" and "false" are accepted.
            if (value.equals("true")) {
                style = getStyle(style);
                style.isForcedDisplayMode = true;
            } else if (value.equals("false")) {
                style = getStyle(style);
                style.isForcedDisplayMode = false;
            }
        } else if (name.equals("tts:direction")) {
            // not material
        } else if (name.equals("tts:unicodeBidi")) {
            // not material
        } else if (name.equals("tts:writingMode")) {
            // not material
        } else if (name.equals("tts:zIndex")) {
            // not material
        }
        return style;
    }

    /**
     * Interprets the outline by part count. One part sets the colour if it is a colour string,
     * otherwise the thickness. Two parts are colour plus thickness, or thickness plus a blur that
     * is dropped. Three parts are colour, thickness and blur. For example, "red 2px" gives colour
     * red and thickness 2px. "none" and other counts are ignored.
     */
    private static Style handleTextOutline(String value, Style style) {
        if (!value.equals("none")) {
            String[] values = ElementUtil.getValues(value);
            if (values.length == 1) {
                style = getStyle(style);
                if (ColorUtil.isColorString(values[0])) {
                    style.setTextOutlineColor(ColorUtil.get(values[0]));
                } else {
                    style.setTextOutlineThickness(values[0]);
                }
            } else if (values.length == 2) {
                style = getStyle(style);
                if (ColorUtil.isColorString(values[0])) {
                    style.setTextOutlineColor(ColorUtil.get(values[0]));
                    style.setTextOutlineThickness(values[1]);
                } else {
                    style.setTextOutlineThickness(values[0]);
                    // thickness -- blur radius is not supported
                    Logger.w("blur radius is not supported");
                }
            } else if (values.length == 3) {
                style = getStyle(style);
                style.setTextOutlineColor(ColorUtil.get(values[0]));
                style.setTextOutlineThickness(values[1]);
                // thickness -- blur radius is not supported
                Logger.w("blur radius is not supported");
            }
        }
        return style;
    }

    /**
     * Maps padding shorthand onto before, after, start and end. One part applies to all four; two
     * parts give before and after the first, start and end the second; three parts give before,
     * start and end, after. Four parts are read in the order before, end, after, start, so "1px
     * 2px 3px 4px" gives before 1px, end 2px, after 3px, start 4px. Other counts are ignored.
     */
    private static Style handlePadding(String value, Style style) {
        String[] values = ElementUtil.getValues(value);
        if (values.length == 1) {
            style = getStyle(style);
            style.padding.before = values[0];
            style.padding.after = values[0];
            style.padding.start = values[0];
            style.padding.end = values[0];
        } else if (values.length == 2) {
            style = getStyle(style);
            style.padding.before = values[0];
            style.padding.after = values[0];
            style.padding.start = values[1];
            style.padding.end = values[1];
        } else if (values.length == 3) {
            style = getStyle(style);
            style.padding.before = values[0];
            style.padding.after = values[2];
            style.padding.start = values[1];
            style.padding.end = values[1];
        } else if (values.length == 4) {
            style = getStyle(style);
            style.padding.before = values[0];
            style.padding.after = values[2];
            style.padding.start = values[3];
            style.padding.end = values[1];
        }
        return style;
    }

    /**
     * Creates a new Style with a null owner when none exists yet.
     */
    private static Style getStyle(Style style) {
        if (style == null) {
            return new Style(null);
        } else {
            return style;
        }
    }

    /**
     * Keeps only the first entry of a comma list and strips matching surrounding double or single
     * quotes. For example, "\"Arial\",serif" gives Arial. A two-character value such as '' is left
     * as it is.
     */
    private static String getFontFamily(String value) {
        String[] families = ElementUtil.getValues(value, ",");
        String family = families[0];
        int length = family.length();
        if (length > 2 && ((family.charAt(0) == '\"' && family.charAt(length - 1) == '\"')
                || (family.charAt(0) == '\'' && family.charAt(length - 1) == '\''))) {
            // remove quotes
            family = family.substring(1, length - 1);
        }
        return family;
    }

    /**
     * ORs together the int that TextDecoration.get returns for each part.
     */
    private static int getTextDecorations(String value) {
        int ret = 0;
        String[] decorations = ElementUtil.getValues(value);
        for (String s : decorations) {
            int n = TextDecoration.get(s);
            ret |= n;
        }
        return ret;
    }

    /**
     * The match ignores case, because the value is lowercased before the prefix and extension
     * checks. For example, "URN:DECE:CONTAINER:SUBTITLEIMAGEINDEX:3.PNG" yields 3. The result is
     * -1 when the prefix or extension does not match or the middle is not an integer.
     */
    private static int getImageIndex(String value, String extension) {
        int ret = -1;
        String s = value.toLowerCase();
        String prefix = "urn:dece:container:subtitleimageindex:";
        if (s.indexOf(prefix) == 0 && s.endsWith(extension)) {
            String index = s.substring(prefix.length(), s.length() - extension.length());
            Integer n = FormatUtil.getInteger(index);
            if (n != null) {
                ret = n;
            }
        }
        return ret;
    }

    /**
     * Keywords become percentages, "inherit" becomes null, and any other value such as "25%" is
     * passed through unchanged.
     */
    private static String getBgImageHorizontal(String value) {
        String ret;
        if (value.equals("left")) {
            ret = "0%";
        } else if (value.equals("center")) {
            ret = "50%";
        } else if (value.equals("right")) {
            ret = "100%";
        } else if (value.equals("inherit")) {
            ret = null;
        } else {
            ret = value;
        }
        return ret;
    }

    private static String getBgImageVertical(String value) {
        String ret;
        if (value.equals("top")) {
            ret = "0%";
        } else if (value.equals("center")) {
            ret = "50%";
        } else if (value.equals("bottom")) {
            ret = "100%";
        } else if (value.equals("inherit")) {
            ret = null;
        } else {
            ret = value;
        }
        return ret;
    }

    /**
     * Only static helpers are offered, so instances are never created.
     */
    private StyleAttributeParseUtil() {
    }
}
