/*
 * Reads a timed-text element's attributes into its model when the tag is entered: region and style
 * references, time container, inline style attributes and timing attributes. The timing is
 * resolved against the parent's interval, or against the previous sibling's end when one is given.
 * It is set on the model before the subclass hook doEnterTag runs. On exit, doExitTag gives a
 * model that has an inline rectangle but no region an anonymous region reference. Subclasses
 * record their latest timed child with setLastTimingItem, so that getPreviousChildEndTime can
 * supply the next child's begin inside a Seq container.
 */
package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.player.subtitle.model.Ref;
import com.sonyericsson.video.player.subtitle.model.Region;
import com.sonyericsson.video.player.subtitle.model.Style;
import com.sonyericsson.video.player.subtitle.model.TimeContainer;
import com.sonyericsson.video.player.subtitle.model.TimedTextContents;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;
import com.sonyericsson.video.player.subtitle.model.Timing;
import com.sonyericsson.video.player.subtitle.model.TimingItem;

import org.xmlpull.v1.XmlPullParser;

abstract class TimedTextContentsElement<T extends TimedTextContents> extends Element<T> {
    private final Timing mParentTiming;
    /**
     * End time of the preceding sibling, or null; when set it replaces the parent's begin as the
     * base for this element's timing.
     */
    private final Integer mPreviousEnd;
    /**
     * Latest timed child reported through setLastTimingItem; it stays null until a subclass sets
     * one.
     */
    private TimingItem mLastTimingItem = null;

    public TimedTextContentsElement(T model, TimedTextRoot root, Timing parentTiming,
            Integer previousEnd) {
        super(model, root);
        mParentTiming = parentTiming;
        mPreviousEnd = previousEnd;
    }

    @Override
    protected final void onEnterTag(XmlPullParser parser, T model) {
        final TimedTextRoot.Profile profile = getProfile();
        final TimingInfo timingInfo = new TimingInfo();

        final int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            final String name = parser.getAttributeName(i);
            final String value = parser.getAttributeValue(i);
            if (name.equals("region")) {
                model.regionRef = new Ref<>(value, Region.class);
            } else if (name.equals("style")) {
                model.styleRef = new Ref<>(value, Style.class);
            } else if (name.equals("timeContainer")) {
                model.timeContainer = TimeContainer.get(value);
            }

            // Every attribute, including those matched above, is also passed to the style and
            // timing parsers.
            model.style = StyleAttributeParseUtil.handle(name, value, model.style);
            TimingAttributeParseUtil.handle(name, value, timingInfo, profile);
        }
        // Timing is resolved only after all attributes are read, because begin, end and dur may
        // appear in any order.
        Timing timing = TimingAttributeParseUtil.getTiming(timingInfo, mParentTiming, mPreviousEnd,
                profile);
        model.setTiming(timing);

        doEnterTag(parser, model);
    }

    @Override
    protected final void onExitTag(XmlPullParser parser, T model) {
        doExitTag(parser, model);
    }

    protected void doEnterTag(XmlPullParser parser, T model) {}

    protected void doExitTag(XmlPullParser parser, T model) {
        // A subclass that overrides this hook without calling super loses this anonymous-region
        // fallback.
        if (model.regionRef == null && model.style != null && model.style.rect.hasRect()) {
            model.regionRef = new Ref<>("anonymous", Region.class);
        }
    }

    protected void setLastTimingItem(TimingItem timingItem) {
        mLastTimingItem = timingItem;
    }

    /**
     * Returns the last child's end only in a Seq container; otherwise, or before any child is
     * recorded, it returns null, so the next child starts from the parent's begin.
     */
    protected Integer getPreviousChildEndTime() {
        Integer endTime = null;
        if (mLastTimingItem != null) {
            TimedTextContents model = getModel();
            if (model.timeContainer == TimeContainer.Seq) {
                Timing timing = mLastTimingItem.getTiming();
                endTime = timing.end;
            }
        }
        return endTime;
    }
}
