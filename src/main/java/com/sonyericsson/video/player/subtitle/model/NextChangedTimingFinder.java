/*
 * Finds the next time after a position at which an item's or region's display may change: its
 * begin if it has not started, otherwise the earliest upcoming animation begin or end, falling
 * back to its own end. At or past the end it returns -1.
 */
package com.sonyericsson.video.player.subtitle.model;

import java.util.List;

public class NextChangedTimingFinder extends DefaultVisitor {

    /**
     * Scratch state set by each find call and read by the visit overrides; -1 means no candidate
     * has been found yet.
     */
    private int mPosition = 0;
    private int mNextChangedTiming = -1;

    public int find(TimedTextContent item, int position) {
        int next = -1;
        mPosition = position;
        Timing timing = item.getTiming();
        if (position < timing.begin) {
            next = timing.begin;
        } else if (position < timing.end) {
            mNextChangedTiming = -1;
            // The visit overrides below gather animation boundaries from each node this reaches.
            item.acceptAscendant(this, true);
            next = mNextChangedTiming == -1 ? timing.end : mNextChangedTiming;
        }
        return next;
    }

    public int find(Region region, int position) {
        int next = -1;
        mPosition = position;
        Timing timing = region.getTiming();
        if (position < timing.begin) {
            next = timing.begin;
        } else if (position < timing.end) {
            mNextChangedTiming = -1;
            find(region.animations);
            next = mNextChangedTiming == -1 ? timing.end : mNextChangedTiming;
        }
        return next;
    }

    @Override
    public boolean visit(TimedTextContents item) {
        Region region = item.getLinkedRegion();
        if (region != null) {
            find(region.animations);
        }
        find(item.animations);
        return false;
    }

    @Override
    public boolean visit(Br br) {
        find(br.animations);
        return false;
    }

    /**
     * With position 5, an animation spanning 3 to 8 offers 8 and one starting at 6 offers 6, so 6
     * is kept; animations already ended offer nothing.
     */
    private void find(List<AnimationSet> animations) {
        for (AnimationSet animation : animations) {
            Timing timing = animation.getTiming();
            if (mPosition < timing.begin) {
                updateNextChangedTiming(timing.begin);
            } else if (mPosition < timing.end) {
                updateNextChangedTiming(timing.end);
            }
        }
    }

    private void updateNextChangedTiming(int position) {
        if (mNextChangedTiming == -1 || (position < mNextChangedTiming)) {
            mNextChangedTiming = position;
        }
    }
}
