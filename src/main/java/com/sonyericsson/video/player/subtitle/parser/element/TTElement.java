/*
 * Root handler for the tt tag. On entry it reads document-wide parameters into the root's rect and
 * profile. Nested head and body tags create those model parts and their handlers. On exit it makes
 * sure the body has a region reference, adding an "anonymous" region that spans the profile's time
 * when the body names none. The frame rate multiplier is applied after the attribute loop, so the
 * multiplier and frame rate attributes work in either order.
 */
package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.player.subtitle.model.Ref;
import com.sonyericsson.video.player.subtitle.model.Region;
import com.sonyericsson.video.player.subtitle.model.TimedTextContents;
import com.sonyericsson.video.player.subtitle.model.TimedTextHead;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;
import com.sonyericsson.video.player.subtitle.model.Timing;
import com.sonyericsson.video.player.subtitle.util.FormatUtil;

import org.xmlpull.v1.XmlPullParser;

public class TTElement extends Element<TimedTextRoot> {

    public TTElement(TimedTextRoot tt) {
        // The root document is both this handler's model and the root passed to children.
        super(tt, tt);
    }

    @Override
    protected Element<?> onNewTag(XmlPullParser parser, TimedTextRoot tt, TimedTextRoot root) {
        Element<?> ret = null;
        if (parser.getName().equals("head")) {
            // A second head or body tag replaces the earlier model object.
            tt.head = new TimedTextHead(tt);
            ret = new HeadElement(tt.head, tt);
        } else if (parser.getName().equals("body")) {
            tt.body = new TimedTextContents(tt, TimedTextContents.Type.Body);
            ret = new BodyElement(tt.body, root);
        }
        return ret;
    }

    @Override
    protected void onEnterTag(XmlPullParser parser, TimedTextRoot tt) {
        // The 1/1 default leaves the frame rate unchanged when no valid multiplier is given.
        int numerator = 1;
        int denominator = 1;
        int attrCount = parser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if (name.equals("tts:extent")) {
                if (!value.equals("auto")) {
                    String[] ret = ElementUtil.getValues(value);
                    if (ret.length == 2) {
                        tt.rect.w = ret[0];
                        tt.rect.h = ret[1];
                    }
                }
            } else if (name.equals("ttp:cellResolution")) {
                // Both parts must parse to nonzero integers, otherwise the profile keeps its
                // values. For example, "32 15" sets 32 columns and 15 rows, while "32 x" is
                // ignored.
                String[] ret = ElementUtil.getValues(value);
                if (ret.length == 2) {
                    Integer column = FormatUtil.getInteger(ret[0]);
                    Integer row = FormatUtil.getInteger(ret[1]);
                    int c = 0;
                    if (column != null) {
                        c = column;
                    }
                    int r = 0;
                    if (row != null) {
                        r = row;
                    }
                    if (c != 0 && r != 0) {
                        tt.profile.cellResolutionColumn = c;
                        tt.profile.cellResolutionRow = r;
                    }
                }
            } else if (name.equals("ttp:frameRate")) {
                Float frameRate = FormatUtil.getFloat(value);
                // Unparsable and non-positive rates are ignored.
                if (frameRate != null && frameRate > 0) {
                    tt.profile.frameRate = frameRate;
                }
            } else if (name.equals("ttp:frameRateMultiplier")) {
                String[] ret = ElementUtil.getValues(value);
                if (ret.length == 2) {
                    Integer n = FormatUtil.getInteger(ret[0]);
                    Integer d = FormatUtil.getInteger(ret[1]);
                    // Zero or unparsable parts are rejected, so the later division never divides
                    // by zero.
                    if (n != null && d != null && n != 0 && d != 0) {
                        numerator = n;
                        denominator = d;
                    }
                }
            } else if (name.equals("ttp:subFrameRate")) {
                // not material
            } else if (name.equals("ttp:tickRate")) {
                // Stored even when parsing fails, which leaves the tick rate null.
                tt.profile.tickRate = FormatUtil.getInteger(value);
            }
        }
        // The rate is multiplied by the numerator and then divided by the denominator; a rate of
        // 30 with multiplier "1000 1001" gives about 29.97.
        if (tt.profile.frameRate != null && numerator != 0 && denominator != 0) {
            tt.profile.frameRate = tt.profile.frameRate * numerator;
            tt.profile.frameRate = tt.profile.frameRate / denominator;
        }
    }

    @Override
    protected void onExitTag(XmlPullParser parser, TimedTextRoot root) {
        // if a default region was needed
        addDefaultRegion(root);
    }

    /**
     * Runs only when a body exists without a region reference, creating the head if it is missing.
     * An existing "anonymous" region is reused rather than added again. A new one runs from the
     * profile's start time to start plus duration, so a start of 0 and a duration of 60000 give 0
     * to 60000.
     */
    private void addDefaultRegion(TimedTextRoot root) {
        if (root.body != null && root.body.regionRef == null) {
            if (root.head == null) {
                root.head = new TimedTextHead(root);
            }
            Ref<Region> ref = new Ref<Region>("anonymous", Region.class);
            Region r = ref.find(root);
            if (r == null) {
                r = new Region(root.head);
                r.id = "anonymous";
                int begin = root.profile.getStartedTime();
                int end = begin + root.profile.getDuration();
                r.setTiming(new Timing(begin, end));
                root.head.add(r);
            }
            // The body is pointed at the anonymous region whether it was found or just created.
            root.body.regionRef = ref;
        }
    }
}
