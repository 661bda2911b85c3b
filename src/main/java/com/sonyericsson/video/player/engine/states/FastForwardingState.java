/*
 * Represents active fast-forwarding as one shared instance. Further positive speeds change the
 * rate in place, and a negative speed switches to REWINDING. Stopping winding returns to normal
 * speed and PLAYING, and starting to buffer moves to FASTFORWARD_BUFFERING.
 */
package com.sonyericsson.video.player.engine.states;

import com.sonyericsson.video.common.Logger;

public class FastForwardingState extends WindingStateBase {

    private static FastForwardingState mState = null;

    private FastForwardingState() {
    }

    public static final FastForwardingState createState() {
        if (mState == null) {
            mState = new FastForwardingState();
        }
        return mState;
    }

    @Override
    public void fastforward(final IEngineControl proxy, final float speed, final boolean isMute,
            final boolean isPlayback) {
        // For example, going from 2.0 to 4.0 only changes the player's speed; 0 or a negative
        // value is logged and ignored.
        if (speed > 0) {
            proxy.getMediaPlayer().setMute(isMute);
            proxy.getMediaPlayer().setPlaySpeed(speed);
        } else {
            Logger.e("fastforward() speed must be positive. speed=" + speed);
        }
    }

    @Override
    public void rewind(final IEngineControl proxy, final float speed, final boolean isMute,
            final boolean isPlayback) {
        if (speed < 0) {
            // The requested mute and speed are applied before the switch to 13.
            proxy.getMediaPlayer().setMute(isMute);
            proxy.getMediaPlayer().setPlaySpeed(speed);
            proxy.createState(REWINDING);
        } else {
            Logger.e("rewind() speed must be negative. speed=" + speed);
        }
    }

    @Override
    public void stopwinding(final IEngineControl proxy) {
        // Mute returns to the proxy's own setting before normal speed and PLAYING are restored.
        proxy.getMediaPlayer().setMute(proxy.isMute());
        proxy.getMediaPlayer().setPlaySpeed(1f);
        proxy.createState(PLAYING);
    }

    @Override
    public void startBuffering(final IEngineControl proxy) {
        // Only mute is restored and the fast-forward speed is kept, so winding can resume when
        // FastForwardBufferingState ends buffering.
        proxy.getMediaPlayer().setMute(proxy.isMute());
        proxy.createState(FASTFORWARD_BUFFERING);
    }

    @Override
    public int getStateType() {
        return FASTFORWARDING;
    }

}
