/*
 * Shows a note asking the user to allow or deny wireless network access, and records the answer.
 * newInstance puts the showInSettings flag into the fragment arguments, and onCreateDialog reads
 * it back to decide whether a sentence about changing the choice later in settings is appended.
 * Both buttons write the remember-choice checkbox state and an accepted flag through
 * UserSetting.writeAsync, then forward the click to the listener set with setOnClickListener. Deny
 * also disables tracking for the activity. The listeners live only in fields, not in the
 * arguments, so they must be set again on any new instance.
 */
package com.sonyericsson.video.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

/**
 * A dialog that handles customer dependent warning for data usage when
 * accessing the wireless network.
 */
public class NetworkUsageDialogFragment extends DialogFragment {

    /**
     * Argument key shared by newInstance and onCreateDialog.
     */
    private static final String KEY_SHOW_IN_SETTINGS = "key_show_in_settings";

    /** The TAG name for the dialog fragment. */
    public static final String TAG = "NetworkUsageDialogFragment";

    /**
     * Both listeners are optional, and each is null-checked before it is called.
     */
    private DialogInterface.OnClickListener mListener;
    private DialogInterface.OnCancelListener mCancelListener;

    /**
     * Creates a new instance.
     *
     * @param showInSettings Preference or not.
     * @return A new {@link NetworkUsageDialogFragment} with properly set
     *         arguments.
     */
    public static NetworkUsageDialogFragment newInstance(boolean showInSettings) {
        NetworkUsageDialogFragment dialog = new NetworkUsageDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_SHOW_IN_SETTINGS, showInSettings);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Sets the On Click Listener for the dialog.
     *
     * @param listener The listener.
     */
    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Sets the On Cancel Listener for the dialog.
     *
     * @param listener The listener.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mCancelListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments are only set by newInstance, so the fragment must be created through it
        // for this bundle to exist.
        boolean showInSettings = getArguments().getBoolean(KEY_SHOW_IN_SETTINGS);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.mv_dialog_title_note_txt));

        StringBuilder message = new StringBuilder(getResources().getString(
                R.string.mv_dialog_body_allow_access_txt));
        // When showInSettings is true, only the allow-access text is shown; otherwise a newline
        // and the change-later sentence follow it.
        if (!showInSettings) {
            message.append("\n");
            message.append(getResources().getString(
                    R.string.mv_dialog_body_change_later_settings_mv_vd_txt));
        }
        builder.setMessage(message);
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v =  inflater.inflate(R.layout.network_usage_dialog, null);
        // Declared final so the anonymous button listeners below can capture them.
        final UserSetting userSetting = UserSetting.getInstance(getActivity());
        final CheckBox checkBox = (CheckBox)v.findViewById(R.id.checkbox);
        checkBox.setText(getResources().getString(R.string.mv_remember_selection_txt));
        // Pre-checked, so by default both buttons write true for the not-show-again preference.
        checkBox.setChecked(true);

        builder.setPositiveButton(R.string.gui_allow_txt, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both preferences are written before the caller's listener is notified.
                userSetting.writeAsync(
                        "is_network_usage_not_show_again_prefs", checkBox.isChecked());
                userSetting.writeAsync("is_network_usage_accepted_prefs", true);
                if (mListener != null) {
                    mListener.onClick(dialog, which);
                }
            }
        });

        builder.setNegativeButton(R.string.gui_deny_txt, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                userSetting.writeAsync(
                        "is_network_usage_not_show_again_prefs", checkBox.isChecked());
                userSetting.writeAsync("is_network_usage_accepted_prefs", false);
                EasyTrackerWrapper easyTrackerWrapper = EasyTrackerWrapper.getInstance();
                Activity activity = getActivity();
                // getActivity returns null once the fragment is detached, so tracking is disabled
                // only while it is still attached.
                if (activity != null) {
                    easyTrackerWrapper.disable(activity);
                }
                if (mListener != null) {
                    mListener.onClick(dialog, which);
                }
            }
        });

        TextView textHeader = (TextView)v.findViewById(R.id.accessTextHeader);
        String appName = getAppName();
        String textHeaderStr = getResources().getString(
                R.string.mv_dialog_body_try_access_textheader_txt, appName);
        textHeader.setText(textHeaderStr);

        TextView accessText = (TextView)v.findViewById(R.id.allowAccess);
        accessText.setText(R.string.mv_wireless_network_txt);

        builder.setView(v);
        Dialog dialog = builder.create();
        // Touches outside do not dismiss the dialog. A back press can still cancel it, which
        // reaches onCancel instead of either button handler.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Cancel writes no preference, so the answer is not recorded; the caller learns of it only
     * through the cancel listener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog);
        }
    }

    /**
     * Returns an empty string when the package manager or label is unavailable, so the header
     * format string always gets a non-null argument.
     */
    private String getAppName() {
        PackageManager pm = getActivity().getPackageManager();
        String appName = "";
        if (pm == null) {
            return appName;
        }
        CharSequence appSequence = pm.getApplicationLabel(getActivity().getApplicationInfo());
        if (appSequence == null) {
            return appName;
        }
        appName = appSequence.toString();
        return appName;
    }
}
