/*
 * Handles the children of the body tag. Each div becomes a Div-typed TimedTextContents added to
 * the body, and each set becomes an AnimationSet in the body's animations. Both are handed to new
 * handlers along with the body's timing and the end time of the previous timed sibling, and each
 * is then registered as the last timing item. Other tags return null and are skipped by the
 * parser.
 */
package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.player.subtitle.model.AnimationSet;
import com.sonyericsson.video.player.subtitle.model.TimedTextContents;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;

import org.xmlpull.v1.XmlPullParser;

class BodyElement extends TimedTextContentsElement<TimedTextContents> {

    /**
     * constructor.
     *
     * @param body base model to set into this class.
     * @param root root element.
     */
    public BodyElement(TimedTextContents body, TimedTextRoot root) {
            // The body has no enclosing timing and no previous sibling end, so both timing
            // arguments are null.
            super(body, root, null, null);
    }

    @Override
    protected Element<?> onNewTag(XmlPullParser parser, TimedTextContents body, TimedTextRoot root) {
        Element<?> result = null;
        if (parser.getName().equals("div")) {
            // Read before setLastTimingItem registers the new div.
            Integer offsetTime = getPreviousChildEndTime();

            TimedTextContents div = new TimedTextContents(body, TimedTextContents.Type.Div);

            body.add(div);
            setLastTimingItem(div);

            result = new DivElement(div, root, body.getTiming(), offsetTime);
        } else if (parser.getName().equals("set")) {
            Integer offsetTime = getPreviousChildEndTime();

            AnimationSet animationSet = new AnimationSet(body);

            body.animations.add(animationSet);
            setLastTimingItem(animationSet);

            result = new SetElement(animationSet, root, body.getTiming(), offsetTime);
        }
        return result;
    }
}
