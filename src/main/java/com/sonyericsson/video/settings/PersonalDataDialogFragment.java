/*
 * Shows a dialog with a title, an OK button and a body inflated from a layout; show replaces any
 * instance already registered under the class's simple name.
 */
package com.sonyericsson.video.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.sonyericsson.video.R;

/**
 * Shows a dialog describing personal data.
 */
public class PersonalDataDialogFragment extends DialogFragment {

    /**
     * Shows the personal data dialog.
     * @param activity the Activity which displays the dialog.
     */
    public static void show(Activity activity) {
        // A null activity makes the call a silent no-op.
        if (activity != null) {
            PersonalDataDialogFragment dialog = new PersonalDataDialogFragment();
            final String tag = dialog.getClass().getSimpleName();
            FragmentManager manager = activity.getFragmentManager();
            // An earlier copy is dismissed first, so repeated calls do not stack duplicate dialogs
            // under the same tag.
            DialogFragment fragment = (DialogFragment)manager.findFragmentByTag(tag);
            if (fragment != null) {
                fragment.dismiss();
            }
            dialog.show(manager, tag);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Activity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.mv_dialog_title_personal_data_txt);
        // The null listener means OK only closes the dialog.
        builder.setPositiveButton(R.string.gui_ok_txt, null);
        // Inflated with a null parent, since the builder places the view into the dialog itself.
        View contentView = View.inflate(activity, R.layout.personal_data_dialog, null);
        builder.setView(contentView);
        return builder.create();
    }
}
