/*
 * Shows a note dialog before stamina-mode playback and reports the user's choice through the
 * listener. The dialog has a "never show again" check box that starts checked. OK dismisses the
 * dialog, saves the "don't show again" preference if the box is still checked, and reports true.
 * The negative button and cancel both dismiss and report false without touching the preference.
 * Each path dismisses the dialog before the listener runs.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.widget.CheckBox;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.UserSetting;

/**
 * Manage Notes of StaminaMode playback.
 *
 */
final class StaminaModeNotifier {
    /**
     * Listener interface.
     */
    interface StaminaModeNotifierDialogListener {
        /**
         * Listener of StaminaMode. Playback is started or not.
         *
         * @param isStartPlayback true is playback. use StaminaMode.<br>
         *                        false is not playback. use common mode.
         */
        void onStartStaminaModePlayback(boolean isStartPlayback);
    }

    /**
     * Both arguments are required. The listener hears the outcome from whichever of OK, the
     * negative button or cancel closes the dialog.
     */
    static void showStaminaModeNotifyDialog(Activity activity, StaminaModeNotifierDialogListener listener) {

        if (activity == null || listener == null) {
            throw new IllegalArgumentException("parameters are not allowed to be null.");
        }

        final PlayerDialogFragment.Builder dialogBuilder = new PlayerDialogFragment.Builder();
        Resources res = activity.getApplicationContext().getResources();
        // The check box uses the application context wrapped in the alert dialog theme so it is
        // styled like the dialog. Because it starts checked, pressing OK without touching it turns
        // the note off for later playback.
        final CheckBox checkBox = new CheckBox(new ContextThemeWrapper(
                activity.getApplicationContext(), R.style.Theme_AlertDialog));
        checkBox.setChecked(true);
        checkBox.setText(res.getString(R.string.mvp_never_show_again_txt));
        dialogBuilder.setPosiListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The preference is written only on this path. Declining or cancelling never
                // writes it, so after a refusal the note appears again next time.
                if (checkBox.isChecked()) {
                    UserSetting.getInstance(activity).writeAsync(
                            "stamina_mode_dialog_not_show_again_prefs",
                            true);
                }
                listener.onStartStaminaModePlayback(true);
            }
        });

        dialogBuilder.setNegaListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onStartStaminaModePlayback(false);
            }
        });

        dialogBuilder.setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    listener.onStartStaminaModePlayback(false);
                }
        });

        dialogBuilder.setTitle(res.getString(R.string.mv_dialog_title_note_txt));
        dialogBuilder.setMessage(res.getString(R.string.mv_dialog_body_stamina_mode_note_txt));
        dialogBuilder.setCheckBox(checkBox);

        PlayerDialogFragment staminaModeNotifyDialog = dialogBuilder.build();
        // The dialog is shown through the activity's fragment manager under a fixed tag.
        staminaModeNotifyDialog.show(activity.getFragmentManager(),
                "PlayerDialogFragment");
    }

}
