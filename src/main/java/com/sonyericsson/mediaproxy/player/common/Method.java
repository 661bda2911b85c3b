/*
 * Names every player operation so that State can give each playback state its own list of allowed
 * operations, which State.isValid then searches by enum identity.
 */
package com.sonyericsson.mediaproxy.player.common;

/**
 * Method enum used for validation
 */
public enum Method {
    Start,
    SeekTo,
    Stop,
    Pause,
    Release,
    Reset,
    Prepare,
    PrepareAsync,
    SetDisplay,
    SetDataSource,
    SetDataSourceDtcpIpOikake,
    SetDataSourceProgressiveDL,
    SetPlaySpeed,
    SetAudioStreamType,
    SetMute,
    GetDuration,
    GetCurrentPosition,
    GetVideoWidth,
    GetVideoHeight,
    GetAudioSessionId,
    IsPlaying,
    SetScreenOnWhilePlaying,
    GetMetadata,
    GetErrorDetail,
    GetTrackInfo,
    SelectTrack,
    DeselectTrack,
    SetSubtitleSurfaceHolder,
    SetVideoScalingMode;
}
