package com.sonyericsson.video.player;

import android.app.Activity;

/**
 * Hooks for measuring buffering time of video. They currently do nothing.
 */
public final class BufferingWatcher {

    /**
     * Static no-op hooks only; never instantiated.
     */
    private BufferingWatcher() {
    }

    static void start(Activity activity){
    }

    static void restart(Activity activity){
    }

    static void stop(Activity activity){
    }
}
