/*
 * Holds one set of timed-text style properties and resolves them by merging into a target Style.
 * Layout, alignment, flag and image fields are public and nullable, and null means "not
 * specified". Color, opacity, outline, decoration and font values live in a private RenderParams
 * that is reached through delegate accessors. setDefault fills in initial values. merge first
 * merges this style's referenced style, then copies every value this style specifies onto an
 * output Style. A caller builds a resolved style by resetting one instance and merging a chain of
 * styles into it, lowest precedence first.
 */
package com.sonyericsson.video.player.subtitle.model;

import com.sonyericsson.video.player.subtitle.util.ColorUtil;

import java.util.HashSet;
import java.util.Set;

public class Style extends TimedTextItem {
    /**
     * Index of a background image; null means no attribute, which getBgImageIndex reports as 0.
     */
    public Integer bgImageIndex = null;
    /**
     * Horizontal and vertical image positions are kept as raw strings such as "50%" set by
     * setDefault; this class never parses them.
     */
    public String  bgImageHorizontal = null;
    public String  bgImageVertical = null;
    /**
     * rect and padding are final, so setDefault and merge update them in place and never replace
     * them.
     */
    public final ParsedRect rect = new ParsedRect();
    public final ParsedPadding padding = new ParsedPadding();
    /**
     * Kept as an unparsed string; null stands for the normal line height.
     */
    public String lineHeight = null;
    public DisplayAlign displayAlign = null;
    public TextAlign textAlign = null;
    /**
     * The nullable Boolean flags tell "unset" apart from an explicit value. merge copies only
     * non-null flags, and the primitive is* getters below apply each flag's default.
     */
    public Boolean isWrapped = null;
    public Boolean isOverflowHidden = null;
    /**
     * Reference to another Style. merge applies its values before this style's own, so this
     * style's values win over the referenced ones.
     */
    public Ref<Style> style = null;
    public Boolean isDisplayed = null;
    public Boolean isVisible = null;
    public Boolean isShownBgWhenActive = null;
    public Boolean isForcedDisplayMode = null;

    /**
     * Private render state. setRenderParamSnapshot replaces its contents and
     * getRenderParamSnapshot hands out a copy, so callers never hold this instance.
     */
    private final RenderParams mRenderParam = new RenderParams();

    /**
     * parent is passed to TimedTextItem, and merge walks it through getRoot to resolve the style
     * reference. StyleGetter builds its scratch style with a null parent.
     */
    public Style(TimedTextItem parent) {
        super(parent);
    }

    /**
     * Copies the field values from params into the existing RenderParams, including a new Font
     * built from params' font; throws IllegalArgumentException if params is null.
     */
    public void setRenderParamSnapshot(RenderParams params) {
        mRenderParam.set(params);
    }

    /**
     * Returns a new RenderParams built from the internal one, holding a new Font instance too, so
     * changes to the result do not reach this style.
     */
    public RenderParams getRenderParamSnapshot() {
        return new RenderParams(mRenderParam);
    }

    public void setFgColor(Integer color) {
        mRenderParam.setFgColor(color);
    }

    public Integer getFgColor() {
        return mRenderParam.getFgColor();
    }

    public void setBgColor(Integer color) {
        mRenderParam.setBgColor(color);
    }

    public Integer getBgColor() {
        return mRenderParam.getBgColor();
    }

    public void setTextOutlineColor(Integer color) {
        mRenderParam.setTextOutlineColor(color);
    }

    /**
     * Never null while a foreground color is set, because RenderParams falls back to the
     * foreground color when no outline color was given.
     */
    public Integer getTextOutlineColor() {
        return mRenderParam.getTextOutlineColor();
    }

    public void setOpacity(Float opacity) {
        mRenderParam.setOpacity(opacity);
    }

    public Float getOpacity() {
        return mRenderParam.getOpacity();
    }

    public void setTextOutlineThickness(String thickness) {
        mRenderParam.setTextOutlineThickness(thickness);
    }

