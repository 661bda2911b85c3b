/*
 * Finds a font size for a timed-text item by walking it and its ascendants with this visitor, then
 * scales the result. The size starts from the renderer and content dimensions and cell rows, and
 * each visited contents node with its own font size replaces it with a length relative to the
 * current size.
 */
package com.sonyericsson.video.player.subtitle;

import com.sonyericsson.video.player.subtitle.model.DefaultVisitor;
import com.sonyericsson.video.player.subtitle.model.Style;
import com.sonyericsson.video.player.subtitle.model.TimedTextContents;
import com.sonyericsson.video.player.subtitle.model.TimedTextItem;

class FontSizeGetter extends DefaultVisitor {
    private final RendererInfoGetter mInfoGetter;
    /**
     * Null means not yet computed; getFontSize() fills it lazily.
     */
    private Float mFontSize = null;

    public FontSizeGetter(RendererInfoGetter infoGetter) {
        mInfoGetter = infoGetter;
    }

    public float get(TimedTextItem item) {
        // Cleared before and after the walk so no size carries over between items.
        clear();
        item.acceptAscendant(this, true);
        float fontSize = getFontSize();
        clear();
        // For example, a walked size of 40 is returned as 30.
        return 0.75f * fontSize;
    }

    @Override
    public boolean visit(TimedTextContents item) {
        Style style = new Style(null);
        item.mergeStyle(style, mInfoGetter.getRenderedPosition(), false);
        if (style.getFont().size != null) {
            mFontSize = RendererUtil.getFontLength(style.getFont().size, getFontSize(), mInfoGetter);
        }

        return false;
    }

    private float getFontSize() {
        if (mFontSize == null) {
            float fontSize = RendererUtil.calcFontSize(mInfoGetter.getRenderedWidth(),
                    mInfoGetter.getRenderedHeight(),
                    mInfoGetter.getContentWidth(), mInfoGetter.getContentHeight(),
                    mInfoGetter.getCellResolutionRow());
            mFontSize = fontSize;
        }

        return mFontSize;
    }

    private void clear() {
        mFontSize = null;
    }
}
