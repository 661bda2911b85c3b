/*
 * Builds a notice dialog about the stream feature stopping, with a "never show again" checkbox
 * that starts checked. Pressing OK writes the checkbox state to user settings asynchronously,
 * while cancelling writes nothing. The static show adds the fragment only when none with the same
 * tag is attached, and isAlreadyDone asks UserSetting whether the announcement is done.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.UserSetting;

import java.util.Locale;

/**
 * The class to show warning dialog fragment.
 * This class is responsible for showing dialog about my stream stopping.
 */
public class MyStreamStopDialogFragment extends DialogFragment {

    /** The Constant TAG. */
    public static final String TAG = "MyStreamStopDialogFragment";

    /**
     * Creates a MyStreamStopDialogFragment.
     */
    public MyStreamStopDialogFragment() {
        super();
    }

    /**
     * Cancelling with the back key leaves the preference unwritten, unlike OK.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Nothing to do on cancel.
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence title = getString(R.string.mv_my_stream_stop_dialog_title);
        builder.setTitle(title);

        Context context = getActivity();
        String myStr = context.getString(R.string.mv_home_my_stream_header_txt);
        String myLib= context.getString(R.string.mv_home_my_library_header_txt);
        // Both header names are upper-cased with the default locale and passed, in this order, as
        // the first and second format arguments of the message.
        myStr = myStr.toUpperCase(Locale.getDefault());
        myLib = myLib.toUpperCase(Locale.getDefault());
        String text = context.getString(R.string.mv_my_stream_stop_dialog_message, myStr, myLib);

        builder.setMessage(text);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A null parent is passed because the view is handed to the dialog through setView below.
        View view = inflater.inflate(R.layout.my_stream_stop_announce_dialog, null);
        final UserSetting userSetting = UserSetting.getInstance(getActivity());

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        checkBox.setText(getResources().getString(R.string.mvp_never_show_again_txt));
        // Checked by default, so pressing OK without touching the box stores true.
        checkBox.setChecked(true);
        builder.setPositiveButton(R.string.gui_ok_txt, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            // The state is read when OK is clicked, so unchecking the box before pressing OK
            // stores false.
            boolean isChecked = checkBox.isChecked();
            userSetting.writeAsync("is_my_stream_stop_announce_done_prefs",
                                        isChecked);
            }
        });

        builder.setView(view);
        AlertDialog dialog = builder.create();
        // Touches outside the dialog do not close it; the back key still cancels it and reaches
        // onCancel.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Show dialog fragment.
     * @param activity The activity.
     */
    static void show(Activity activity) {
        if (activity != null) {
            FragmentManager fm = activity.getFragmentManager();
            if (fm != null) {
                Fragment announceDialogFragment = fm.findFragmentByTag(TAG);
                // The tag lookup prevents a second copy when the dialog is already shown,
                // including one restored after the activity is recreated.
                if (announceDialogFragment == null) {
                    DialogFragment newFragment = new MyStreamStopDialogFragment();
                    newFragment.show(fm, MyStreamStopDialogFragment.TAG);
                }
            }
        }
    }

    static boolean isAlreadyDone(Activity activity) {
        return (UserSetting.getInstance(activity).isMyStreamStopAnnounceDone());
    }
}
