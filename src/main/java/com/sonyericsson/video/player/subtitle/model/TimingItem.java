package com.sonyericsson.video.player.subtitle.model;

/**
 * This class is base class with timing information.
 */
public class TimingItem extends TimedTextItem {
    /**
     * Stays null until setTiming is called, and dump then prints "timing=null".
     */
    private Timing mTiming = null;

    /**
     * constructor.
     *
     * @param parent parent item to set.
     */
    public TimingItem(final TimedTextItem parent) {
        super(parent);
    }

    public void setTiming(final Timing timing) {
        this.mTiming = timing;
    }

    public Timing getTiming() {
        return mTiming;
    }

    @Override
    protected void dump(int level) {
        super.dump(level);
        dump("timing=" + mTiming, level);
    }
}
