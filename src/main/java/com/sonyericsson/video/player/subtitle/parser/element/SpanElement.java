/*
 * Builds span contents inside a paragraph. Text becomes ContentText carrying the span's timing.
 * Nested span, br and set tags get model objects appended to the span and their own handlers. The
 * enclosing ParagraphElement is passed down to every nested span, so line state (start of line,
 * text found, line break found) is tracked for the whole paragraph rather than for each span.
 */
package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.player.subtitle.model.AnimationSet;
import com.sonyericsson.video.player.subtitle.model.Br;
import com.sonyericsson.video.player.subtitle.model.ContentText;
import com.sonyericsson.video.player.subtitle.model.TimedTextContents;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;
import com.sonyericsson.video.player.subtitle.model.Timing;

import org.xmlpull.v1.XmlPullParser;

class SpanElement extends TimedTextContentsElement<TimedTextContents> {

    /**
     * The paragraph handler shared by this span and all of its nested spans.
     */
    private final ParagraphElement mParent;

    public SpanElement(TimedTextContents span, TimedTextRoot root, Timing parentTiming,
            Integer previousEnd, ParagraphElement parent) {
        super(span, root, parentTiming, previousEnd);
        mParent = parent;
    }

    @Override
    protected void onHandleText(XmlPullParser parser, TimedTextContents model) {
        // Text is dropped only when it sits at the start of a line and ElementUtil judges it
        // empty; any other text is kept, including whitespace after content. Keeping text then
        // tells the paragraph that the line is no longer at its start.
        if (!getParent().isFirstOfLine() || !ElementUtil.isEmptyText(parser, model)) {
            ContentText text = new ContentText(model, parser.getText());
            text.setTiming(model.getTiming());
            model.add(text);
            getParent().foundText();
        }
    }

    @Override
    protected Element<?> onNewTag(XmlPullParser parser, TimedTextContents span, TimedTextRoot root) {
        Element<?> ret = null;
        if (parser.getName().equals("span")) {
            // The previous end is read before the new span is added, so it refers to the earlier
            // sibling.
            Integer previousEnd = getPreviousChildEndTime();
            TimedTextContents s = new TimedTextContents(span, TimedTextContents.Type.Span);
            span.add(s);
            setLastTimingItem(s);
            ret = new SpanElement(s, root, span.getTiming(), previousEnd, getParent());
        } else if (parser.getName().equals("br")) {
            // The paragraph is told about the break first; the Br takes the span's timing.
            getParent().foundBr();
            Br br = new Br(span);
            br.setTiming(span.getTiming());
            span.add(br);
            ret = new BrElement(br, root);
        } else if (parser.getName().equals("set")) {
            Integer previousEnd = getPreviousChildEndTime();
            AnimationSet as = new AnimationSet(span);
            span.animations.add(as);
            setLastTimingItem(as);
            ret = new SetElement(as, root, span.getTiming(), previousEnd);
        }
        return ret;
    }

    private ParagraphElement getParent() {
        return mParent;
    }
}
