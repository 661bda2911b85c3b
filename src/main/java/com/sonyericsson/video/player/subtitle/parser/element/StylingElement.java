package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.player.subtitle.model.Style;
import com.sonyericsson.video.player.subtitle.model.TimedTextHead;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;

import org.xmlpull.v1.XmlPullParser;

/**
 * Handles the styling section of the head. Each nested style tag creates a Style owned by the
 * head, registers it with the head, and passes it to a StyleElement to read its attributes. Other
 * nested tags get no handler.
 */
class StylingElement extends Element<TimedTextHead> {

    public StylingElement(TimedTextHead head, TimedTextRoot root) {
        super(head, root);
    }

    @Override
    protected Element<?> onNewTag(XmlPullParser parser, TimedTextHead head, TimedTextRoot root) {
        Element<?> ret = null;
        if (parser.getName().equals("style")) {
            Style style = new Style(head);
            head.add(style);
            ret = new StyleElement(style, root);
        }
        return ret;
    }

}
