package com.sonyericsson.video.browser.provider;

import com.sonyericsson.video.player.PlaylistSeed;

/**
 * Interface for returning the playlist seed. Used when creating the intent extras.
 */
public interface IPlaylistSeedGetter {
    /**
     * Get the playlist seed.
     *
     * @return the playlist seed.
     */
    PlaylistSeed getPlaylistSeed();

    /**
     * Checks if sequence play mode is supported or not.
     *
     * @return if sequence play mode is supported returns true.
     */
    boolean canSequencePlay();
}
