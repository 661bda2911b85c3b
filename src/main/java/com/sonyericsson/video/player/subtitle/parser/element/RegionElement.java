/*
 * Builds a Region model from a region tag. On entry it reads the tag's attributes into a style
 * reference, a time container, an inline style and the region's own timing. Nested style and set
 * tags get child handlers. Each set is appended to the region's animation list, and when the
 * container is sequential the new set is given the end time of the set added before it, so its
 * timing can follow on.
 */
package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.player.subtitle.model.AnimationSet;
import com.sonyericsson.video.player.subtitle.model.Ref;
import com.sonyericsson.video.player.subtitle.model.Region;
import com.sonyericsson.video.player.subtitle.model.Style;
import com.sonyericsson.video.player.subtitle.model.TimeContainer;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;
import com.sonyericsson.video.player.subtitle.model.Timing;

import java.util.ListIterator;

import org.xmlpull.v1.XmlPullParser;

class RegionElement extends Element<Region> {

    public RegionElement(Region region, TimedTextRoot root) {
        super(region, root);
    }

    @Override
    protected Element<?> onNewTag(XmlPullParser parser, Region region, TimedTextRoot root) {
        Element<?> ret = null;
        // A nested style tag writes into the region's inline style; one owned by the region is
        // created only when none exists yet.
        if (parser.getName().equals("style")) {
            if (region.style == null) {
                region.style = new Style(region);
            }
            ret = new StyleElement(region.style, root);
        } else if (parser.getName().equals("set")) {
            // The previous end must be read before the new set is appended, or the lookup would
            // find the new set itself.
            Integer previousEnd = getPreviousChildEndTime();
            AnimationSet as = new AnimationSet(region);
            region.animations.add(as);
            ret = new SetElement(as, root, region.getTiming(), previousEnd);
        }
        return ret;
    }

    @Override
    protected void onEnterTag(XmlPullParser parser, Region region) {
        TimedTextRoot.Profile p = getProfile();
        TimingInfo info = new TimingInfo();
        int attrCount = parser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            // Every attribute, including style and timeContainer, is still passed to both helpers
            // below; the style helper leaves the style unchanged for names it does not know.
            if (name.equals("style")) {
                region.styleRef = new Ref<Style>(value, Style.class);
            } else if (name.equals("timeContainer")) {
                region.timeContainer = TimeContainer.get(value);
            }
            // The assignment is required because the helper returns a newly created Style when
            // region.style was null.
            region.style = StyleAttributeParseUtil.handle(name, value, region.style);
            TimingAttributeParseUtil.handle(name, value, info, p);
        }
        // A region has no parent timing and no previous sibling, so its timing is resolved from
        // its own attributes only.
        Timing timing = TimingAttributeParseUtil.getTiming(info, null, null, p);
        region.setTiming(timing);
    }

    /**
     * Returns the end of the last set in the animation list, but only for a sequential container.
     * For example, with sets ending at 2000 and 5000 the next set receives 5000. The result is
     * null for other containers or when no set exists yet.
     */
    private Integer getPreviousChildEndTime() {
        Integer ret = null;
        Region region = getModel();
        if (region.timeContainer == TimeContainer.Seq) {
            ListIterator<AnimationSet> iter =
                    region.animations.listIterator(region.animations.size());
            if (iter.hasPrevious()) {
                AnimationSet set = iter.previous();
                ret = set.getTiming().end;
            }
        }
        return ret;
    }

}