    public String getTextOutlineThickness() {
        return mRenderParam.getTextOutlineThickness();
    }

    /**
     * Stores the size only in RenderParams. merge and dump do not read it, and Style exposes it
     * only through getRenderParamSnapshot.
     */
    public void setFontSize(float fontSize) {
        mRenderParam.setFontSize(fontSize);
    }

    public void setTextDecoration(Integer textDecoration) {
        mRenderParam.setTextDecoration(textDecoration);
    }

    public Integer getTextDecoration() {
        return mRenderParam.getTextDecoration();
    }

    public void setFont(Font font) {
        mRenderParam.setFont(font);
    }

    /**
     * Returns the live Font held in RenderParams, so setDefault and merge mutate it directly.
     */
    public Font getFont() {
        return mRenderParam.getFont();
    }

    /**
     * Returns 0 when no index was set.
     */
    public int getBgImageIndex() {
        return bgImageIndex != null ? bgImageIndex.intValue() : 0;
    }

    /**
     * Null counts as true, and only an explicit FALSE gives false. The same holds for
     * isOverflowHidden, isDisplayed and isVisible.
     */
    public boolean isWrapped() {
        return !Boolean.FALSE.equals(isWrapped);
    }

    public boolean isOverflowHidden() {
        return !Boolean.FALSE.equals(isOverflowHidden);
    }

    public boolean isDisplayed() {
        return !Boolean.FALSE.equals(isDisplayed);
    }

    public boolean isVisible() {
        return !Boolean.FALSE.equals(isVisible);
    }

    /**
     * Here and in isForcedDisplayMode, null counts as false, unlike the four getters above; only
     * an explicit TRUE gives true.
     */
    public boolean isShownBgWhenActive() {
        return Boolean.TRUE.equals(isShownBgWhenActive);
    }

    public boolean isForcedDisplayMode() {
        return Boolean.TRUE.equals(isForcedDisplayMode);
    }

    /**
     * Resets every field to its initial value, and resets rect, padding and font in place.
     * StyleGetter calls it before each resolution, so no value carries over from the previous one.
     */
    public void setDefault() {
        // Set value as spec if tt:initial
        setFgColor(ColorUtil.get("white"));
        setBgColor(ColorUtil.get("transparent"));
        bgImageIndex = null; // no attribute
        bgImageHorizontal = "50%"; // like as css
        bgImageVertical = "50%"; // like as css
        rect.setDefault();
        padding.setDefault();
        getFont().setDefault();
        lineHeight = null; // normal
        displayAlign = DisplayAlign.Before;
        textAlign = TextAlign.Start;
        isWrapped = Boolean.TRUE;
        isOverflowHidden = Boolean.TRUE;
        setTextDecoration(TextDecoration.NONE);
        // A null outline color makes getTextOutlineColor return the foreground color, which is
        // white here.
        setTextOutlineColor(null); // auto-value is same as mFgColor
        setTextOutlineThickness(null); // auto-value is based on font size
        mRenderParam.setOpacity(1.0f);
        style = null; // no attribute
        // Set value as spec if as-if (non-tt:initial)
        isDisplayed = true;
        isVisible = true;
        // Set value as spec if non-as-if (non-tt:initial)
        isShownBgWhenActive = Boolean.FALSE;
        isForcedDisplayMode = Boolean.FALSE;
    }

    /**
     * Entry point for merging. It starts with an empty visited set so that reference loops among
     * styles end.
     */
    public void merge(Style out, boolean isConsideredInheritance) {
        merge(out, isConsideredInheritance, new HashSet<Style>());
    }

