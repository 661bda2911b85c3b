/*
 * Rewinding playback. A new negative speed is applied in place, and a positive fast-forward speed
 * switches to FASTFORWARDING. Stopping restores mute and speed 1.0 and returns to PLAYING. When
 * buffering starts, mute is restored and the state moves to REWIND_BUFFERING.
 */
package com.sonyericsson.video.player.engine.states;

import com.sonyericsson.video.common.Logger;

/**
 * RewindingState
 */
public class RewindingState extends WindingStateBase {
    private static RewindingState mState = null;

    private RewindingState() {
    }

    /**
     * Get RewindingState instance
     * @return RewindingState instance
     */
    public static final RewindingState createState() {
        if (mState == null) {
            mState = new RewindingState();
        }
        return mState;
    }

    @Override
    public void fastforward(IEngineControl proxy, float speed, boolean isMute, boolean isPlayback) {
        if (speed > 0) {
            proxy.getMediaPlayer().setMute(isMute);
            proxy.getMediaPlayer().setPlaySpeed(speed);
            proxy.createState(FASTFORWARDING);
        } else {
            Logger.e("fastforward() speed must be positive. speed=" + speed);
        }
    }

    @Override
    public void rewind(IEngineControl proxy, float speed, boolean isMute, boolean isPlayback) {
        // Unlike RewindBufferingState.rewind, isMute is not applied here; only the speed changes.
        if (speed < 0) {
            proxy.getMediaPlayer().setPlaySpeed(speed);
        } else {
            Logger.e("rewind() speed must be negative. speed=" + speed);
        }
    }

    @Override
    public void stopwinding(IEngineControl proxy) {
        proxy.getMediaPlayer().setMute(proxy.isMute());
        proxy.getMediaPlayer().setPlaySpeed(1.0f);
        proxy.createState(PLAYING);
    }

    @Override
    public void startBuffering(IEngineControl proxy) {
        // The negative speed is left unchanged, and RewindBufferingState.stopBuffering returns to
        // REWINDING without setting it again.
        proxy.getMediaPlayer().setMute(proxy.isMute());
        proxy.createState(REWIND_BUFFERING);
    }

    @Override
    public int getStateType() {
        return REWINDING;
    }
}
