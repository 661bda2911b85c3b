package com.sonyericsson.video.player.engine.states;

import android.content.Context;

import com.sonyericsson.mediaproxy.player.IPlayer;

/**
 * This class handle the states of the player.
 */
public interface IEngineControl {

    /**
     * Get IPlayer.
     *
     * @return IPlayer.
     */
    IPlayer getMediaPlayer();

    /**
     * Set next state of MediaPlayer.
     *
     * @param stateType
     *            Next state.
     */
    void createState(int stateType);

    /**
     * Set next state of MediaPlayer.
     *
     * @param stateType
     *            Next state.
     * @param what
     *            The first error code.
     * @param extra
     *            The second error code.
     */
    void createState(int stateType, int what, int extra);

    /**
     * Gets the last data source.
     * @return The last data source.
     */
    DataSource getLastDataSource();

    /**
     * Gets the Context.
     * @return The Context.
     */
    Context getContext();

    /**
     * Gets the Mute status.
     * @return The Mute status.
     */
    boolean isMute();

    /**
     * Whether playback is paused before a seek starts.
     * @return True, if playback should be paused before seek.
     */
    boolean isPauseBeforeSeek();

    /**
     * Whether checks the buffering status.
     * @return True, if application is buffering.
     */
    boolean isBufferingStarted();

    /**
     * Releases the media player.
     */
    void releaseMediaPlayer();

}