    /**
     * Order matters: the referenced style is merged first, so values set on this style overwrite
     * it. For example, if this style sets textAlign End and its referenced style sets Center, out
     * ends with End. The visited set holds every style already on the merge path, so a chain A to
     * B to A stops when B finds A already visited.
     */
    private void merge(Style out, boolean isConsideredInheritance, Set<Style> visited) {
        visited.add(this);
        // A reference whose id equals this style's own id is skipped. A reference that cannot be
        // found from the root gives null and is skipped as well.
        if (style != null && !style.getId().equals(id)) {
            Style ref = style.find(getRoot());
            if (ref != null && !visited.contains(ref)) {
                ref.merge(out, isConsideredInheritance, visited);
            }
        }
        // priority high
        rect.merge(out.rect);
        padding.merge(out.padding);
        // priority normal
        if (displayAlign != null) {
            out.displayAlign = displayAlign;
        }
        if (getOpacity() != null) {
            out.setOpacity(getOpacity());
        }
        if (isDisplayed != null) {
            out.isDisplayed = isDisplayed;
        }
        if (isVisible != null) {
            out.isVisible = isVisible;
        }
        // priority low (can't use if isConsideredInheritance is true)
        if (!isConsideredInheritance) {
            if (getBgColor() != null) {
                out.setBgColor(getBgColor());
            }
            if (bgImageIndex != null) {
                out.bgImageIndex = bgImageIndex;
            }
            if (bgImageHorizontal != null) {
                out.bgImageHorizontal = bgImageHorizontal;
            }
            if (bgImageVertical != null) {
                out.bgImageVertical = bgImageVertical;
            }
            if (isShownBgWhenActive != null) {
                out.isShownBgWhenActive = isShownBgWhenActive;
            }
        }
        // priority low or normal (depend on screen style)
        if (getFgColor() != null) {
            out.setFgColor(getFgColor());
        }
        getFont().merge(out.getFont());
        if (lineHeight != null) {
            out.lineHeight = lineHeight;
        }
        if (textAlign != null) {
            out.textAlign = textAlign;
        }
        // Decorations are combined with the value already in out rather than replaced; see
        // TextDecoration.merge.
        if (getTextDecoration() != null) {
            out.setTextDecoration(
                    TextDecoration.merge(out.getTextDecoration(), getTextDecoration()));
        }
        // Because the getter falls back to the foreground color, a style with a foreground color
        // but no outline color still writes that color as out's outline color.
        if (getTextOutlineColor() != null) {
            out.setTextOutlineColor(getTextOutlineColor());
        }
        if (getTextOutlineThickness() != null) {
            out.setTextOutlineThickness(getTextOutlineThickness());
        }
        // priority none
        if (isWrapped != null) {
            out.isWrapped = isWrapped;
        }
        if (isOverflowHidden != null) {
            out.isOverflowHidden = isOverflowHidden;
        }
        if (isForcedDisplayMode != null) {
            out.isForcedDisplayMode = isForcedDisplayMode;
        }
    }

    @Override
    protected void dump(int indent) {
        // Writes each field through dump(String, int), one level deeper than the "style" header;
        // colors and decoration are printed in hex.
        dump("style", indent);
        super.dump(indent + 1);
        dump("bgColor=" + (getBgColor() != null ? Integer.toHexString(getBgColor()) : "null"),
                indent + 1);
        dump("bgImageIndex=" + bgImageIndex, indent + 1);
        dump("bgImageHorizontal=" + bgImageHorizontal, indent + 1);
        dump("bgImageVertical=" + bgImageVertical, indent + 1);
        dump("fgColor=" + (getFgColor() != null ? Integer.toHexString(getFgColor()) : "null"),
                indent + 1);
        dump("opacity=" + getOpacity(), indent + 1);
        dump("rect=(" + rect.x + "," + rect.y + "-" + rect.w + "," + rect.h + ")", indent + 1);
        dump("padding.before=" + padding.before, indent + 1);
        dump("padding.after=" + padding.after, indent + 1);
        dump("padding.start=" + padding.start, indent + 1);
        dump("padding.end=" + padding.end, indent + 1);
        dump("fontFamily=" + getFont().family, indent + 1);
        dump("fontSize=" + getFont().size, indent + 1);
        dump("fontStyle=" + getFont().style, indent + 1);
        dump("fontWeight=" + getFont().weight, indent + 1);
        dump("lineHeight=" + lineHeight, indent + 1);
        dump("displayAlign=" + displayAlign, indent + 1);
        dump("textAlign=" + textAlign, indent + 1);
        dump("isWrapped=" + isWrapped, indent + 1);
        dump("isOverflowHidden=" + isOverflowHidden, indent + 1);
        dump("textDecoration="
                + (getTextDecoration() != null ? Integer.toHexString(getTextDecoration()) : "null"),
                indent + 1);
        dump("textOutlineColor=" + getTextOutlineColor(), indent + 1);
        dump("textOutlineThickness=" + getTextOutlineThickness(), indent + 1);
        dump("style=" + (style != null ? style.getId() : "null"), indent + 1);
        dump("isDisplayed=" + isDisplayed, indent + 1);
        dump("isVisible=" + isVisible, indent + 1);
        dump("isShownBgWhenActive=" + isShownBgWhenActive, indent + 1);
        dump("isForcedDisplayMode=" + isForcedDisplayMode, indent + 1);
    }

