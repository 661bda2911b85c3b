package com.sonyericsson.video.player.engine.states;

/**
 * SemcMetaData
 */
public final class SemcMetaData {
    /**
     * This class is immutable. Both flags are fixed at construction.
     */
    private final boolean mIsSeekAvailable;
    private final boolean mIsPauseAvailable;

    /**
     * Create SemcMetaData instance
     * @param isSeek True if seek is possible
     * @param isPause True if pause is possible
     */
    public SemcMetaData(boolean isSeek, boolean isPause) {
        mIsSeekAvailable = isSeek;
        mIsPauseAvailable = isPause;
    }

    /**
     * @return True if seek is available
     */
    public boolean isSeekAvailable() {
        return mIsSeekAvailable;
    }

    /**
     * @return True if pause is available
     */
    public boolean isPauseAvailable() {
        return mIsPauseAvailable;
    }
}
