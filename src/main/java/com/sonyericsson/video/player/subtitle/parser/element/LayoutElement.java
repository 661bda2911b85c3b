/*
 * Handles layout inside head: each region tag creates a Region owned by the head, adds it to the
 * head and passes it to a RegionElement. Other tags are ignored.
 */
package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.player.subtitle.model.Region;
import com.sonyericsson.video.player.subtitle.model.TimedTextHead;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;

import org.xmlpull.v1.XmlPullParser;

class LayoutElement extends Element<TimedTextHead> {

    /**
     * constructor.
     *
     * @param model base model to set into this class.
     * @param root root element.
     */
    public LayoutElement(TimedTextHead model, TimedTextRoot root) {
            super(model, root);
    }

    @Override
    protected Element<?> onNewTag(XmlPullParser parser, TimedTextHead model, TimedTextRoot root) {
        Element<?> result = null;
        if (parser.getName().equals("region")) {
            Region region = new Region(model);
            // Added before the region's attributes, such as xml:id, are read. The head holds the
            // same object, so those later changes still show through it.
            model.add(region);
            result = new RegionElement(region, root);
        }
        return result;
    }
}
