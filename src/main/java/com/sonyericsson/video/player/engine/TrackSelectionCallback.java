package com.sonyericsson.video.player.engine;

import com.sonyericsson.mediaproxy.player.SelectedTrack;
import com.sonyericsson.mediaproxy.player.TrackInfo;

/**
 * A callback to be invoked when a track is selected.
 */
public interface TrackSelectionCallback {

    /**
     * Called when a track is selected.
     *
     * @param tracks The selected tracks.
     * @param originalTrackInfo Original track information.
     */
    public void onTrackSelected(
            final SelectedTrack[] tracks,
            final TrackInfo[] originalTrackInfo);

}
