package com.sonyericsson.video.player.subtitle;

import android.graphics.Paint;
import android.graphics.RectF;

import com.sonyericsson.video.player.subtitle.model.Br;
import com.sonyericsson.video.player.subtitle.model.ContentText;
import com.sonyericsson.video.player.subtitle.model.DisplayAlign;
import com.sonyericsson.video.player.subtitle.model.NextChangedTimingFinder;
import com.sonyericsson.video.player.subtitle.model.Ref;
import com.sonyericsson.video.player.subtitle.model.Region;
import com.sonyericsson.video.player.subtitle.model.Style;
import com.sonyericsson.video.player.subtitle.model.StyleGetter;
import com.sonyericsson.video.player.subtitle.model.TextAlign;
import com.sonyericsson.video.player.subtitle.model.TimedTextContent;
import com.sonyericsson.video.player.subtitle.model.TimedTextContents;
import com.sonyericsson.video.player.subtitle.model.TimedTextItem;
import com.sonyericsson.video.player.subtitle.util.PaddingF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * The class to calculate value for region drawing.
 */
class RegionLayouter {

    /**
     * Result class.
     */
    public static class Result {
        /**
         * Keyed by each container that opened a block, the root container included; entries
         * persist until clear() is called.
         */
        private final Map<TimedTextItem, Block> mBlockMap =
                new HashMap<TimedTextItem, RegionLayouter.Block>();

        /**
         * One item can map to several TextInfo entries, for example the pieces of a wrapped text,
         * kept in the order they were laid out.
         */
        private final Map<TimedTextItem, List<TextInfo>> mTextMap = new HashMap<TimedTextItem,
                List<TextInfo>>();

        /**
         * -1 means no upcoming timing change has been found; otherwise it holds the earliest
         * candidate seen.
         */
        private int mNextRenderedPosition = -1;

        /**
         * Get remembered block.
         *
         * @param region the key
         * @return remembered block
         */
        public Block getBlock(TimedTextItem region) {
            return mBlockMap.get(region);
        }

        /**
         * Get text line info.
         *
         * @param region the key
         * @return remembered text line info
         */
        public List<TextInfo> getLines(TimedTextItem region) {
            return mTextMap.get(region);
        }

        /**
         * Get next rendering position.
         *
         * @return next rendering position, -1 if nothing
         */
        public int getNextRenderedPosition() {
            return mNextRenderedPosition;
        }

        /**
         * Clear result.
         */
        public void clear() {
            mBlockMap.clear();
            mTextMap.clear();
            mNextRenderedPosition = -1;
        }
    }

    /**
     * Block class for calculating region internal allocation.
     */
    public static class Block {
        private final Block mParent;

        public float x = 0.0f;

        public float y = 0.0f;

        public float w = 0.0f;

        public float h = 0.0f;

        public List<Block> blocks = null;

        public List<Line> lines = null;

        public final TextAlign textAlign;

        /**
         * Create block.
         *
         * @param parent the parent block, null if this is root block
         * @param textAlign the align value
         */
        public Block(Block parent, TextAlign textAlign) {
            mParent = parent;
            this.textAlign = textAlign;
        }

        /**
         * Calculate sub blocks and lines.
         *
         * @param maxHeight the maximum height request on this block
         * @param isOverflowHidden true if this region overflow is hidden
         */
        public void calculate(float maxHeight, boolean isOverflowHidden) {
            // Sub blocks are measured first and lines get only the height they leave over, clamped
            // at zero. w and h only accumulate, so a block must be calculated once, starting from
            // zero.
            calculateBlocks(maxHeight, isOverflowHidden);
            float remainingHeight = maxHeight - h;
            if (remainingHeight < 0) {
                remainingHeight = 0.0f;
            }
            calculateLines(remainingHeight, isOverflowHidden);
        }

