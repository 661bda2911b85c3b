package com.sonyericsson.video.player.engine.states;

import com.sonyericsson.mediaproxy.player.SelectedTrack;
import com.sonyericsson.video.player.engine.TrackSelectionCallback;

/**
 * Waits for #onPrepared(). The selected tracks are then reported to the callback
 * and the state is changed to the prepared state.
 */
public class PreparingState extends State {

    private static PreparingState sState;

    private PreparingState() {
    }

    @Override
    public int getStateType() {
        return PREPARING;
    }

    /**
     * Getting the instance of PreparingState.
     * @return {@link PreparingState}
     */
    public static final PreparingState createState() {
        if (sState == null) {
            sState = new PreparingState();
        }
        return sState;
    }

    @Override
    public void onPrepared(IEngineControl proxy, SelectedTrack[] trackList,
            TrackSelectionCallback cb) {
        // The callback is skipped when either the track list or the callback is null. The state
        // still changes to 2, the value PreparedState reports.
        if (trackList != null && cb != null) {
            cb.onTrackSelected(trackList, proxy.getMediaPlayer().getTrackInfo());
        }
        proxy.createState(PREPARED);
    }
}
