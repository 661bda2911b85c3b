/*
 * Represents fast-forwarding while the player buffers, as one shared instance. Ending buffering
 * resumes FASTFORWARDING. Ending winding restores normal speed and mute but stays in BUFFERING,
 * and a rewind request switches to REWIND_BUFFERING.
 */
package com.sonyericsson.video.player.engine.states;

import com.sonyericsson.video.common.Logger;

public class FastForwardBufferingState extends BufferingStateBase {

    private static FastForwardBufferingState mState = null;

    private FastForwardBufferingState() {
    }

    public static final FastForwardBufferingState createState() {
        if (mState == null) {
            mState = new FastForwardBufferingState();
        }
        return mState;
    }

    @Override
    public void stopBuffering(final IEngineControl proxy) {
        proxy.createState(FASTFORWARDING);
    }

    @Override
    public void stopwinding(final IEngineControl proxy) {
        // Mute is reset to the proxy's setting, not to the value passed to fastforward, before
        // speed returns to 1.
        proxy.getMediaPlayer().setMute(proxy.isMute());
        proxy.getMediaPlayer().setPlaySpeed(1f);
        proxy.createState(BUFFERING);
    }

    @Override
    public void fastforward(final IEngineControl proxy, final float speed, final boolean isMute,
            final boolean isPlayback) {
        // A new positive speed updates the player without a state change, since the state is
        // already fast-forwarding.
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
        // A negative speed such as -4.0 keeps buffering but switches direction to
        // REWIND_BUFFERING.
        if (speed < 0) {
            proxy.getMediaPlayer().setMute(isMute);
            proxy.getMediaPlayer().setPlaySpeed(speed);
            proxy.createState(REWIND_BUFFERING);
        } else {
            Logger.e("rewind() speed must be negative. speed=" + speed);
        }
    }

    @Override
    public int getStateType() {
        return FASTFORWARD_BUFFERING;
    }

}
