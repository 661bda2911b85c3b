/*
 * Handles a style tag by copying its attributes into a Style it is given. The helper's return
 * value is not kept, so the Style passed in must already be non-null, which both shown creators
 * ensure. It has no child tags.
 */
package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.player.subtitle.model.Style;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;

import org.xmlpull.v1.XmlPullParser;

class StyleElement extends Element<Style> {

    public StyleElement(Style style, TimedTextRoot root) {
        super(style, root);
    }

    @Override
    protected Element<?> onNewTag(XmlPullParser parser, Style style, TimedTextRoot root) {
        return null;
    }

    @Override
    protected void onEnterTag(XmlPullParser parser, Style style) {
        StyleAttributeParseUtil.handle(parser, style);
    }

}
