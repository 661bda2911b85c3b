/*
 * Parses a set tag into an AnimationSet. Style attributes go into the set's own style, and timing
 * attributes are resolved against the parent's timing and the previous sibling's end, both
 * supplied by the handler that created it. A set tag has no child handlers.
 */
package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.player.subtitle.model.AnimationSet;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;
import com.sonyericsson.video.player.subtitle.model.Timing;

import org.xmlpull.v1.XmlPullParser;

class SetElement extends Element<AnimationSet> {

    private final Timing mParentTiming;
    /**
     * Null unless the parent container is sequential and already holds an earlier timed child.
     */
    private final Integer mPreviousEnd;

    public SetElement(AnimationSet set, TimedTextRoot root, Timing parentTiming,
            Integer previousEnd) {
        super(set, root);
        mParentTiming = parentTiming;
        mPreviousEnd = previousEnd;
    }

    @Override
    protected Element<?> onNewTag(XmlPullParser parser, AnimationSet model, TimedTextRoot root) {
        // A set has no nested tags to handle, so null is returned for all of them.
        return null;
    }

    @Override
    protected void onEnterTag(XmlPullParser parser, AnimationSet set) {
        TimedTextRoot.Profile p = getProfile();
        TimingInfo info = new TimingInfo();
        int attrCount = parser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            set.style = StyleAttributeParseUtil.handle(name, value, set.style);
            TimingAttributeParseUtil.handle(name, value, info, p);
        }
        Timing timing = TimingAttributeParseUtil.getTiming(info, mParentTiming, mPreviousEnd, p);
        set.setTiming(timing);
    }
}