        /**
         * Calculate sub blocks and update width and height.
         *
         * @param maxHeight the maximum height request on this block
         * @param isOverflowHidden true if this region overflow is hidden
         */
        private void calculateBlocks(float maxHeight, boolean isOverflowHidden) {
            // Each child is offered only the height left after its earlier siblings. For example,
            // with maxHeight 100 and a first child of height 60, the second child is offered 40.
            // Width is the widest child and height is the sum of the children.
            if (blocks != null) {
                for (Block block : blocks) {
                    block.calculate(maxHeight, isOverflowHidden);

                    if (w < block.w) {
                        w = block.w;
                    }
                    h += block.h;

                    maxHeight -= block.h;
                    if (maxHeight < 0) {
                        maxHeight = 0.0f;
                    }
                }
            }
        }

        /**
         * Calculate sub lines and update width and height.
         *
         * @param maxHeight the maximum height request on this block
         * @param isOverflowHidden true if this region overflow is hidden
         */
        private void calculateLines(float maxHeight, boolean isOverflowHidden) {
            // Width is updated before the overflow check, so lines past the limit still widen the
            // block.
            if (lines != null) {
                boolean isHeightOverflow = false;
                for (Line line : lines) {
                    if (w < line.w) {
                        w = line.w;
                    }

                    // A line with no text kept its height at 0, so it falls back to the height
                    // given when the line was created (the br-only height).
                    if (line.h == 0) {
                        line.h = line.mBrOnlyLineHeight;
                    }

                    // At the first line that does not fit, h is capped to maxHeight and stops
                    // growing. For example, with maxHeight 50 and lines of 20, 20 and 20, h ends
                    // at 50 and the third line is marked hidden when overflow is hidden.
                    if (!isHeightOverflow && maxHeight < h + line.h) {
                        isHeightOverflow = true;
                        h = maxHeight;
                    }

                    if (!isHeightOverflow) {
                        h += line.h;
                    } else {
                        line.hidden = isOverflowHidden;
                    }
                }
            }
        }
    }

    /**
     * Text line info.
     */
    public static class Line {

        public float w = 0.0f;
        public float h = 0.0f;
        public float x = 0.0f;
        public float y = 0.0f;
        /**
         * Holds the smallest Paint.FontMetrics.top of the texts on this line, so it starts at 0
         * and only decreases.
         */
        public float top = 0.0f;
        public TextAlign textAlign = TextAlign.Start;
        public boolean hidden = false;

        private final float mBrOnlyLineHeight;

        /**
         * Constructor.
         *
         * @param lineHeight height of this line
         */
        public Line(float lineHeight) {
            mBrOnlyLineHeight = lineHeight;
        }
    }

    /**
     * Text information for rendering.
     */
    public static class TextInfo {

        public final String text;
        /**
         * x is the offset inside the line where this piece starts; y is always created as 0.
         */
        public final float x;
        public final float y;
        public final Line line;

