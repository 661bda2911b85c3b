/*
 * Handles the children of a div: nested div, p and set. Each child model is created with this div
 * as its parent. It is added to the div, or to its animations for set, and registered as the last
 * timing item. Its handler receives the div's timing and the end time read from the previous
 * sibling just before. Unlisted tags return null, so the parser skips their subtree.
 */
package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.player.subtitle.model.AnimationSet;
import com.sonyericsson.video.player.subtitle.model.TimedTextContents;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;
import com.sonyericsson.video.player.subtitle.model.Timing;

import org.xmlpull.v1.XmlPullParser;

class DivElement extends TimedTextContentsElement<TimedTextContents> {
    /**
     * parent is the enclosing element's timing and previousChildEnd the end time read from the
     * sibling before this div; both go unchanged to the shared contents handler.
     */
    public DivElement(TimedTextContents div, TimedTextRoot root, Timing parent, Integer previousChildEnd) {
        super(div, root, parent, previousChildEnd);
    }

    @Override
    protected Element<?> onNewTag(XmlPullParser parser, TimedTextContents div, TimedTextRoot root) {
        Element<?> result = null;
        if (parser.getName().equals("div")) {
            Integer offsetTime = getPreviousChildEndTime();

            TimedTextContents childDiv = new TimedTextContents(div, TimedTextContents.Type.Div);
            div.add(childDiv);
            setLastTimingItem(childDiv);

            result = new DivElement(childDiv, root, div.getTiming(), offsetTime);
        } else if (parser.getName().equals("p")) {
            // Paragraphs follow the same order as divs: read the previous end, add the child,
            // register it, then create its handler.
            Integer offsetTime = getPreviousChildEndTime();

            TimedTextContents p = new TimedTextContents(div, TimedTextContents.Type.Paragraph);

            div.add(p);
            setLastTimingItem(p);

            result = new ParagraphElement(p, root, div.getTiming(), offsetTime);
        } else if (parser.getName().equals("set")) {
            Integer offsetTime = getPreviousChildEndTime();

            AnimationSet animationSet = new AnimationSet(div);
            div.animations.add(animationSet);
            setLastTimingItem(animationSet);

            result = new SetElement(animationSet, root, div.getTiming(), offsetTime);
        }

        return result;
    }
}
