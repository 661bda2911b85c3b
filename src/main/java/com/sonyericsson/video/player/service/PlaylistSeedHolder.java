/*
 * Maps seed IDs to PlaylistSeed objects. Every access is synchronized on the holder, so several
 * threads can share one instance.
 */
package com.sonyericsson.video.player.service;

import android.util.SparseArray;

import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.player.PlaylistSeedParams;

class PlaylistSeedHolder {

    private final SparseArray<PlaylistSeed> mPlaylistSeedMap = new SparseArray<PlaylistSeed>();

    synchronized PlaylistSeed get(int seedId) {
        return mPlaylistSeedMap.get(seedId);
    }

    /**
     * The first seed saved under an ID is kept. A later save with the same ID is ignored but still
     * returns that ID.
     */
    int save(int seedId, PlaylistSeed seed) {
        synchronized (this) {
            PlaylistSeed current;
            current = mPlaylistSeedMap.get(seedId);
            if (current == null) {
                mPlaylistSeedMap.append(seedId, seed);
            }
        }
        return seedId;
    }

    synchronized void remove(int seedId) {
        mPlaylistSeedMap.remove(seedId);
    }

    synchronized void clear() {
        mPlaylistSeedMap.clear();
    }

    /**
     * Changes the start position of the seed stored under keySeedId through its params. An unknown
     * key does nothing.
     */
    synchronized void update(int keySeedId, int newSeedId, int index, String action) {
        PlaylistSeed seed = mPlaylistSeedMap.get(keySeedId);
        if (seed != null) {
            PlaylistSeedParams params = seed.getParams();
            params.updateStartPosition(newSeedId, index, action);
        }
    }
}
