package com.sonyericsson.video.player;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.common.Logger;

/**
 * Sound enhancement launcher.
 */
class SoundEnhancementLauncher {

    /**
     * Request code for launching Sound enhancement activity.
     */
    public static final int RESULT_CODE = 0x9B;

    /**
     * Launch Sound settings.
     *
     * @param activity the Activity.
     * @param fragment the Fragment to provide callback to Activity.
     * @param audioSessionId the audio session ID.
     */
    static void launch(final Activity activity,
            final Fragment fragment,
            final int audioSessionId) {
        final Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // Identifies this app to the effect control panel.
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, "com.sonyericsson.video");
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MOVIE);
        // Ties the panel's settings to the current playback session.
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);

        // Started through the fragment so the result goes to its onActivityResult with
        // RESULT_CODE. With no handler or no fragment, only a warning is logged.
        if (IntentHelper.isIntentAvailable(activity, intent) && fragment != null) {
            fragment.startActivityForResult(intent, RESULT_CODE);
        } else {
            Logger.w("Sound setting is not available. May be restricted?");
        }
    }

    private SoundEnhancementLauncher() {
        /* Constructor for making this class non-instantiable. */
    }
}
