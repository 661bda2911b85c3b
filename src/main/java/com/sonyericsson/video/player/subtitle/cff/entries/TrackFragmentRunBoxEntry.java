package com.sonyericsson.video.player.subtitle.cff.entries;

/**
 * One sample of a track fragment run.
 */
public final class TrackFragmentRunBoxEntry {

    private final long mSampleDuration;

    public TrackFragmentRunBoxEntry(long sampleDuration) {
        mSampleDuration = sampleDuration;
    }

    public long getSampleDuration() {
        return mSampleDuration;
    }
}
