package com.sonyericsson.video.player.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the system's media button intents and re-broadcasts each key as
 * {@link #ACTION_MEDIA_BUTTON} with its action and key code, as MediaSessionWrapper does.
 */
public class MediaButtonEventReceiver extends BroadcastReceiver {

    public static final String ACTION_MEDIA_BUTTON =
            "com.sonyericsson.video.player.controller.action.MEDIA_BUTTON";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event != null) {
                Intent remoteControlIntent = new Intent(ACTION_MEDIA_BUTTON);
                remoteControlIntent.putExtra("EXTRA_KEY_ACTION", event.getAction());
                remoteControlIntent.putExtra("EXTRA_KEY_CODE", event.getKeyCode());
                context.sendBroadcast(remoteControlIntent);
            }
        }
    }
}
