/*
 * Holds the document's styles and regions in two lists and resolves ids across them. find checks
 * the head's own id first, then each style in order, then each region, and returns the first item
 * whose find matches.
 */
package com.sonyericsson.video.player.subtitle.model;

import java.util.ArrayList;
import java.util.List;

public class TimedTextHead extends TimedTextItem {
    public TimedTextHead(TimedTextItem parent) {
        super(parent);
    }

    public List<Style> getStyles() {
        return mStyles;
    }

    public List<Region> getRegions() {
        return mRegions;
    }

    public void add(Style style) {
        mStyles.add(style);
    }

    public void add(Region region) {
        mRegions.add(region);
    }

    @Override
    TimedTextItem find(String id) {
        TimedTextItem ret = super.find(id);
        if (ret == null) {
            ret = find(mStyles, id);
            if (ret == null) {
                ret = find(mRegions, id);
            }
        }
        return ret;
    }

    /**
     * Delegates to each item's find. When ids repeat, the first list entry wins, and styles are
     * searched before regions.
     */
    private <T extends TimedTextItem> TimedTextItem find(List<T> items, String id) {
        for (T item : items) {
            TimedTextItem ret = item.find(id);
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }

    @Override
    protected void dump(int indent) {
        dump("container(head)", indent);
        super.dump(indent + 1);
        for (Style style : mStyles) {
            style.dump(indent + 1);
        }
        for (Region region : mRegions) {
            region.dump(indent + 1);
        }
    }

    private final List<Style> mStyles = new ArrayList<Style>();
    private final List<Region> mRegions = new ArrayList<Region>();
}
