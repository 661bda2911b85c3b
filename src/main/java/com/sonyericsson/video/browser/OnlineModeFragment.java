package com.sonyericsson.video.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.video.R;

/**
 * Initiate the online mode dialog.
 */
public class OnlineModeFragment extends DialogFragment {

    /**
     * Static object listener.
     */
    private static OnlineDialogListener mListener;

    /**
     * Creates a new online mode dialog fragment.
     * @param listener object provided to be called if dialog is accepted.
     * @return the dialog fragment
     */
    public static DialogFragment newInstance(OnlineDialogListener listener) {
        // The listener is static, so it is shared by all instances and replaced on every
        // newInstance. It is kept through dialog recreation because it is not in the arguments.
        // showDialog(fm) sets it to null, and it is cleared when the dialog is dismissed.
        mListener = listener;
        return new OnlineModeFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Works only when hosted by a BrowserActivity; any other activity fails this cast.
        final BrowserActivity activity = (BrowserActivity)getActivity();

        final View dialogView = activity.getLayoutInflater().inflate(R.layout.online_mode, null);

        TextView dialogStr = (TextView)dialogView.findViewById(R.id.online_mode_information_text);
        String textContent = getResources().getString(R.string.online_mode_dialog_1_txt) + "\n\n"
                + getResources().getString(R.string.online_mode_dialog_2_txt) + "\n\n"
                + getResources().getString(R.string.online_mode_dialog_3_txt) + "\n";
        dialogStr.setText(textContent);

        AlertDialog onlineModeDialog = new AlertDialog.Builder(activity).setTitle(
                R.string.online_mode_dialog_title).setView(dialogView).setPositiveButton(
                R.string.gui_accept_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity != null) {
                            // The preference commit writes to disk synchronously, so it is posted
                            // to the worker. The listener is called right away and may run before
                            // the value is stored.
                            activity.postToWorker(new Runnable() {

                                @Override
                                public void run() {
                                    setOnlineModePrefs(activity.getApplicationContext(), true);

                                }
                            });
                            if (mListener != null) {
                                mListener.onAccepted(getFragmentManager());
                            }
                        }
                    }
                }).setNegativeButton(R.string.gui_decline_txt,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();

                    }
                }).create();
        // Only outside touches are blocked. Back still cancels the dialog, and declining or
        // cancelling writes no preference.
        onlineModeDialog.setCanceledOnTouchOutside(false);

        return onlineModeDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            mListener = null;
        }
    }

    /**
     * Show the online mode dialog fragment.
     *
     * @param fm Fragmentmanager
     * @param listener OnlineDialogListener.
     */
    static void showDialog(final FragmentManager fm,
            final OnlineDialogListener listener) {
        DialogFragment onlineModeFragment = newInstance(listener);
        onlineModeFragment.show(fm, OnlineModeFragment.class.getName());
    }

    /**
     * Show the online mode dialog fragment.
     *
     * @param fm the fm
     */
    static void showDialog(final FragmentManager fm) {
        showDialog(fm, null);
    }

    /**
     * Sets the online mode preferences.
     *
     * @param context Application context
     * @param allow true if allowed
     */
    static void setOnlineModePrefs(final Context context, final boolean allow) {
        // The value is stored under "online_mode_prefs" in "USER_PREFERENCES". The result of
        // commit() is not checked.
        SharedPreferences userSetting =
                context.getSharedPreferences("USER_PREFERENCES",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userSetting.edit();

        editor.putBoolean("online_mode_prefs", allow);

        editor.commit();

    }

    /**
     * The listener interface for receiving online dialog events.
     */
    public interface OnlineDialogListener {

        /**
         * On accepted.
         *
         * @param fragmentManager the fragment manager
         */
        void onAccepted(FragmentManager fragmentManager);
    }
}
