package com.sonyericsson.video.player.engine;

import android.media.MediaPlayer;

import com.sonyericsson.video.player.engine.states.IEngineControl;

/**
 * A proxy class to control state transitions
 */
public class EngineStateControlProxy implements IEngineControl {

    /**
     * All four methods forward to this engine unchanged; the proxy itself adds no checks or state
     * of its own.
     */
    private IEngineControl mEngine = null;

    /**
     * Default constructor
     */
    private EngineStateControlProxy() {
    }

    /**
     * Create a new EngineStateControlProxy.
     * @param engine The engine instance
     * @param mediaPlayer The MediaPlayer instance.
     */
    public EngineStateControlProxy(final IEngineControl engine, final MediaPlayer mediaPlayer) {
        mEngine = engine;
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return mEngine.getMediaPlayer();
    }

    @Override
    public void releaseMediaPlayer() {
        mEngine.releaseMediaPlayer();
    }

    @Override
    public void createState(final int what, final int arg1, final int arg2) {
        // The values are passed on exactly as given; any range or meaning checks happen in the
        // engine.
        mEngine.createState(what, arg1, arg2);
    }

    @Override
    public void createState(final int what) {
        mEngine.createState(what);
    }

}
