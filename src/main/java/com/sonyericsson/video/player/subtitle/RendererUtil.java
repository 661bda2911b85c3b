package com.sonyericsson.video.player.subtitle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.sonyericsson.video.common.SubtitleConstants;
import com.sonyericsson.video.player.subtitle.model.ParsedRect;
import com.sonyericsson.video.player.subtitle.model.Style;
import com.sonyericsson.video.player.subtitle.model.TextDecoration;
import com.sonyericsson.video.player.subtitle.model.TimedTextItem;
import com.sonyericsson.video.player.subtitle.util.ColorUtil;
import com.sonyericsson.video.player.subtitle.util.FormatUtil;

/**
 * Utility methods for rendering subtitle text.
 */
class RendererUtil {
    /**
     * Mutable width/height pair, so getTextSize can fill an existing instance instead of
     * allocating a new one per call.
     */
    public static class Size {
        public float w = 0;
        public float h = 0;
    }

    private RendererUtil() {
    }

    /**
     * The rectangle spans x..x+w and y..y+h. It is returned so the caller can reuse the bounds
     * that were filled.
     */
    public static RectF drawRect(Canvas canvas, float x, float y, float w, float h, Paint paint) {
        RectF r = new RectF(x, y, x + w, y + h);
        canvas.drawRect(r, paint);
        return r;
    }

    /**
     * Throws IllegalArgumentException if any argument is null. The size is measured with paint
     * even when nothing was drawn because the foreground colour resolved to 0.
     */
    public static Size drawText(Canvas canvas, RenderItem item, TextRenderer textRenderer,
            RendererInfoGetter infoGetter, Paint paint) {
        if (canvas == null || item == null || textRenderer == null || infoGetter == null || paint == null) {
            throw new IllegalArgumentException("Parameters cannot be null!");
        }

        drawColorText(canvas, item, textRenderer, infoGetter, paint);

        Size size = new Size();
        RendererUtil.getTextSize(item.getText(), paint, size);
        return size;
    }

    private static final int ALPHA_BIT_SHIFT = 24;
    /**
     * 255 * 0x1000000 wraps around in int arithmetic to 0xFF000000, the top (alpha) byte of an
     * ARGB colour.
     */
    private static final int ALPHA_MASK = 0xFF * 0x1000000;    // 0xFF << 24
    private static final int RGB_MASK = 0xFF * 0x10000 + 0xFF * 0x100 + 0xFF;
    /**
     * An outline thinner than this many pixels counts as no outline, so near-zero thicknesses do
     * not switch on UNIFORM edges.
     */
    private static final float THICKNESS_THRESHOLD = 0.001f;

