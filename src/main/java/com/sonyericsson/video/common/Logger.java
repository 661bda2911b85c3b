/*
 * Static wrappers over android.util.Log that write every message under the single tag "Video".
 * They cover the debug, info, warning and error levels, each with or without a Throwable.
 */
package com.sonyericsson.video.common;

import android.util.Log;

/**
 * The app's log: one tag, over android.util.Log. The store plugin's Loggers are this one.
 */
public class Logger {
    private static final String TAG = "Video";

    /**
     * Protected rather than private, so subclasses are allowed; the class itself is used only
     * through its static methods.
     */
    protected Logger() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg, Throwable tr) {
        Log.d(TAG, msg, tr);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String msg, Throwable tr) {
        Log.i(TAG, msg, tr);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String msg, Throwable tr) {
        Log.w(TAG, msg, tr);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
