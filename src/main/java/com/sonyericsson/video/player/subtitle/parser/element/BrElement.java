/*
 * Handles a br tag. It reads the tag's attributes into the Br model's style and accepts nested set
 * tags as AnimationSets timed by the br's own timing. ParagraphElement creates the Br and gives it
 * the paragraph's timing before this handler runs.
 */
package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.player.subtitle.model.AnimationSet;
import com.sonyericsson.video.player.subtitle.model.Br;
import com.sonyericsson.video.player.subtitle.model.Ref;
import com.sonyericsson.video.player.subtitle.model.Style;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;

import org.xmlpull.v1.XmlPullParser;

class BrElement extends Element<Br> {

    /**
     * constructor.
     *
     * @param model base model to set into this class.
     * @param root root element.
     */
    public BrElement(Br model, TimedTextRoot root) {
            super(model, root);
    }

    @Override
    protected Element<?> onNewTag(XmlPullParser parser, Br model, TimedTextRoot root) {
        Element<?> result = null;
        // Unlike sets under body, div or p, a set inside br gets a null previous-sibling end and
        // is not registered through setLastTimingItem.
        if (parser.getName().equals("set")) {
            AnimationSet animationSet = new AnimationSet(model);
            model.animations.add(animationSet);
            result = new SetElement(animationSet, root, model.getTiming(), null);
        }
        return result;
    }

    @Override
    protected final void onEnterTag(XmlPullParser parser, Br model) {
        int size = parser.getAttributeCount();
        for (int index = 0; index < size; index++) {
            final String key = parser.getAttributeName(index);
            final String value = parser.getAttributeValue(index);
            // The raw value is kept as a reference typed to Style, looked up by that name rather
            // than parsed here.
            if (key.equals("style")) {
                // keep value.
                model.styleRef = new Ref<Style>(value, Style.class);
            }
            // Every attribute, style included, is also passed to StyleAttributeParseUtil. The
            // current style is fed back in, so the style it returns builds up across the
            // attributes.
            model.style = StyleAttributeParseUtil.handle(key, value, model.style);
        }
    }
}
