package com.sonyericsson.video.player.service;

import android.os.Bundle;
import com.sonyericsson.video.player.service.IVideoPlayerController;

oneway interface VideoPlayerServiceListener {
    void onCreated(IVideoPlayerController controller);
    void onCreateError(in Bundle errorBundle);
    void onAttached(IVideoPlayerController controller);
    void onAttachError();
    void onChanged(IVideoPlayerController controller);
}
