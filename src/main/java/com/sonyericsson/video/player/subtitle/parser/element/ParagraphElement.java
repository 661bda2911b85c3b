/*
 * Handles a p element: its span, br and set children plus its own text. Text events become
 * ContentText items that carry the paragraph's timing. A flag tracks whether the next text starts
 * a line, so whitespace right after the paragraph start or a br is dropped. Span handlers are
 * given this handler as an extra argument.
 */
package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.player.subtitle.model.AnimationSet;
import com.sonyericsson.video.player.subtitle.model.Br;
import com.sonyericsson.video.player.subtitle.model.ContentText;
import com.sonyericsson.video.player.subtitle.model.TimedTextContents;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;
import com.sonyericsson.video.player.subtitle.model.Timing;

import org.xmlpull.v1.XmlPullParser;

class ParagraphElement extends TimedTextContentsElement<TimedTextContents> {
    /**
     * True at paragraph start and after each br; it becomes false once a piece of text has been
     * kept.
     */
    private boolean mIsFirstOfLine = true;

    /**
     * constructor.
     *
     * @param paragraph base model to set into this class.
     * @param root root element.
     * @param parent timing of parent element
     * @param previousChildEnd end time of previous sibling
     */
    public ParagraphElement(TimedTextContents paragraph, TimedTextRoot root, Timing parent, Integer previousChildEnd) {
        super(paragraph, root, parent, previousChildEnd);
    }

    public boolean isFirstOfLine() {
        return mIsFirstOfLine;
    }

    public void foundText() {
        mIsFirstOfLine = false;
    }

    public void foundBr() {
        mIsFirstOfLine = true;
    }

    @Override
    protected Element<?> onNewTag(XmlPullParser parser, TimedTextContents p, TimedTextRoot root) {
        Element<?> result = null;
        if (parser.getName().equals("span")) {
            Integer offsetTime = getPreviousChildEndTime();

             TimedTextContents span = new TimedTextContents(p, TimedTextContents.Type.Span);
             p.add(span);

             setLastTimingItem(span);

             // Unlike the other children, the span handler also receives this paragraph handler.
             result = new SpanElement(span, root, p.getTiming(), offsetTime, this);
        } else if (parser.getName().equals("br")) {
            // The line-start flag is reset so that whitespace directly after the br is dropped.
            foundBr();

            Br br = new Br(p);
            // A br copies the paragraph's timing and is not registered through setLastTimingItem,
            // so it never becomes the previous sibling for end-time purposes.
            br.setTiming(p.getTiming());
            p.add(br);

            result = new BrElement(br, root);
        } else if (parser.getName().equals("set")) {
            Integer offsetTime = getPreviousChildEndTime();

            AnimationSet animationSet = new AnimationSet(p);
            p.animations.add(animationSet);

            setLastTimingItem(animationSet);

            result = new SetElement(animationSet, root, p.getTiming(), offsetTime);
        }

        return result;
    }

    /**
     * if first text of a line is empty, it is skipped.
     *
     * @param parser XML parser
     * @param p model to handle.
     */
    @Override
    protected void onHandleText(XmlPullParser parser, TimedTextContents p) {
        // Text is dropped only when it is at line start and empty. For example, "\n  " right after
        // <p> in default space mode is skipped, but the same text after a word is kept. In
        // preserve mode isEmptyText returns false, so all text is kept.
        if (!isFirstOfLine() || !ElementUtil.isEmptyText(parser, p)) {
            ContentText text = new ContentText(p, parser.getText());
            text.setTiming(p.getTiming());
            p.add(text);

            // Once text is kept, later whitespace on the same line is kept too, until a br resets
            // the flag.
            foundText();
        }
    }
}
