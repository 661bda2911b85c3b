package com.sonyericsson.video.player.controller;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.sonyericsson.video.player.engine.IMediaPlayerEngine;

/**
 * Invoke {@link IMediaPlayerEngine#setDisplay(SurfaceHolder)} safely.
 */
public class SetDisplaySafeCaller implements SurfaceHolder.Callback {

    private final SurfaceHolder mSurfaceHolder;

    private boolean mIsSurfaceValid;

    /**
     * Create an instance with the specified {@link SurfaceHolder}.
     *
     * @param holder The {@link SurfaceHolder} object.
     */
    public SetDisplaySafeCaller(SurfaceHolder holder) {
        // A null holder is accepted. The surface then never counts as valid, and the engine always
        // gets null.
        mSurfaceHolder = holder;
        if (mSurfaceHolder != null) {
            mSurfaceHolder.addCallback(this);
            Surface surface = mSurfaceHolder.getSurface();
            if (surface != null) {
                // Validity is read once here. Afterwards surfaceCreated and surfaceDestroyed
                // update it.
                mIsSurfaceValid = surface.isValid();
            }
        }
    }

    /**
     * Set {@link SurfaceHolder} to specified {@link IMediaPlayerEngine}.
     *
     * @param mediaPlayerEngine The {@link IMediaPlayerEngine} object.
     */
    synchronized public void setDisplay(IMediaPlayerEngine mediaPlayerEngine) {
        // Synchronized with surfaceDestroyed, so the holder is not handed over after its surface
        // was reported destroyed. A null engine is ignored.
        if (mediaPlayerEngine != null) {
            if (mIsSurfaceValid) {
                mediaPlayerEngine.setDisplay(mSurfaceHolder);
            } else {
                mediaPlayerEngine.setDisplay(null);
            }
        }
    }

    /**
     * Called immediately after the surface is first created.
     *
     * @param holder The SurfaceHolder whose surface is being created.
     */
    @Override
    synchronized public void surfaceCreated(SurfaceHolder holder) {
        // From here on setDisplay passes this holder again.
        mIsSurfaceValid = true;
    }

    /**
     * Called immediately after the surface is changed.
     *
     * @param holder The SurfaceHolder whose surface is altered.
     * @param format The new PixelFormat of the surface.
     * @param width The new width of the surface.
     * @param height The new height of the surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Do nothing.
    }

    /**
     * Called immediately before a surface is being destroyed.
     *
     * @param holder The SurfaceHolder whose surface is being destroyed.
     */
    @Override
    synchronized public void surfaceDestroyed(SurfaceHolder holder) {
        // From here on setDisplay passes null instead of this holder.
        mIsSurfaceValid = false;
    }

    /**
     * Accessor to whether uses {@link SurfaceHolder} is valid or not.
     *
     * @return true if {@link SurfaceHolder} is valid, false otherwise.
     */
    synchronized public boolean isSurfaceValid() {
        return mIsSurfaceValid;
    }
}