    /**
     * draw TTML text
     */
    private static void drawColorText(Canvas canvas, RenderItem item, TextRenderer textRenderer,
            RendererInfoGetter infoGetter, Paint paint) {
        final Style.RenderParams param = item.getRenderParams();
        /*
         * Get foreground color
         */
        int fgColor = 0;
        // The player setting (infoGetter) takes priority over the TTML style, which is used only
        // when the setting colour is null. Color.NONE leaves fgColor at 0, which skips the glyph,
        // the background and the outline all together.
        if (!SubtitleConstants.Color.NONE.equals(infoGetter.getFgColor())) {
            if (infoGetter.getFgColor() != null) {
                // The setting colour's own alpha is cleared and the opacity value goes into the
                // top byte. A missing opacity means SOLID.
                fgColor = (infoGetter.getFgColor().mValue & ~ALPHA_MASK);
                if (infoGetter.getFgOpacity() != null) {
                    fgColor |= (infoGetter.getFgOpacity().mValue << ALPHA_BIT_SHIFT);
                } else {
                    fgColor |= (SubtitleConstants.Opacity.SOLID.mValue << ALPHA_BIT_SHIFT);
                }
            } else if (param.getFgColor() != null) {
                fgColor = ColorUtil.get(param.getFgColor(), param.getOpacity());
            }
        }
        /*
         * Draw glyph if foreground color is not fully transparent
         */
        if (fgColor != 0) {
            /*
             * Get background color
             */
            int bgColor = 0;
            // Uses the same priority as the foreground: Color.NONE means no background, then the
            // setting colour, then the style colour.
            if (!SubtitleConstants.Color.NONE.equals(infoGetter.getBgColor())) {
                if (infoGetter.getBgColor() != null) {
                    bgColor = (infoGetter.getBgColor().mValue & ~ALPHA_MASK);
                    if (infoGetter.getBgOpacity() != null) {
                        bgColor |= (infoGetter.getBgOpacity().mValue << ALPHA_BIT_SHIFT);
                    } else {
                        bgColor |= (SubtitleConstants.Opacity.SOLID.mValue << ALPHA_BIT_SHIFT);
                    }
                } else if (param.getBgColor() != null) {
                    bgColor = ColorUtil.get(param.getBgColor(), param.getOpacity());
                }
            }
            /*
             * Get Edge type and color
             */
            int edgeColor = 0;
            SubtitleConstants.EdgeType edgeType = infoGetter.getEdgeType();
            if (edgeType != SubtitleConstants.EdgeType.NONE && infoGetter.getEdgeColor() != null) {
                // Forces full alpha on the setting's edge colour. If the edge type is not NONE but
                // the colour is null, control falls to the style outline. If there is no outline
                // either, the setting's edge type is kept with colour 0.
                edgeColor = ALPHA_MASK | infoGetter.getEdgeColor().mValue;
            } else {
                // The outline thickness is converted to pixels first. A style outline always
                // switches the edge type to UNIFORM.
                if (param.getTextOutlineThickness() != null
                        && getFontLength(param.getTextOutlineThickness(),
                                param.getFontSize(), infoGetter) >= THICKNESS_THRESHOLD) {
                    edgeColor = ColorUtil.get(param.getTextOutlineColor(), param.getOpacity());
                    edgeType = SubtitleConstants.EdgeType.UNIFORM;
                }
            }
            // Must come first. The decoration setters below run only when the style has a
            // decoration, so state from the previous item would otherwise carry over.
            textRenderer.clear();

            textRenderer.setText(item.getText());
            textRenderer.setTextColor(fgColor);
            textRenderer.setTextSize(param.getFontSize());

            WindowBackgroundRenderer.set(textRenderer, infoGetter);

            // A custom typeface replaces only the family. Bold and italic still come from the
            // style.
            Typeface tf = infoGetter.getCustomTypeface();
            if (tf != null) {
                textRenderer.setTypeface(tf, param.getFont().getTypefaceStyle());
            } else {
                textRenderer.setTypeface(param.getFont().getTypeface(),
                        param.getFont().getTypefaceStyle());
            }
            textRenderer.setEdgeType(edgeType, edgeColor);
            textRenderer.setBackgroundColor(bgColor);

            if (param.getTextDecoration() != null) {
                textRenderer.setUnderlineText(TextDecoration.hasUnderline(param.getTextDecoration()));
                textRenderer.setStrikeThruText(TextDecoration.hasLineThrough(param.getTextDecoration()));
            }

            // Text is placed at the top-left of the item's rect.
            textRenderer.render(canvas, item.getRect().left, item.getRect().top, paint);
        }
    }

    public static void getTextSize(String text, Paint paint, Size size) {
        size.w = paint.measureText(text);
        // The height comes from font metrics alone, so every string, including the empty one, gets
        // the same height.
        size.h = getTextHeight(paint);
    }

