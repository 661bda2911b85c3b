/*
 * State after release. Subtitle display, screen-on, reset and release requests do nothing, and the
 * audio session id is reported as 0. Other requests fall back to State.
 */
package com.sonyericsson.video.player.engine.states;

import android.view.SurfaceHolder;

public class ReleasedState extends State {

    private static ReleasedState mState = null;

    private ReleasedState() {

    }

    /**
     * Get ReleasedState instance
     * @return ReleasedState instance
     */
    public static final ReleasedState createState() {
        if (mState == null) {
            mState = new ReleasedState();
        }
        return mState;
    }

    @Override
    public int getStateType() {
        return RELEASED;
    }

    @Override
    public void setSubtitleDisplay(IEngineControl proxy, SurfaceHolder sh) {

    }

    @Override
    public int getAudioSessionId(IEngineControl proxy) {
        // Returns 0 without touching the player.
        return 0;
    }

    @Override
    public void setScreenOnWhilePlaying(IEngineControl proxy, boolean screenOn) {

    }

    /**
     * A reset or another release after release is ignored.
     */
    @Override
    public void reset(IEngineControl smp) {

    }

    @Override
    public void release(IEngineControl smp) {

    }
}
