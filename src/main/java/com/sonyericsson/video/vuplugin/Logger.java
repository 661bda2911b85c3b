package com.sonyericsson.video.vuplugin;

/**
 * The store plugin's log: the app's Logger (d, i, w, e with a message and an optional Throwable).
 */
public final class Logger extends com.sonyericsson.video.common.Logger {

    private Logger() {
    }
}