    public static Size getTextSize(String text, Paint paint) {
        Size size = new Size();
        getTextSize(text, paint, size);
        return size;
    }

    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // top is negative because it lies above the baseline. For example, top -30 and bottom 8
        // give a line height of 38.
        return -metrics.top + metrics.bottom;
    }

    /**
     * Get the text to render
     *
     * @param text The text in the TimedTextItem
     * @param space TimedTextItem.Space.Preserve or another space mode
     * @param isTrimFirst Whether to remove the space at the head of the line
     * @param isTrimLast Whether to remove the space at the end of the line
     * @return The text to render
     */
    public static String[] getText(String text, TimedTextItem.Space space,
            boolean isTrimFirst, boolean isTrimLast) {
        String[] ret;
        // Preserve keeps spacing and only splits on newlines. String.split drops trailing empty
        // strings, so "a\n\n" yields just ["a"].
        if (space == TimedTextItem.Space.Preserve) {
            if (text.indexOf("\n") != -1) {
                ret = text.split("\n");
            } else {
                ret = new String[]{text};
            }
        } else {
            // Each run of matched characters becomes one space, so at most one space can remain at
            // either end. That is why the trims below remove a single character. For example, "  a
            // \n b  " becomes " a b ", which becomes "a b" with both trims.
            String s = text.replaceAll("[\n ]+", " ");
            int start = 0;
            int end = s.length();
            if (isTrimFirst && s.length() > 0 && s.charAt(0) == ' ') {
                start = 1;
            }
            if (isTrimLast && s.length() > 0 && s.charAt(s.length() - 1) == ' ') {
                end = s.length() - 1;
            }
            if (start != 0 || end != s.length()) {
                s = s.substring(start, end);
            }
            ret = new String[] {s};
        }
        return ret;
    }

    /**
     * Get the width length from Length text
     *
     * @param length The style text
     * @param fontSize The value of font size
     * @return The width length in px
     */
    public static float getXLength(String length, float fontSize, RendererInfoGetter getter) {
        // Resolves a length against the horizontal extents and the column count of the cell
        // resolution. The float root width is truncated to int.
        float rootWidth = getter.getRootWidth();
        int renderedWidth = getter.getRenderedWidth();
        int contentWidth = getter.getContentWidth();
        int cellResolutionColumn = getter.getCellResolutionColumn();
        return FormatUtil.getLength(length, (int)rootWidth, renderedWidth, contentWidth,
                cellResolutionColumn, fontSize, getter.getContentWidth(), true);
    }

    /**
     * Get the height length from Length text
     *
     * @param length The style text
     * @param fontSize The value of font size
     * @return The height length in px
     */
    public static float getYLength(String length, float fontSize, RendererInfoGetter getter) {
        // Vertical counterpart of getXLength, using heights and the row count.
        float rootHeight = getter.getRootHeight();
        int renderedHeight = getter.getRenderedHeight();
        int contentHeight = getter.getContentHeight();
        int cellResolutionRow = getter.getCellResolutionRow();
        return FormatUtil.getLength(length, (int)rootHeight, renderedHeight, contentHeight,
                cellResolutionRow, fontSize, getter.getContentHeight(), true);
    }

    public static float getFontLength(String size, float fontSize, RendererInfoGetter getter) {
        int renderedWidth = getter.getRenderedWidth();
        int contentWidth = getter.getContentWidth();
        int renderedHeight = getter.getRenderedHeight();
        int contentHeight = getter.getContentHeight();
        int renderedLength;
        int contentLength;
        // Cross-multiplying compares the scale factors rendered/content without dividing. This
        // picks the axis that scales down more. For example, with rendered 1000x1000 and content
        // 1920x1080, 1,080,000 < 1,920,000, so the width is used. With rendered 1280x720 and
        // content 1920x1080 the products are equal, so the height is used.
        if (renderedWidth * contentHeight < renderedHeight * contentWidth) {
            renderedLength = renderedWidth;
            contentLength = contentWidth;
        } else {
            renderedLength = renderedHeight;
            contentLength = contentHeight;
        }
        return FormatUtil.getLength(size, (int)getter.getRootHeight(), renderedLength,
                contentLength, getter.getCellResolutionRow(), fontSize, fontSize, false);
    }

    /**
     * Get the pixel value of length
     *
     * @param length The style text
     * @param renderLength The Renderer's pixel length in width or height
     * @param rootLength The content's pixel length in width or height
     * @return The pixel value in width or height
     */
    public static Float getPixelLength(String length,
            int renderLength, int rootLength) {
        Float ret = null;
        // Returns null for a null length, a zero rootLength, no "px" unit, or an unparsable
        // number. Text after "px" is ignored.
        if (length != null && rootLength != 0) {
            int index = length.indexOf("px");
            if (index != -1) {
                Float value = FormatUtil.getFloat(length.substring(0, index));
                if (value != null) {
                    // Scales content pixels to rendered pixels. For example, "10px" with render
                    // 1280 and root 1920 gives 10 * 1280 / 1920 ≈ 6.67.
                    ret = value * renderLength / rootLength;
                }
            }
        }
        return ret;
    }

    /**
     * Get the percentage value.
     *
     * @param str The string in percentage. For example "100%"
     * @return The percentage value. null will be returned if str cannot convert to percentage
     */
    public static Float getPercentage(String str) {
        Float ret = null;
        if (str != null) {
            int index = str.indexOf("%");
            if (index != -1) {
                // The number before the first '%' is returned as it stands, not divided by 100.
                ret = FormatUtil.getFloat(str.substring(0, index));
            }
        }
        return ret;
    }

    /**
     * The X position of the upper left corner of Rect
     *
     * @param rect The region of the caption rendering area
     * @param fontSize The default font size (in pixels)
     * @param getter The renderer information
     * @return The X position of the upper left corner of Rect
     */
    public static float getX(ParsedRect rect, float fontSize,
            RendererInfoGetter getter) {
        // A missing x or y defaults to 0. A missing w or h (below) defaults to the full root width
        // or height.
        return (rect.x != null) ? getXLength(rect.x, fontSize, getter) : 0;
    }

    /**
     * The Y position of the upper left corner of Rect
     *
     * @param rect The region of the caption rendering area
     * @param fontSize The default font size (in pixels)
     * @param getter The renderer information
     * @return The Y position of the upper left corner of Rect
     */
    public static float getY(ParsedRect rect, float fontSize,
            RendererInfoGetter getter) {
        return (rect.y != null) ? getYLength(rect.y, fontSize, getter) : 0;
    }

    /**
     * The width of the caption rendering area(in pixels)
     *
     * @param rect The region of the caption rendering area
     * @param fontSize The default font size (in pixels)
     * @param getter The renderer information
     * @return The width of the caption rendering area(in pixels)
     */
    public static float getW(ParsedRect rect, float fontSize,
            RendererInfoGetter getter) {
        return (rect.w != null) ? getXLength(rect.w, fontSize, getter) : getter.getRootWidth();
    }

    /**
     * The height of the caption rendering area(in pixels)
     *
     * @param rect The region of the caption rendering area
     * @param fontSize The default font size (in pixels)
     * @param getter The renderer information
     * @return The height of the caption rendering area(in pixels)
     */
    public static float getH(ParsedRect rect, float fontSize,
            RendererInfoGetter getter) {
        return (rect.h != null) ? getYLength(rect.h, fontSize, getter) : getter.getRootHeight();
    }

    public static void setTextStyle(
            Paint paint, Style style, float fontSize) {
        final Typeface tf = style.getFont().getTypeface();
        paint.setTypeface(tf);
        final int typefaceStyle = style.getFont().getTypefaceStyle();
        // Bold is faked by the paint and italic is simulated with a -0.25 skew, whatever the
        // typeface itself provides.
        paint.setFakeBoldText((typefaceStyle & Typeface.BOLD) != 0);
        paint.setTextSkewX(((typefaceStyle & Typeface.ITALIC) != 0) ? -0.25f : 0.0f);
        paint.setTextSize(fontSize);
        // Without a style colour, the paint keeps whatever colour it already had.
        if (style.getFgColor() != null) {
            paint.setColor(ColorUtil.get(style.getFgColor(), style.getOpacity()));
        }
        paint.setUnderlineText(TextDecoration.hasUnderline(style.getTextDecoration()));
        paint.setStrikeThruText(TextDecoration.hasLineThrough(style.getTextDecoration()));
        // Resets stroke state so a paint left in outline mode draws plain filled text.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
    }

    /**
     * Calculate font size
     *
     * @param renderedWidth The rendered width
     * @param renderedHeight The rendered height
     * @param contentWidth The content width
     * @param contentHeight The content height
     * @param cellResolutionRow The row count of the cell resolution
     * @return The destination font size.
     */
    public static float calcFontSize(int renderedWidth, int renderedHeight,
            int contentWidth, int contentHeight, int cellResolutionRow) {
        // Returns 0 when contentWidth or cellResolutionRow is 0.
        float ret = 0;
        if (contentWidth != 0 && cellResolutionRow != 0) {
            // For example, rendered 1280x720, content 1920x1080 and 15 rows take the else branch:
            // 720 / 15 = 48. Rendered 1000x1000 with the same content takes the first branch: 1080
            // * 1000 / (1920 * 15) = 37.5.
            if (renderedWidth * contentHeight < renderedHeight * contentWidth) {
                // when Wa * H < W * Ha, S = Ha * Wa / (H * Ra)
                ret = (float) contentHeight * renderedWidth
                        / (contentWidth * cellResolutionRow);
            } else {
                // when Wa * H >= W * Ha, S = Wa / Ra = Ha / Rb
                ret = (float)renderedHeight / (float)cellResolutionRow;
            }
        }
        return ret;
    }
}
