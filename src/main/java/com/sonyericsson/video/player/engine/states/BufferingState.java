/*
 * Represents the plain buffering state as one shared instance. Speed requests set mute and speed
 * on the player and move to the matching winding-buffering state. DASH calls are forwarded only
 * when a DASH player exists, and the remaining operations come from BufferingStateBase.
 */
package com.sonyericsson.video.player.engine.states;

import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;

public class BufferingState extends BufferingStateBase {

    /**
     * Created lazily by createState and reused by every later call, so the class keeps no
     * per-player data.
     */
    private static BufferingState mState = null;

    private BufferingState() {
    }

    public static final BufferingState createState() {
        if (mState == null) {
            mState = new BufferingState();
        }
        return mState;
    }

    @Override
    public int getStateType() {
        return BUFFERING;
    }

    @Override
    public void fastforward(final IEngineControl proxy, final float speed, final boolean isMute,
            final boolean isPlayback) {
        // For example, speed 2.0 applies mute and speed, then requests FASTFORWARD_BUFFERING; a
        // speed of 0 or below only logs, leaving the state and player untouched.
        if (speed > 0) {
            proxy.getMediaPlayer().setMute(isMute);
            proxy.getMediaPlayer().setPlaySpeed(speed);
            proxy.createState(FASTFORWARD_BUFFERING);
        } else {
            Logger.e("fastforward() speed must be positive. speed=" + speed);
        }
    }

    @Override
    public void rewind(final IEngineControl proxy, final float speed, final boolean isMute,
            final boolean isPlayback) {
        // Mirrors fastforward: only a negative speed such as -2.0 is applied, and it moves to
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
    public String getMpdFile(final IEngineControl proxy) {
        // Stays null when the player has no DASH player, so callers must handle a null result.
        String mpdInformation = null;
        if (proxy.getMediaPlayer().getDASHMediaPlayer() != null) {
            mpdInformation = proxy.getMediaPlayer().getDASHMediaPlayer()
                    .getMpdFile();
        }
        return mpdInformation;
    }

    @Override
    public void selectRepresentations(final IEngineControl proxy, final int mediaTrack,
            final int[] representations) {
        if (proxy.getMediaPlayer().getDASHMediaPlayer() != null) {
            proxy.getMediaPlayer().getDASHMediaPlayer()
                    .selectRepresentations(mediaTrack, representations);
        }
    }

    /**
     * On M or later, leaves buffering for playing once rendering starts
     * if buffering has not been reported.
     */
    @Override
    public void startVideoRendering(final IEngineControl proxy) {
        if (DeviceProperty.isMOrLater() && !proxy.isBufferingStarted()) {
            proxy.createState(PLAYING);
        }
    }
}
