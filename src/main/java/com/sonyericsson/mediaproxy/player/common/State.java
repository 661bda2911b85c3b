/*
 * Each constant is one player lifecycle state holding the array of Method values accepted in it,
 * and isValid reports whether a given Method is in that array. Release, SetDisplay, SetPlaySpeed,
 * GetAudioSessionId, SetScreenOnWhilePlaying, GetMetadata, SetSubtitleSurfaceHolder and
 * GetErrorDetail appear in every state. The lists differ mainly in the lifecycle and playback
 * calls, so adding a state or operation means editing these arrays directly.
 */
package com.sonyericsson.mediaproxy.player.common;

public enum State {
    /**
     * This is the only state that accepts SetDataSource. Prepare, Start, SeekTo and GetDuration
     * are not accepted here.
     */
    Idle(new Method[] {
            Method.Release,
            Method.Reset,
            Method.SetDisplay,
            Method.SetDataSource,
            Method.SetPlaySpeed,
            Method.SetAudioStreamType,
            Method.SetMute,
            Method.GetCurrentPosition,
            Method.GetVideoWidth,
            Method.GetVideoHeight,
            Method.GetAudioSessionId,
            Method.IsPlaying,
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.SetSubtitleSurfaceHolder,
            Method.GetErrorDetail
    }),
    /**
     * Same list as Idle, except that Prepare replaces SetDataSource.
     */
    Initialized(new Method[] {
            Method.Release,
            Method.Reset,
            Method.Prepare,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.SetAudioStreamType,
            Method.SetMute,
            Method.GetCurrentPosition,
            Method.GetVideoWidth,
            Method.GetVideoHeight,
            Method.GetAudioSessionId,
            Method.IsPlaying,
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.SetSubtitleSurfaceHolder,
            Method.GetErrorDetail
    }),
    /**
     * Accepts no playback, seek, duration, position, size or track calls, and no audio-stream or
     * mute changes; only the calls common to every state plus Reset are allowed.
     */
    Preparing(new Method[] {
            Method.Release,
            Method.Reset,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.GetAudioSessionId,
            Method.SetSubtitleSurfaceHolder,
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.GetErrorDetail
    }),
    /**
     * The first state in the sequence that accepts Start, SeekTo, Stop, GetDuration and the track
     * calls. Pause is absent, so Prepared.isValid(Method.Pause) returns false.
     */
    Prepared(new Method[] {
            Method.Start,
            Method.SeekTo,
            Method.Stop,
            Method.Release,
            Method.Reset,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.SetAudioStreamType,
            Method.SetMute,
            Method.GetDuration,
            Method.GetCurrentPosition,
            Method.GetVideoWidth,
            Method.GetVideoHeight,
            Method.GetAudioSessionId,
            Method.IsPlaying,
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.SetSubtitleSurfaceHolder,
            Method.GetTrackInfo,
            Method.SelectTrack,
            Method.DeselectTrack,
            Method.GetErrorDetail
    }),
    /**
     * Same as Prepared plus Pause, so Started.isValid(Method.Pause) returns true.
     */
    Started(new Method[] {
            Method.Start,
            Method.SeekTo,
            Method.Stop,
            Method.Pause,
            Method.Release,
            Method.Reset,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.SetAudioStreamType,
            Method.SetMute,
            Method.GetDuration,
            Method.GetCurrentPosition,
            Method.GetVideoWidth,
            Method.GetVideoHeight,
            Method.GetAudioSessionId,
            Method.IsPlaying,
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.SetSubtitleSurfaceHolder,
            Method.GetTrackInfo,
            Method.SelectTrack,
            Method.DeselectTrack,
            Method.GetErrorDetail
    }),
    /**
     * Prepare is accepted again here. Start, SeekTo and Pause are not, so
     * Stopped.isValid(Method.Start) returns false.
     */
    Stopped(new Method[] {
            Method.Stop,
            Method.Release,
            Method.Reset,
            Method.Prepare,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.SetAudioStreamType,
            Method.SetMute,
            Method.GetDuration,
            Method.GetCurrentPosition,
            Method.GetVideoWidth,
            Method.GetVideoHeight,
            Method.GetAudioSessionId,
            Method.IsPlaying,
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.SetSubtitleSurfaceHolder,
            Method.GetTrackInfo,
            Method.SelectTrack,
            Method.DeselectTrack,
            Method.GetErrorDetail
    }),
    /**
     * Identical set to Started, so Start, Pause and SeekTo all remain accepted.
     */
    Paused(new Method[] {
            Method.Start,
            Method.SeekTo,
            Method.Stop,
            Method.Pause,
            Method.Release,
            Method.Reset,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.SetAudioStreamType,
            Method.SetMute,
            Method.GetDuration,
            Method.GetCurrentPosition,
            Method.GetVideoWidth,
            Method.GetVideoHeight,
            Method.GetAudioSessionId,
            Method.IsPlaying,
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.SetSubtitleSurfaceHolder,
            Method.GetTrackInfo,
            Method.SelectTrack,
            Method.DeselectTrack,
            Method.GetErrorDetail
    }),
    /**
     * Identical set to Started and Paused.
     */
    PlaybackCompleted(new Method[] {
            Method.Start,
            Method.SeekTo,
            Method.Stop,
            Method.Pause,
            Method.Release,
            Method.Reset,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.SetAudioStreamType,
            Method.SetMute,
            Method.GetDuration,
            Method.GetCurrentPosition,
            Method.GetVideoWidth,
            Method.GetVideoHeight,
            Method.GetAudioSessionId,
            Method.IsPlaying,
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.SetSubtitleSurfaceHolder,
            Method.GetTrackInfo,
            Method.SelectTrack,
            Method.DeselectTrack,
            Method.GetErrorDetail
    }),
    /**
     * Same set as Preparing, listed in a different order. Reset is the only lifecycle call here
     * besides Release.
     */
    Error(new Method[] {
            Method.Release,
            Method.Reset,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.GetAudioSessionId,
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.SetSubtitleSurfaceHolder,
            Method.GetErrorDetail
    }),
    /**
     * Same as Error without Reset, so Release is the only lifecycle call this state accepts.
     */
    End(new Method[] {
            Method.Release,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.GetAudioSessionId,
            Method.SetSubtitleSurfaceHolder,
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.GetErrorDetail
    });

    /**
     * Holds the array passed to the constructor. isValid ignores the order of entries, and a
     * duplicate entry has no effect.
     */
    private Method[] mValidMethods;

    State(Method[] validMethods) {
        mValidMethods = validMethods;
    }

    /**
     * Scans the list linearly, stopping at the first match. A null argument never matches, because
     * m.equals(null) is false, so isValid(null) returns false in every state.
     */
    public boolean isValid(Method method) {
        boolean isvalid = false;
        for (Method m : mValidMethods) {
            if (m.equals(method)) {
                isvalid = true;
                break;
            }
        }
        return isvalid;
    }
}
