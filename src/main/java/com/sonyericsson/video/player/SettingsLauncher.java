/*
 * Opens the settings screen by passing the given context to IntentHelper.startSettings in a single
 * static call.
 */
package com.sonyericsson.video.player;

import android.content.Context;

import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.metadata.common.StreamMetadata;

class SettingsLauncher {
    static void startSettings(Context context, StreamMetadata streamMetadata, boolean isAudioEnable,
            boolean isSubtitleEnable) {
        IntentHelper.startSettings(context);
    }
}
