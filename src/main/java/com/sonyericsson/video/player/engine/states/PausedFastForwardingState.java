/*
 * Handles calls while fast forwarding from a paused state: the speed can be changed, switched to a
 * negative rewind speed, or wound down back to PAUSED.
 */
package com.sonyericsson.video.player.engine.states;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MediaCodes;

/**
 * The paused fast forwarding state of the underlying media player service.
 */
public class PausedFastForwardingState extends WindingStateBase {

    private static PausedFastForwardingState mState = null;

    private PausedFastForwardingState() {
        // Intentionally left void.
    }

    public static final PausedFastForwardingState createState() {
        if (mState == null) {
            mState = new PausedFastForwardingState();
        }

        return mState;
    }

    @Override
    public void rewind(IEngineControl proxy, float speed, boolean isMute, boolean isPlayback) {
        if (speed < 0f) {
            // A negative speed switches direction, so the engine moves to PAUSEDREWINDING; a zero
            // or positive speed is only logged.
            proxy.getMediaPlayer().setPlaySpeed(speed);
            proxy.createState(PAUSEDREWINDING);
        } else {
            Logger.e("rewind() speed must be negative. speed=" + speed);
        }
    }

    @Override
    public void fastforward(IEngineControl proxy, float speed, boolean isMute, boolean isPlayback) {
        if (speed > 0f) {
            // The engine stays in this state, and a positive speed only changes the winding rate.
            proxy.getMediaPlayer().setPlaySpeed(speed);
        } else {
            Logger.e("fastforward() speed must be positive. speed=" + speed);
        }
    }

    @Override
    public void stopwinding(IEngineControl proxy) {
        // Speed goes back to 1 before pausing, and mute is restored from the proxy's stored value,
        // undoing any mute set when winding began.
        proxy.getMediaPlayer().setPlaySpeed(1f);
        // returns back state into viewing state
        proxy.getMediaPlayer().pause();
        proxy.getMediaPlayer().setMute(proxy.isMute());

        proxy.createState(PAUSED);
    }

    @Override
    public int getStateType() {
        return PAUSEDFASTFORWARDING;
    }

    @Override
    public void setVideoScalingMode(IEngineControl proxy, int mode) {
        // No exception is caught here, so any failure from the player reaches the caller.
        proxy.getMediaPlayer().setVideoScalingMode(mode);
    }

    @Override
    public void seekTo(IEngineControl proxy, int msec) {
        try {
            proxy.getMediaPlayer().seekTo(msec);
        } catch (IllegalStateException ex) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }
}
