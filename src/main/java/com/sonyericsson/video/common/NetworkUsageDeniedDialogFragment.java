/*
 * Shows a single-button note dialog telling the user to enable the wireless network setting for
 * the app, and reports its dismissal to a listener the caller supplies. show creates the fragment,
 * dismisses any instance already shown under the same tag and stores the listener in a field.
 * onCreateDialog builds the AlertDialog from string resources, and onDismiss forwards to the
 * stored listener before the framework's own handling runs.
 */
package com.sonyericsson.video.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sonyericsson.video.R;

/**
 * The network usage denied dialog fragment.
 */
public class NetworkUsageDeniedDialogFragment extends DialogFragment {
    /**
     * Set only through show, before the fragment is shown; it may stay null, and then dismissal is
     * not forwarded.
     */
    private DialogInterface.OnDismissListener mDismissListener;

    /**
     * Shows.
     *
     * @param activity container activity.
     * @param dismissLister dialog dismiss lister. Null check do not required.
     */
    public static void show(Activity activity, DialogInterface.OnDismissListener dismissLister) {
        if (activity != null) {
            NetworkUsageDeniedDialogFragment dialog = new NetworkUsageDeniedDialogFragment();
            // The simple class name serves as the tag, so every instance shares it and an earlier
            // one can be found and dismissed before the new one is shown.
            String tag = dialog.getClass().getSimpleName();
            FragmentManager fm = activity.getFragmentManager();

            DialogFragment oldDialog = (DialogFragment)fm.findFragmentByTag(tag);
            if (oldDialog != null) {
                oldDialog.dismiss();
            }
            dialog.setOnDismissListener(dismissLister);
            dialog.show(fm, tag);
        }
    }

    /**
     * Sets a listener to be invoked when the dialog is dismissed.
     * @param listener The DialogInterface.OnDismissListener to use.
     */
    private void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        String title = context.getString(R.string.mv_dialog_title_note_txt);
        String wirelessNetworkSettings = context.getString(R.string.mv_wireless_network_txt);
        String appName = context.getString(R.string.app_name);
        // The body text is formatted with two arguments: the wireless network settings label and
        // the application name.
        String message = context.getString(R.string.mv_dialog_body_enable_settings_txt,
                wirelessNetworkSettings, appName);
        String ok = context.getString(R.string.gui_ok_txt);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null click listener still closes the dialog, because AlertDialog buttons dismiss by
        // default, and that dismissal then reaches onDismiss.
        builder.setPositiveButton(ok, null);

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }
}
