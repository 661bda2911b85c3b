package com.sonyericsson.mediaproxy.playerservice;

import android.net.Uri;
import android.os.Bundle;

interface IPlayerService {
    void init();
    void setPlayerId(String playerId);
    void open(in Uri uri, int flags, int position, boolean playWhenReady, in Bundle extras);
    void play();
    void pause();
    void setPlaybackPosition(int msec);
    int getPlaybackPosition();
    int getDuration();
    void release();
}
