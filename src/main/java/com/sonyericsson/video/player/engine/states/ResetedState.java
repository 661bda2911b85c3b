/*
 * Idle state after a reset, reusing IdleState. It reports RESETED and ignores further reset
 * requests. It still forwards setDisplay to the player, logging instead of throwing when the
 * surface has been released.
 */
package com.sonyericsson.video.player.engine.states;

import android.view.SurfaceHolder;

import com.sonyericsson.video.common.Logger;

public class ResetedState extends IdleState {

    /**
     * Lazily created shared instance returned by createState.
     */
    private static ResetedState mState = null;

    private ResetedState() {

    }

    /**
     * Get ResetedState instance
     * @return ResetedState instance
     */
    public static final ResetedState createState() {
        if (mState == null) {
            mState = new ResetedState();
        }
        return mState;
    }

    @Override
    public int getStateType() {
        return RESETED;
    }

    /**
     * This state is reset already.
     * Do nothing.
     */
    @Override
    public void reset(IEngineControl proxy) {

    }

    @Override
    public void setDisplay(IEngineControl proxy, SurfaceHolder sh) {
        try {
            proxy.getMediaPlayer().setDisplay(sh);
        } catch (IllegalArgumentException e) {
            Logger.e("The surface has been released");
        }
    }
}
