/*
 * Buffering while rewinding, built on BufferingStateBase. When buffering ends it returns to
 * REWINDING. Stopping the rewind restores the proxy's mute setting and normal speed and moves to
 * BUFFERING. A positive fast-forward speed switches to FASTFORWARD_BUFFERING.
 */
package com.sonyericsson.video.player.engine.states;

import com.sonyericsson.video.common.Logger;

/**
 * RewindBufferingState
 */
public class RewindBufferingState extends BufferingStateBase {
    private static RewindBufferingState mState = null;

    private RewindBufferingState() {
    }

    /**
     * Get RewindBufferingState instance
     * @return RewindBufferingState instance
     */
    public static final RewindBufferingState createState() {
        if (mState == null) {
            mState = new RewindBufferingState();
        }
        return mState;
    }

    @Override
    public void stopBuffering(IEngineControl proxy) {
        proxy.createState(REWINDING);
    }

    @Override
    public void stopwinding(IEngineControl proxy) {
        // Using the proxy's mute flag undoes any mute applied for rewinding and restores the
        // user's setting.
        proxy.getMediaPlayer().setMute(proxy.isMute());
        proxy.getMediaPlayer().setPlaySpeed(1.0f);
        proxy.createState(BUFFERING);
    }

    @Override
    public void fastforward(IEngineControl proxy, float speed, boolean isMute, boolean isPlayback) {
        if (speed > 0) {
            proxy.getMediaPlayer().setMute(isMute);
            proxy.getMediaPlayer().setPlaySpeed(speed);
            proxy.createState(FASTFORWARD_BUFFERING);
        } else {
            Logger.e("fastforward() speed must be positive. speed=" + speed);
        }
    }

    @Override
    public void rewind(IEngineControl proxy, float speed, boolean isMute, boolean isPlayback) {
        // A new negative speed keeps this state; only mute and speed change, so -4.0 simply
        // replaces -2.0.
        if (speed < 0) {
            proxy.getMediaPlayer().setMute(isMute);
            proxy.getMediaPlayer().setPlaySpeed(speed);
        } else {
            Logger.e("rewind() speed must be negative. speed=" + speed);
        }
    }

    @Override
    public int getStateType() {
        return REWIND_BUFFERING;
    }
}
