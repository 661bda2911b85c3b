/*
 * Shows a one-button alert asking the user to enable the wireless network settings, with a message
 * built from string resources and the application's label. The static show method dismisses any
 * instance already registered under the class's simple name, attaches the caller's dismiss
 * listener and shows a fresh instance. onDismiss passes the event to that listener before the
 * framework handles it. The listener is kept only in a field, not in the fragment arguments, so an
 * instance recreated by the system after a configuration change has no listener.
 */
package com.sonyericsson.video.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sonyericsson.video.R;

/**
 * A Dialog asking the user to enable the wireless network settings.
 */
public class NetworkUsageDeniedDialogFragment extends DialogFragment {

    private DialogInterface.OnDismissListener mDismissListener;

    /**
     * Shows dialog fragment.
     *
     * @param activity an activity which displays dialog fragment.
     * @param listener the dismiss listener.
     */
    public static void show(Activity activity, DialogInterface.OnDismissListener listener) {
        // A null activity makes the call a silent no-op.
        if (activity != null) {
            NetworkUsageDeniedDialogFragment dialog = new NetworkUsageDeniedDialogFragment();
            final String tag = dialog.getClass().getSimpleName();
            FragmentManager manager = activity.getFragmentManager();
            // Dismissing an existing copy first means repeated calls replace the dialog rather
            // than stacking a second one with the same tag.
            DialogFragment fragment = (DialogFragment)manager.findFragmentByTag(tag);
            if (fragment != null) {
                fragment.dismiss();
            }
            // The listener is attached before show, so it is already in place for any later
            // dismissal.
            dialog.setOnDismissListener(listener);
            dialog.show(manager, tag);
        }
    }

    private void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = getActivity();

        String title = context.getString(R.string.mv_dialog_title_note_txt);
        String deviceString = context.getString(R.string.mv_wireless_network_txt);
        // The format string gets two arguments in order: the wireless network label, then the app
        // name, which may be an empty string.
        String message = context.getString(R.string.mv_dialog_body_enable_settings_txt,
                deviceString, getAppName());
        String positiveButtonText = context.getString(R.string.gui_ok_txt);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // With a null click listener the button only closes the dialog, and that still reaches
        // onDismiss below.
        builder.setPositiveButton(positiveButtonText, null);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The caller's listener runs first, and only when one was supplied through show.
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    /**
     * Get the application name.
     *
     * @return the application name. If fail to acquire it, blank string is returned.
     */
    private String getAppName() {
        PackageManager packageManager = getActivity().getPackageManager();
        // A missing PackageManager or a null label both yield an empty string, so formatting the
        // message never receives null.
        if (packageManager == null) {
            return "";
        } else {
            CharSequence appName =
                    packageManager.getApplicationLabel(getActivity().getApplicationInfo());
            return appName == null ? "" : appName.toString();
        }
    }
}
