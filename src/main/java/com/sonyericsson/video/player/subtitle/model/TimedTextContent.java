/*
 * Abstract base for the timed nodes that a container keeps in its child list.
 */
package com.sonyericsson.video.player.subtitle.model;

public abstract class TimedTextContent extends TimingItem {
    public TimedTextContent(TimedTextItem parent) {
        super(parent);
    }
}
