package com.sonyericsson.video.browser.provider;

import android.database.Cursor;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.player.PlaylistSeed;

/**
 * A {@link IPlaylistSeedGetter} implementation for a playback history item.
 */
public class PlaybackHistoryPlaylistSeedGetter implements IPlaylistSeedGetter {

    /**
     * Cursor positioned at a single history item, whose "intent" blob holds the serialized
     * playback intent.
     */
    private final Cursor mCursor;

    /**
     * Create an instance of this class.
     *
     * @param cursor The Cursor that points to a playback history item.
     */
    public PlaybackHistoryPlaylistSeedGetter(Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("Argument is not allowed to be null.");
        }
        mCursor = cursor;
    }

    /**
     * @return The PlaylistSeed stored in the playback intent.
     */
    @Override
    public PlaylistSeed getPlaylistSeed() {
        return getPlaylistSeedFromCursor();
    }

    /**
     * @return false Playback history cannot be sequence played.
     */
    @Override
    public boolean canSequencePlay() {
        return false;
    }

    /**
     * Gets the PlaylistSeed from a cursor.
     *
     * @return The PlaylistSeed that is found.
     */
    private PlaylistSeed getPlaylistSeedFromCursor() {
        // The PlaylistSeed class loader is passed so the parcelable extra can be unmarshalled from
        // the stored bytes.
        IntentHolder holder = IntentHolder.create(
                CursorHelper.getBlob(mCursor, "intent"),
                PlaylistSeed.class.getClassLoader());
        // A blob that cannot be turned into an IntentHolder throws instead of returning null. An
        // intent without a "playlist_seed" extra still yields null.
        if (holder == null) {
            throw new IllegalArgumentException(
                    "A playlistSeed in intent extras was null.");
        }
        PlaylistSeed seed = holder.getIntent().getParcelableExtra("playlist_seed");
        return seed;
    }

}
