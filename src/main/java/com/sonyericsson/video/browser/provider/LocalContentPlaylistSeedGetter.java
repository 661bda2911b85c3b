package com.sonyericsson.video.browser.provider;

import android.content.Context;

import com.sonyericsson.video.player.PlaylistSeed;

/**
 * Helper class for getting the playlist seed for the local content.
 */
public class LocalContentPlaylistSeedGetter implements IPlaylistSeedGetter {

    private final PlaylistSeed mPlaylistSeed;

    /**
     * Constructor for getting the playlist seed.
     *
     * @param context the context.
     * @param categoryFolderName the folder path.
     */
    public LocalContentPlaylistSeedGetter(final Context context, final String categoryFolderName) {
        // The seed is built once here, and every getPlaylistSeed() call returns this same
        // instance.
        mPlaylistSeed = BrowserValueCreator.createFolderPlaylistSeed(context, categoryFolderName, 0, -1);
    }

    @Override
    public PlaylistSeed getPlaylistSeed() {
        return mPlaylistSeed;
    }

    @Override
    public boolean canSequencePlay() {
        // Decided entirely by the parameters of the seed built in the constructor.
        return mPlaylistSeed.getParams().canSequencePlay();
    }
}