        /**
         * Constructor.
         *
         * @param text the text
         * @param x the x position
         * @param y the y position
         * @param line the line
         */
        public TextInfo(String text, float x, float y, Line line) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.line = line;
        }
    }

    private final RendererInfoGetter mInfoGetter;
    private final FontSizeGetter mFontSizeGetter;

    private final StyleGetter mStyleGetter = new StyleGetter();
    private final NextChangedTimingFinder mTimingFinder = new NextChangedTimingFinder();

    private final Style mRegionStyle = new Style(null);

    private final RectF mRegionRect = new RectF();
    private final PaddingF mPadding = new PaddingF();

    private final List<ContentText> mPendingTexts = new ArrayList<ContentText>();
    private String mLastText = null;

    // variables used during each frame rendering.
    private Block mCurrentBlock = null;
    private Result mResult = null;
    /**
     * When it holds an entry for a container's regionRef, that rect replaces the rect computed
     * from the region style.
     */
    private Map<Ref<Region>, RectF> mMovedRegionMap;

    /**
     * Create object.
     *
     * @param infoGetter the info getter object
     */
    public RegionLayouter(RendererInfoGetter infoGetter) {
        mInfoGetter = infoGetter;
        mFontSizeGetter = new FontSizeGetter(mInfoGetter);
    }

    /**
     * Set moved regions map.
     *
     * @param movedRegionMap movedRegionMap
     */
    public void setMovedRegions(Map<Ref<Region>, RectF> movedRegionMap) {
        mMovedRegionMap = movedRegionMap;
    }

    /**
     * Get the area of <tt><body></tt> or <tt><div></tt>.
     *
     * @param container <tt><body></tt> or <tt><div></tt>
     * @return RectF
     */
    public RectF getContainerRect(TimedTextContents container) {
        // The shared style and layout state are reset by clear() on both branches, so nothing
        // carries over into the next call.
        mRegionStyle.setDefault();
        container.mergeStyle(mRegionStyle, mInfoGetter.getRenderedPosition(), true);

        RectF rect = null;

        int renderedPosition = mInfoGetter.getRenderedPosition();
        if (container.getTiming().isInRange(renderedPosition) && mRegionStyle.isDisplayed()) {
            rect = new RectF();

            float fontSize = mFontSizeGetter.get(container);

            rect.left = RendererUtil.getX(mRegionStyle.rect, fontSize, mInfoGetter);
            rect.top = RendererUtil.getY(mRegionStyle.rect, fontSize, mInfoGetter);
            rect.right = rect.left + RendererUtil.getW(mRegionStyle.rect, fontSize, mInfoGetter);
            rect.bottom = rect.top + RendererUtil.getH(mRegionStyle.rect, fontSize, mInfoGetter);

            clear();
        } else {
            clear();
        }

        // Null when the container is outside its timing or not displayed.
        return rect;
    }

    /**
     * Calculate region for given <tt>container</tt>. <tt>container</tt> must be child of
     * <tt>region</tt>.
     *
     * @param container the container
     * @param region the region of container
     * @param result the result to fill
     * @return region rect, null if region is empty
     */
    public RectF calculate(TimedTextContents container, Region region, Result result) {
        // Must be set before any visibility check, because each check writes the next timing
        // change into the result.
        mResult = result;
        mRegionStyle.setDefault();
        container.mergeStyle(mRegionStyle, mInfoGetter.getRenderedPosition(), true);

        RectF rect = null;
        if (!checkVisibility(container, mRegionStyle)) {
            clear();
        } else {
            float fontSize = mFontSizeGetter.get(container);

            Style style = mRegionStyle;
            RectF movedRect = null;
            if (mMovedRegionMap != null) {
                movedRect = mMovedRegionMap.get(container.regionRef);
            }
            if (movedRect != null) {
                // Region rect and padding must be ready before the content pass, since text
                // wrapping measures against getRegionWidth().
                mRegionRect.set(movedRect);
            } else {
                mRegionRect.left = RendererUtil.getX(style.rect, fontSize, mInfoGetter);
                mRegionRect.top = RendererUtil.getY(style.rect, fontSize, mInfoGetter);
                mRegionRect.right = mRegionRect.left
                        + RendererUtil.getW(style.rect, fontSize, mInfoGetter);
                mRegionRect.bottom = mRegionRect.top
                        + RendererUtil.getH(style.rect, fontSize, mInfoGetter);
            }

            mPadding.before = RendererUtil.getYLength(style.padding.before, fontSize, mInfoGetter);
            mPadding.after = RendererUtil.getYLength(style.padding.after, fontSize, mInfoGetter);
            mPadding.start = RendererUtil.getXLength(style.padding.start, fontSize, mInfoGetter);
            mPadding.end = RendererUtil.getXLength(style.padding.end, fontSize, mInfoGetter);

            Block root = pushBlock(container);
            // popBlock flushes the root's pending texts, so root.calculate only runs after every
            // line exists.
            calculate(container);
            popBlock();

            float maxHeight = getRegionHeight();
            root.calculate(maxHeight, style.isOverflowHidden());

            root.x = calculateLeftByTextAlign(root.textAlign, root.w);
            root.y = calculateTopByDisplayAlign(style.displayAlign, root.h);

            // Child blocks and lines are stacked downward from the root's top, which was already
            // placed by displayAlign.
            calculate(root, root.y);

            // Returned as a copy because mRegionRect is reused and emptied by clear().
            rect = new RectF(mRegionRect);

            clear();
        }

        return rect;
    }

    /**
     * Recursively calculate the position of block and line.
     *
     * @param block the root block
     * @param top the start top position for displaying block
     */
    private void calculate(Block block, float top) {
        if (block.blocks != null) {
            // Each child is aligned across the full padded region width, not inside its parent.
            // Siblings stack in order and lines follow after all child blocks.
            for (Block child : block.blocks) {
                child.x = calculateLeftByTextAlign(child.textAlign, child.w);
                child.y = top;
                calculate(child, top);
                top += child.h;
            }
        }

        if (block.lines != null) {
            for (Line child : block.lines) {
                child.x = calculateLeftByTextAlign(child.textAlign, child.w);
                child.y = top;
                // Hidden lines still advance top, so the lines after them keep their positions.
                top += child.h;
            }
        }
    }

    /**
     * Calculate top of given <tt>h</tt> based on <tt>displayAlign</tt>.
     *
     * @param displayAlign the display align
     * @param h the height
     * @return top
     */
    private float calculateTopByDisplayAlign(DisplayAlign displayAlign, float h) {
        float top = 0.0f;
        switch (displayAlign) {
            case Center:
                // The block is centred in the padded area. For example, top 0, padding 10 and 10,
                // height 120 and h 40 give a top of 40. A block taller than the area starts above
                // the padding.
                top = mRegionRect.top + mPadding.before + (getRegionHeight() - h) / 2.0f;
                break;
            case After:
                top = mRegionRect.top + mRegionRect.height() - mPadding.after - h;
                break;
            default:
                top = mRegionRect.top + mPadding.before;
                break;
        }
        return top;
    }

    /**
     * Calculate left of given <tt>w</tt> based on <tt>textAlign</tt>.
     *
     * @param textAlign the text align
     * @param w the width
     * @return left
     */
    private float calculateLeftByTextAlign(TextAlign textAlign, float w) {
        float left = 0.0f;
        switch (textAlign) {
            case Center:
                left = mRegionRect.left + mPadding.start + (getRegionWidth() - w) / 2.0f;
                break;
            case End:
            // End and Right both align to the right edge inside the end padding; Start and every
            // other value align to the left.
            case Right:
                left = mRegionRect.left + mRegionRect.width() - mPadding.end - w;
                break;
            case Start:
            default:
                left = mRegionRect.left + mPadding.start;
                break;
        }
        return left;
    }

    /**
     * Calculate and update block and line information recursively.
     *
     * @param container the container
     */
    private void calculate(TimedTextContents container) {
        List<TimedTextContent> children = container.getChildren();

        for (TimedTextContent child : children) {
            if (child instanceof TimedTextContents) {
                TimedTextContents tmp = (TimedTextContents)child;
                // Contents that name their own region are skipped here. Non-span contents open a
                // nested block, while spans flow into the current block.
                if (tmp.regionRef == null && checkVisibility(tmp, null)) {
                    if (!tmp.isSpan()) {
                        pushBlock(tmp);
                        calculate(tmp);
                        popBlock();
                    } else {
                        calculate(tmp);
                    }
                }
            } else if (child instanceof ContentText) {
                // Text is buffered so whitespace can be trimmed across adjacent texts; it is laid
                // out when the next Br, block start or block end flushes it.
                addPendingText((ContentText)child);
            } else if (child instanceof Br) {
                calculate((Br)child);
            }
        }
    }

    /**
     * Calculate and update text line information.
     *
     * @param item the item
     * @param isFirstText is the first of text block
     * @param isLastText is the last of text block
     */
    private void calculate(ContentText item, boolean isFirstText, boolean isLastText) {
        Paint paint = mInfoGetter.getPaint();
        Style style = mStyleGetter.get(item, mInfoGetter.getRenderedPosition());

        // The user font scale is applied on top of the styled size, and a custom typeface
        // overrides the style's typeface.
        float fontSize = mFontSizeGetter.get(item) * mInfoGetter.getFontScale();
        RendererUtil.setTextStyle(paint, style, fontSize);
        if (mInfoGetter.getCustomTypeface() != null) {
            paint.setTypeface(mInfoGetter.getCustomTypeface());
        }

        boolean isFirstTrim = isFirstText;
        boolean isLastTrim = isLastText;
        // Concatenate the subtitle texts and trim excess spaces so that there cannot be more
        // than one white space in a row
        if (!isFirstTrim && isSpaceLast(mLastText)) {
            isFirstTrim = true;
        }
        TimedTextItem.Space space = item.getSpace();
        String[] texts = RendererUtil.getText(item.text, space, isFirstTrim, isLastTrim);

        float textHeight = RendererUtil.getTextHeight(paint);
        float lineHeight = getLineHeight(style, fontSize, textHeight);

        // getCurrentLine() needs a non-empty line list.
        if (getCurrentBlock().lines == null) {
            // ensure there is at least 1 line per block
            addLine(lineHeight);
        }

        for (int i = 0; i < texts.length; i++) {
            String next = texts[i];

            if (next.length() == 0) {
                // An empty piece is kept only when spaces are preserved; it still adds a
                // line-height entry.
                if (space == TimedTextItem.Space.Preserve) {
                    addTextInfo(next, item, style, fontSize, paint);
                }
            } else {
                // divide text into few lines.

                if (style.isWrapped()) {
                    // Each remainder returned by the split goes onto a fresh line until nothing is
                    // left.
                    do {
                        next = addDividedTextInfo(next, true, item, style, fontSize, paint);
                        if (next != null) {
                            addLine(lineHeight);
                        }
                    } while (next != null);
                } else {
                    // Without wrapping, visible overflow keeps the whole text, while hidden
                    // overflow keeps only the prefix that fits.
                    if (!mRegionStyle.isOverflowHidden()) {
                        addTextInfo(next, item, style, fontSize, paint);
                    } else {
                        addDividedTextInfo(next, false, item, style, fontSize, paint);
                    }
                }
            }

            // Every boundary between pieces starts a new line.
            if (i < texts.length - 1) {
                // add line because of White-space preserve or through <br/>.
                addLine(lineHeight);
            }
        }
    }

    /**
     * {@link #calculate(TimedTextContents)} for {@link Br}.
     *
     * @param item the <tt>br/</tt>
     */
    private void calculate(Br item) {
        Style style = mStyleGetter.get(item, mInfoGetter.getRenderedPosition());
        // An invisible br neither flushes pending text nor adds a line.
        if (!checkVisibility(item, style)) {
            return;
        }

        // Pending text must land on the current line before the br starts a new one.
        releasePendingTexts();

        Paint paint = mInfoGetter.getPaint();

        float fontSize = mFontSizeGetter.get(item) * mInfoGetter.getFontScale();
        RendererUtil.setTextStyle(paint, style, fontSize);
        if (mInfoGetter.getCustomTypeface() != null) {
            paint.setTypeface(mInfoGetter.getCustomTypeface());
        }

        float textHeight = RendererUtil.getTextHeight(paint);
        float lineHeight = getLineHeight(style, fontSize, textHeight);

        addLine(lineHeight);
    }

    /**
     * Add visible text to pending text list. Leading texts without characters are skipped.
     *
     * @param text the text
     */
    private void addPendingText(ContentText text) {
        if (!checkVisibility(text, null)) {
            return;
        }

        // Whitespace-only texts are dropped while nothing is pending, so leading blanks vanish;
        // interior ones are kept.
        if (!mPendingTexts.isEmpty() || text.hasCharacter()) {
            mPendingTexts.add(text);
        }
    }

    /**
     * Move pending texts to block text list. This method clears pending text.
     */
    private void releasePendingTexts() {
        {
            // remove trailing texts that contain only whitespace.
            ListIterator<ContentText> iter = mPendingTexts.listIterator(mPendingTexts.size());
            // Trailing whitespace-only texts are removed before layout.
            while (iter.hasPrevious()) {
                ContentText text = iter.previous();
                if (!text.hasCharacter()) {
                    iter.remove();
                } else {
                    break;
                }
            }
        }

        boolean isFirstText = true;
        // calculate each text, trimming only at the first and last one.
        for (Iterator<ContentText> iter = mPendingTexts.iterator(); iter.hasNext();) {
            ContentText text = iter.next();
            // Only the first text is trimmed at its start and only the last at its end; a single
            // text is trimmed at both ends.
            calculate(text, isFirstText, !iter.hasNext());
            isFirstText = false;
        }

        mPendingTexts.clear();
    }

    /**
     * Check visibility of TimedTextItem for block information.
     *
     * @param item the item
     * @param style the style
     * @return true if item is visibility on block
     */
    private boolean checkVisibility(TimedTextContent item, Style style) {
        int renderedPosition = mInfoGetter.getRenderedPosition();
        // The next timing change is recorded even when the item turns out invisible, so the result
        // still reports when to lay out again.
        int ret = mTimingFinder.find(item, renderedPosition);
        updateNextRenderedPosition(ret, mResult);

        boolean visibility = item.getTiming().isInRange(renderedPosition);
        if (visibility) {
            // A null style is looked up here; the Region overload below requires a non-null style.
            if (style == null) {
                style = mStyleGetter.get(item, renderedPosition);
            }
            visibility = style.isDisplayed();
        }

        return visibility;
    }

    /**
     * Check visibility of region.
     *
     * @param region the region
     * @param style the style
     * @param result the rendering result
     * @return the visibility
     */
    boolean checkVisibility(Region region, Style style, RegionLayouter.Result result) {
        int renderedPosition = mInfoGetter.getRenderedPosition();
        int ret = mTimingFinder.find(region, renderedPosition);
        updateNextRenderedPosition(ret, result);

        boolean visibility = region.getTiming().isInRange(renderedPosition);
        if (visibility) {
            visibility = style.isDisplayed();
        }

        return visibility;
    }


    /**
     * Update {@link Result#mNextRenderedPosition} with candidates.
     *
     * @param candidate candidates
     * @param result the rendering result to use candidate as next rendering position.
     */
    private static void updateNextRenderedPosition(int candidate, Result result) {
        if (candidate != -1) {
            // Keeps the earliest change. For example, with 5000 stored, a candidate of 7000 is
            // ignored and a candidate of 3000 replaces it.
            if (result.mNextRenderedPosition == -1 || candidate < result.mNextRenderedPosition) {
                result.mNextRenderedPosition = candidate;
            }
        }
    }

    /**
     * Add text to area with text divided into multiple line if needed. This method uses
     * {@link #addTextInfo(String, TimedTextItem, Style, float, Paint)}.
     *
     * @param text the text
     * @param isWrapped its <tt>wrapOption</tt> is <tt>wrap</tt>
     * @param item the TimedTextItem of <tt>text</tt>
     * @param style the style
     * @param fontSize the font size
     * @param paint the paint
     * @return rest text or null if all text was added
     */
    private String addDividedTextInfo(String text, boolean isWrapped,
            TimedTextItem item, Style style, float fontSize, Paint paint) {

        String ret = null;

        // The paint is shared, so its size and scale are restored after measuring.
        float origScale = paint.getTextScaleX();
        float origSize = paint.getTextSize();

        paint.setTextSize(fontSize);
        int num = paint.breakText(text, true, getRemainedWidth(), null);
        // Clamp the measured count to the text length.
        num = Math.min(num, text.length());
        paint.setTextSize(origSize);
        paint.setTextScaleX(origScale);

        // When nothing fits, nothing is added and null is returned.
        if (num != 0) {
            if (num == text.length()) {
                addTextInfo(text, item, style, fontSize, paint);
            } else if (!isWrapped) {
                text = text.substring(0, num);
                addTextInfo(text, item, style, fontSize, paint);
            } else {
                ret = addDividedTextInfo(text, num, item, style, fontSize, paint);
            }
        }

        return ret;
    }

    /**
     * Add the head of <tt>text</tt> that fits in the current line, breaking at the last space
     * or hyphenating when there is none.
     *
     * @param text the text
     * @param dividedCount the number of characters that fit in the current line
     * @param item the TimedTextItem of <tt>text</tt>
     * @param style the style
     * @param fontSize the font size
     * @param paint the paint
     * @return rest text or null if all text was added
     */
    private String addDividedTextInfo(String text, int dividedCount,
            TimedTextItem item, Style style, float fontSize, Paint paint) {
        int end = dividedCount;
        int next;
        // The search starts at dividedCount, the first character that does not fit, so a space
        // exactly there is still used as the break.
        int index = text.lastIndexOf(" ", end);

        String line;
        if (index == -1) {
            // white space not found, hyphenate the longest prefix that fits.
            int num;
            do {
                if (--end <= 0) {
                    // No prefix fits with a hyphen. On an empty line, dividedCount characters are
                    // forced in without a hyphen so the text still advances. Otherwise the text is
                    // returned unchanged so the caller retries it on a new line.
                    if (getRemainedWidth() == getRegionWidth()) {
                        addTextInfo(text.substring(0, dividedCount), item, style, fontSize, paint);
                        text = text.substring(dividedCount);
                    }

                    return text;
                }
                next = end;
                line = text.substring(0, end) + "-";
                num = paint.breakText(line, true, getRemainedWidth(), null);
            } while (line.length() != num);
        } else {
            // The space itself is dropped. For example, "hello world" with 7 fitting characters
            // adds "hello" and returns "world".
            next = index + 1;
            end = index;
            line = text.substring(0, end);
        }

        addTextInfo(line, item, style, fontSize, paint);

        if (next < text.length()) {
            text = text.substring(next);
        } else {
            text = null;
        }

        return text;
    }

    /**
     * Add text styling information.
     *
     * @param text the text
     * @param item the TimedTextItem of <tt>text</tt>
     * @param style the style
     * @param fontSize the font size
     * @param paint the paint
     */
    private void addTextInfo(String text, TimedTextItem item, Style style, float fontSize,
            Paint paint) {
        Line line = getCurrentLine();

        // The x offset is the line width before this piece is appended.
        TextInfo info = new TextInfo(text, line.w, 0, line);
        addTextInfo(item, info);

        RendererUtil.Size textSize = RendererUtil.getTextSize(text, paint);
        float lineHeight = getLineHeight(style, fontSize, textSize.h);

        line.w += textSize.w;
        if (line.h < lineHeight) {
            line.h = lineHeight;
        }

        float top = paint.getFontMetrics().top;
        // line.top keeps the smallest font metrics top; the line height is the largest of its
        // pieces, and the last piece's textAlign applies to the whole line.
        if (line.top > top) {
            line.top = top;
        }
        line.textAlign = style.textAlign;
    }

    /**
     * Add TextInfo to {@link Result#mTextMap}.
     *
     * @param item the TimedTextItem of <tt>info</tt>.
     * @param info the info
     */
    private void addTextInfo(TimedTextItem item, TextInfo info) {
        List<TextInfo> list = mResult.mTextMap.get(item);
        if (list == null) {
            list = new ArrayList<TextInfo>();
            mResult.mTextMap.put(item, list);
        }

        list.add(info);
        // Remembered for the space trimming of the next text on this line.
        mLastText = info.text;
    }

    /**
     * Calculate line height of <tt>style.lineHeight</tt>.
     *
     * @param style the style
     * @param fontSize the font size
     * @param textHeight the text height
     * @return line height
     */
    private float getLineHeight(Style style, float fontSize, float textHeight) {
        float lineHeight = textHeight;

        if (style.lineHeight != null) {
            // Without a style line height, the measured text height is used.
            lineHeight = RendererUtil.getFontLength(style.lineHeight, fontSize, mInfoGetter);
        }
        return lineHeight;
    }

    /**
     * Add new block as child of current block.
     *
     * @param container the TimedTextContent that require new block
     * @return the created block
     */
    private Block pushBlock(TimedTextContents container) {
        // Pending text belongs to the enclosing block, so it is flushed before the child opens to
        // keep document order.
        releasePendingTexts();

        Style style = mStyleGetter.get(container, mInfoGetter.getRenderedPosition());

        Block current = getCurrentBlock();
        mCurrentBlock = new Block(current, style.textAlign);

        // The root block has no parent and is not attached anywhere.
        if (current != null) {
            if (current.blocks == null) {
                current.blocks = new ArrayList<RegionLayouter.Block>();
            }
            current.blocks.add(mCurrentBlock);
        }

        mLastText = null;
        mResult.mBlockMap.put(container, mCurrentBlock);

        return mCurrentBlock;
    }

    /**
     * Finish current block and close.
     */
    private void popBlock() {
        // Flushes text into this block before leaving it; for the root, the current block becomes
        // null.
        releasePendingTexts();
        mCurrentBlock = mCurrentBlock.mParent;
        mLastText = null;
    }

    /**
     * Get current working block.
     *
     * @return the current block
     */
    private Block getCurrentBlock() {
        return mCurrentBlock;
    }

    /**
     * Add new line.
     *
     * @param lineHeight the line height for <tt><br/></tt> only line which will not have any text.
     */
    private void addLine(float lineHeight) {
        Block block = getCurrentBlock();
        if (block.lines == null) {
            block.lines = new ArrayList<RegionLayouter.Line>();
        }
        block.lines.add(new Line(lineHeight));
        mLastText = null;
    }

    /**
     * Get current line that text should be appended.
     *
     * @return the current line
     */
    private Line getCurrentLine() {
        List<Line> lineList = getCurrentBlock().lines;
        ListIterator<Line> iter = lineList.listIterator(lineList.size());
        // Throws NoSuchElementException if the block has no lines yet.
        return iter.previous();
    }

    /**
     * Get remaining width of current line.
     *
     * @return the remaining width
     */
    private float getRemainedWidth() {
        Line line = getCurrentLine();
        // Can be negative after unwrapped text overflowed the line.
        return getRegionWidth() - line.w;
    }

    /**
     * Get region width excluding left and right padding.
     *
     * @return the region width excluding left and right padding.
     */
    private float getRegionWidth() {
        return mRegionRect.width() - mPadding.start - mPadding.end;
    }

    /**
     * Get region height excluding top and bottom padding.
     *
     * @return the region height excluding top and bottom padding.
     */
    private float getRegionHeight() {
        return mRegionRect.height() - mPadding.before - mPadding.after;
    }

    /**
     * Whether Text is ending with whitespace.
     *
     * @param text the text
     * @return true if text ends with whitespace
     */
    private boolean isSpaceLast(String text) {
        boolean result;

        if (text == null || text.length() == 0) {
            result = false;
        } else {
            char lastChar = text.charAt(text.length() - 1);
            result = lastChar == ' ' || lastChar == '\n';
        }

        return result;
    }

    /**
     * Per-call state is dropped, including the result reference; the moved-region map is kept
     * across calls.
     */
    private void clear() {
        mRegionStyle.setDefault();
        mRegionRect.setEmpty();
        mPadding.setEmpty();

        mResult = null;
        mCurrentBlock = null;
        mLastText = null;

        mPendingTexts.clear();
    }
}
