package com.sonyericsson.mediaproxy.player;

/**
 * Class containing metadata that can be available after
 * {@link com.sonyericsson.mediaproxy.player.IPlayer.OnPreparedListener#onPrepared(IPlayer, SelectedTrack[])
 * OnPreparedListener#OnPrepared} has been received.
 */
public class Metadata {
    /**
     * Both flags are fixed at construction, so a Metadata instance never changes after it is
     * handed out.
     */
    private final boolean mIsSeekAvailable;
    private final boolean mIsPauseAvailable;

    public Metadata(boolean isSeekAvailable, boolean isPauseAvailable) {
        mIsSeekAvailable = isSeekAvailable;
        mIsPauseAvailable = isPauseAvailable;
    }

    /**
     * True if the player can pause the content.
     */
    public boolean isPauseAvailable() {
        return mIsPauseAvailable;
    }

    /**
     * True if the player can seek the content.
     */
    public boolean isSeekAvailable() {
        return mIsSeekAvailable;
    }
}
