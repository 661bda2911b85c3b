package com.sonyericsson.video.player.controller;

import android.media.AudioManager;

/**
 * Controls application audio focus.
 */
public class AudioFocusController {

    private final AudioManager mAudioManager;

    private final AudioManager.OnAudioFocusChangeListener mListener;

    /**
     * This holds the last state for which focus was granted or not needed. A denied request leaves
     * it unchanged.
     */
    private boolean mIsPlaying;

    private boolean mIsMute;

    private boolean mIsReleased;

    /**
     * Create an instance with the specified parameters.
     *
     * @param audioManager The {@link AudioManager} object.
     * @param listener The {@link AudioManager.OnAudioFocusChangeListener} object.
     */
    public AudioFocusController(AudioManager audioManager,
            AudioManager.OnAudioFocusChangeListener listener) {
        if (audioManager == null || listener == null) {
            throw new IllegalArgumentException("invalid parameters");
        }
        mAudioManager = audioManager;
        mListener = listener;
    }

    /**
     * Set playing state.
     *
     * @param isPlaying true if playing audio data, false otherwise.
     * @return true if the requested AudioFocus is granted.
     */
    public boolean setPlaying(boolean isPlaying) {
        boolean result = false;
        // After release every call returns false and changes nothing.
        if (!mIsReleased && handleAudioFocus(isPlaying, mIsMute)) {
            mIsPlaying = isPlaying;
            result = true;
        }
        return result;
    }

    /**
     * Set mute state.
     *
     * @param isMute true if muting playing audio data, false otherwise.
     * @return true if the requested AudioFocus is granted.
     */
    public boolean setMute(boolean isMute) {
        boolean result = false;
        if (!mIsReleased && handleAudioFocus(mIsPlaying, isMute)) {
            mIsMute = isMute;
            result = true;
        }
        return result;
    }

    /**
     * Release resources which retained by AudioManager.
     */
    public void release() {
        // Release runs once. A second call does not abandon focus again.
        if (!mIsReleased) {
            abandonAudioFocus();
            mIsReleased = true;
        }
    }

    private boolean handleAudioFocus(boolean isPlaying, boolean isMute) {
        boolean result;
        // Focus is requested only for audible playback. Pausing or muting returns true without
        // abandoning focus; only release gives it up.
        if (isPlaying && !isMute) {
            result = forceAudioFocus();
        } else {
            result = true;
        }
        return result;
    }

    private boolean forceAudioFocus() {
        // This asks for permanent gain on the music stream. Any result other than GRANTED counts
        // as failure.
        int result = mAudioManager.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(mListener);
    }
}
