/*
 * Mirrors the paused fast-forward state for negative speeds: the rewind speed can be changed, a
 * positive speed switches to PAUSEDFASTFORWARDING, and stopwinding returns to PAUSED.
 */
package com.sonyericsson.video.player.engine.states;

import com.sonyericsson.video.common.Logger;

/**
 * The paused rewinding state of the underlying media player service.
 */
public class PausedRewindingState extends WindingStateBase {

    private static PausedRewindingState mState = null;

    private PausedRewindingState() {
        // Intentionally left void.
    }

    public static final PausedRewindingState createState() {
        if (mState == null) {
            mState = new PausedRewindingState();
        }

        return mState;
    }

    @Override
    public void rewind(IEngineControl proxy, float speed, boolean isMute, boolean isPlayback) {
        if (speed < 0f) {
            // The engine stays in this state, and a negative speed only changes the rewind rate;
            // zero or positive is logged.
            proxy.getMediaPlayer().setPlaySpeed(speed);
        } else {
            Logger.e("rewind() speed must be negative. speed=" + speed);
        }
    }

    @Override
    public void fastforward(IEngineControl proxy, float speed, boolean isMute, boolean isPlayback) {
        if (speed > 0f) {
            proxy.getMediaPlayer().setPlaySpeed(speed);
            // A positive speed reverses direction.
            proxy.createState(PAUSEDFASTFORWARDING);
        } else {
            Logger.e("fastforward() speed must be positive. speed=" + speed);
        }
    }

    @Override
    public void stopwinding(IEngineControl proxy) {
        // Normal speed is restored and the player paused, then the proxy's stored mute value
        // replaces any mute applied while rewinding.
        proxy.getMediaPlayer().setPlaySpeed(1f);

        // returns back state into viewing state
        proxy.getMediaPlayer().pause();
        proxy.getMediaPlayer().setMute(proxy.isMute());

        proxy.createState(PAUSED);
    }

    @Override
    public int getStateType() {
        return PAUSEDREWINDING;
    }
}