    /**
     * Mutable holder for the values a renderer reads: colors, opacity, outline, font size, font
     * and decoration. The copy constructor and set duplicate it.
     */
    public static class RenderParams {
        private Integer mFgColor;
        private Integer mBgColor;
        private Integer mTextOutlineColor;
        private Float mOpacity;

        private String mTextOutlineThickness;
        /**
         * Unlike the other fields this is a primitive, so it is 0 until set and never null.
         */
        private float mFontSize = 0f;
        private Font mFont;
        private Integer mTextDecoration;

        public RenderParams() {
            mFont = new Font();
        }

        /**
         * Copy constructor that creates no Font of its own: set builds one from param's font.
         * Throws IllegalArgumentException on null.
         */
        public RenderParams(RenderParams param) {
            set(param);
        }

        /**
         * Package-private, so only model classes can overwrite all fields at once. The Font is
         * rebuilt with new Font so the two holders never share one instance. The Integer, Float
         * and String fields are immutable, so sharing them is harmless.
         */
        void set(RenderParams param) {
            if (param == null) {
                throw new IllegalArgumentException("RenderParams must not be null.");
            }

            mFgColor = param.mFgColor;
            mBgColor = param.mBgColor;
            mTextOutlineColor = param.mTextOutlineColor;
            mOpacity = param.mOpacity;

            mTextOutlineThickness = param.mTextOutlineThickness;
            mFontSize = param.mFontSize;
            mFont = new Font(param.mFont);
            mTextDecoration = param.mTextDecoration;
        }

        public void setFgColor(Integer color) {
            mFgColor = color;
        }

        public Integer getFgColor() {
            return mFgColor;
        }

        public void setBgColor(Integer color) {
            mBgColor = color;
        }

        public Integer getBgColor() {
            return mBgColor;
        }

        public void setTextOutlineColor(Integer color) {
            mTextOutlineColor = color;
        }

        /**
         * Falls back to the foreground color when no outline color was set, and returns null only
         * if both are null.
         */
        public Integer getTextOutlineColor() {
            return mTextOutlineColor != null ? mTextOutlineColor : getFgColor();
        }

        public void setOpacity(Float opacity) {
            mOpacity = opacity;
        }

        public Float getOpacity() {
            return mOpacity;
        }

        public void setTextOutlineThickness(String thickness) {
            mTextOutlineThickness = thickness;
        }

        public String getTextOutlineThickness() {
            return mTextOutlineThickness;
        }

        public void setFontSize(float fontSize) {
            mFontSize = fontSize;
        }

        public float getFontSize() {
            return mFontSize;
        }

        /**
         * Rejects null so that getFont always returns a Font. The given instance is stored as is,
         * not copied.
         */
        public void setFont(Font font) {
            if (font == null) {
                throw new IllegalArgumentException("Font must not be null.");
            }
            mFont = font;
        }

        public Font getFont() {
            return mFont;
        }

        public void setTextDecoration(Integer textDecoration) {
            this.mTextDecoration = textDecoration;
        }

        public Integer getTextDecoration() {
            return mTextDecoration;
        }
    }
}
