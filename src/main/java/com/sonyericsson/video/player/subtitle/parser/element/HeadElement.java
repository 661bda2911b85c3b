/*
 * Handles the head tag: styling and layout children get handlers bound to the same TimedTextHead
 * model, so both write into the head directly. Other children are ignored.
 */
package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.player.subtitle.model.TimedTextHead;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;

import org.xmlpull.v1.XmlPullParser;

class HeadElement extends Element<TimedTextHead> {

    /**
     * constructor.
     *
     * @param model base model to set into this class.
     * @param root root element.
     */
    public HeadElement(TimedTextHead model, TimedTextRoot root) {
        super(model, root);
    }

    @Override
    protected Element<?> onNewTag(XmlPullParser parser, TimedTextHead model, TimedTextRoot root) {
        Element<?> result = null;
        if (parser.getName().equals("styling")) {
            // No new model is created here; the styling and layout handlers add their results to
            // the head they share.
            result = new StylingElement(model, root);
        } else if (parser.getName().equals("layout")) {
            result = new LayoutElement(model, root);
        }
        return result;
    }
}
