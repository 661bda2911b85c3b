package com.sonyericsson.video.dlna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.CheckBox;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.UserSetting;

import java.lang.ref.WeakReference;

/**
 * Manage wake on lan sending procedure.
 */
public class WakeOnLanHelper {

    /**
     * A weak reference lets the last toast be cancelled by the next request without keeping that
     * toast alive.
     */
    private static WeakReference<Toast> sToast;

    /**
     * Send wake on lan request.
     * Shows a confirmation dialog unless the user chose not to show it again.
     * @param activity Activity.
     * @param deviceName target name.
     * @param macAddress Mac address
     */
    public static void sendRequest(final Activity activity, final String deviceName, final String macAddress) {
        // Throws on a null activity or an empty name or address; nothing is shown or sent.
        if (activity == null || TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(macAddress)) {
            throw new IllegalArgumentException("parameters cannot be emptry nor null");
        }
        // The user has already ticked the never-show-again box, so the request goes out at once
        // without a dialog.
        if (isWolDialogNotShowAgain(activity)) {
            sendWolAndShowToast(activity, deviceName, macAddress);
        } else {
            FragmentManager fm = activity.getFragmentManager();
            // Without a fragment manager, no dialog is shown and nothing is sent.
            if (fm != null) {
                DialogFragment newFragment = WOLNotificationDialog.newInstance(deviceName, macAddress);
                newFragment.show(fm, WOLNotificationDialog.TAG_WOL_NOTIFICATION_DIALOG);
            }
        }
    }

    /**
     * Get or not to show WOL notification dialog from user settings.
     * @param activity Activity.
     * @return Not to show WOL notification dialog again set or not.
     */
    private static boolean isWolDialogNotShowAgain(final Activity activity) {
        return UserSetting.getInstance(activity).isWOLNotificationDialogNotShowAgain();
    }

    /**
     * Shows a toast and broadcasts the wake on lan intent.
     * @param context Context.
     * @param deviceId Device name.
     * @param mac MAC address.
     */
    private static void sendWolAndShowToast(final Context context, final String deviceId, final String mac) {
        // Cancels the previous toast so that quick repeated requests do not stack toasts.
        if (sToast != null) {
            Toast prevToast = sToast.get();
            if (prevToast != null) {
                prevToast.cancel();
            }
            sToast = null;
        }
        String text = context.getString(R.string.mv_toast_wakeup_intent_txt, deviceId);
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
        sToast = new WeakReference<Toast>(toast);
        // Broadcast after the toast is shown. It happens whether or not the toast is visible.
        DlnaIntentHelper.broadcastWakeOnLanIntent(context, mac);
    }

    /**
     * Dialog fragment class deawing the WOL notification dialog.
     */
    public static class WOLNotificationDialog extends DialogFragment {
        private static final String TAG_WOL_NOTIFICATION_DIALOG = WOLNotificationDialog.class
                .getSimpleName();

        /**
         * Creates new instance.
         * @param deviceId Device name.
         * @param mac MAC address.
         * @return dialog fragment.
         */
        private static WOLNotificationDialog newInstance(final String deviceId, final String mac) {
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(mac)) {
                throw new IllegalArgumentException("device id and mac address cannot be null!");
            }
            WOLNotificationDialog dialog = new WOLNotificationDialog();
            Bundle args = new Bundle();
            // These keys must match the ones read in onCreateDialog. The arguments are kept when
            // the fragment is re-created.
            args.putString("mac_address", mac);
            args.putString("name", deviceId);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            Bundle args = getArguments();
            Activity activity = getActivity();
            final String mac = args.getString("mac_address");
            final String name = args.getString("name");
            Resources res = activity.getResources();
            final CheckBox checkBox = new CheckBox(new ContextThemeWrapper(activity,
                            R.style.Movies_White));
            checkBox.setChecked(false);
            checkBox.setText(res.getString(R.string.mvp_never_show_again_txt));
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The dialog cannot be cancelled and has only an OK button, so it closes only through
            // OK, and OK always sends the request.
            builder.setCancelable(false)
            .setTitle(R.string.mv_dialog_title_wakeup_txt)
            .setMessage(R.string.mv_dialog_body_wakeup_confirm_txt)
            .setView(checkBox)
            .setPositiveButton(R.string.gui_ok_txt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog,
                        final int id) {
                    WakeOnLanHelper.sendWolAndShowToast(activity, name, mac);
                    // The preference is written only after OK with the box ticked. Later requests
                    // then skip the dialog.
                    if (checkBox.isChecked()) {
                        updateWolPreference(activity);
                    }
                }
            });
            return builder.create();
        }

        /**
         * Update user setting for notification dialog for WOL.
         * @param activity Activity.
         */
        private static void updateWolPreference(final Activity activity) {
            UserSetting userSetting = UserSetting.getInstance(activity);
            userSetting.writeAsync("wol_notification_dialog_not_show_again_prefs", true);
        }
    }
}
