/*
 * Asks the user for a date of birth before starting the player intent passed to newInstance. On
 * confirm, the picker date must be in the past. It is then saved as "yyyy/MM/dd" through
 * UserSetting, and a VUBirthdayChecker runs while a progress dialog is shown. The checker's result
 * either shows an under-age message or starts the stored intent. An invalid date shows a toast and
 * a fresh copy of this dialog. The host activity is held only between onAttach and onDetach, and
 * it must implement VUServiceClientAccessible for the age check to run.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.vu.VUServiceClient;
import com.sonyericsson.video.vu.VUServiceClientAccessible;
import com.sonyericsson.video.widget.MessageFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * This class shows Birthday dialog.
 */
public class VUBirthdayDialog extends DialogFragment {

    /**
     * Tag for dialog.
     */
    public static final String TAG = "VUBirthdayDialog";

    /**
     * Default picker date is 1 January 1990.
     */
    private static final int DEFAULT_YEAR = 1990;

    /**
     * Months here are 1-based, while DatePicker uses 0-based months, so they are shifted by one
     * whenever they cross the picker.
     */
    private static final int DEFAULT_MONTH = 1;

    private static final int DEFAULT_DAY = 1;

    /**
     * Keys for the picker date kept across recreation; the month is stored 1-based.
     */
    private static final String KEY_YEAR = "year";

    private static final String KEY_MONTH = "month";

    private static final String KEY_DAY = "day";

    private DatePicker mDatePicker;

    /**
     * Host activity, set in onAttach and cleared in onDetach; the null checks below skip UI work
     * once detached.
     */
    private Activity mActivity;

    /**
     * Progress dialog shown while the age check runs, dismissed when the checker reports back.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Create new instance of VUBirthdayDialog class.
     * @param playerIntent Use in case of user valid their birthday.
     * @return New instance of VUBirthdayDialog class.
     */
    public static VUBirthdayDialog newInstance(Intent playerIntent) {
        // The intent is read back from the arguments later, both to start playback and to rebuild
        // the dialog after an error.
        if (playerIntent == null) {
            throw new IllegalArgumentException("args must not be null.");
        }


        VUBirthdayDialog dialog = new VUBirthdayDialog();
        Bundle args = new Bundle();
        // Every later read uses this same "intent" key.
        args.putParcelable("intent", playerIntent);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog ret;
        // Without an attached activity this falls back to the base dialog with no picker, so
        // mDatePicker stays null and nothing is saved in onSaveInstanceState.
        if (mActivity == null) {
            ret = super.onCreateDialog(savedInstanceState);
        } else {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View v = inflater.inflate(R.layout.vu_birthday_dialog_layout,
                    (ViewGroup)mActivity.findViewById(R.id.vu_birthday_dialog_layout));
            mDatePicker = (DatePicker)v.findViewById(R.id.vu_birthday_date_picker);
            // Spinners only, no calendar view.
            mDatePicker.setCalendarViewShown(false);
            //on orientation change, dialog got recreated, we need to restore date picker
            if (savedInstanceState == null) {
                // First showing: DEFAULT_MONTH 1 becomes picker month 0, i.e. January.
                mDatePicker.updateDate(DEFAULT_YEAR, DEFAULT_MONTH - 1, DEFAULT_DAY);
            } else {
                int year = savedInstanceState.getInt(KEY_YEAR, DEFAULT_YEAR);
                // The saved month is 1-based, so it is shifted back: a saved 12 becomes picker
                // month 11, December.
                int month = savedInstanceState.getInt(KEY_MONTH, DEFAULT_MONTH) - 1;
                int day = savedInstanceState.getInt(KEY_DAY, DEFAULT_DAY);
                mDatePicker.updateDate(year, month, day);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            // Not cancelable, so the dialog closes only through its buttons; the negative button
            // just dismisses it without starting playback.
            builder.setCancelable(false)
                   .setTitle(R.string.mv_dob_prompt_input_txt)
                   .setView(v)
                   .setPositiveButton(R.string.mv_button_continuing_txt,
                           new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                   Date birthday = getDatePickerValue();
                                   // The birthday is stored before the age check, so it stays
                                   // saved even if the user turns out to be under age.
                                   if (birthday != null && validateBirthday(birthday)) {
                                       setBirthday(birthday);
                                       checkAndContinue(birthday);
                                   } else {
                                       showError();
                                   }
                               }
                           })
                   .setNegativeButton(R.string.gui_cancel_txt, null);
            ret = builder.create();
        }
        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saves only when the picker exists; the month gets +1 here to match the -1 on restore.
        super.onSaveInstanceState(outState);
        if (mDatePicker != null) {
            outState.putInt(KEY_YEAR, mDatePicker.getYear());
            outState.putInt(KEY_MONTH, mDatePicker.getMonth() + 1);
            outState.putInt(KEY_DAY, mDatePicker.getDayOfMonth());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Returns null before the picker is built; the +1 and -1 on the month cancel out, and
     * GregorianCalendar gives local midnight of the chosen day.
     */
    private Date getDatePickerValue() {
        Date ret = null;

        if (mDatePicker != null) {
            int year = mDatePicker.getYear();
            int month = mDatePicker.getMonth() + 1;
            int day = mDatePicker.getDayOfMonth();

            GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day);
            ret = calendar.getTime();
        }

        return ret;
    }

    /**
     * Strictly before now: since the date is local midnight, today passes and tomorrow fails.
     */
    private boolean validateBirthday(Date birthday) {
        Date currentDate = new Date();
        return birthday.before(currentDate);
    }

    /**
     * The toast needs the activity, but the dialog is re-shown either way; the new instance has no
     * saved state, so its picker starts again at 1 January 1990.
     */
    private void showError() {
        if (mActivity != null) {
            Toast.makeText(mActivity, R.string.mv_error_birthday_not_correct_txt,
                    Toast.LENGTH_LONG).show();
        }

        Intent playerIntent = getArguments().getParcelable("intent");
        DialogFragment dialog = newInstance(playerIntent);
        dialog.show(getFragmentManager(), TAG);
    }

    private void setBirthday(Date birthday) {
        if (mActivity != null) {
            // Locale.US keeps the digits ASCII on any device locale; 1 January 1990 becomes
            // "1990/01/01".
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            final String birthdayString = formatter.format(birthday);
            UserSetting userSetting = UserSetting.getInstance(mActivity);
            userSetting.writeStringAsync("vu_birthday_prefs", birthdayString);
        }
    }

    /**
     * The activity is copied to a final local so the callbacks can still use it if onDetach clears
     * mActivity before the result arrives.
     */
    private void checkAndContinue(Date birthday) {
        if (mActivity != null) {
            final Activity activity = mActivity;
            final String productId = ((Intent)getArguments()
                    .getParcelable("intent"))
                    .getStringExtra("com.sonyericsson.video.extra.PRODUCT_ID");

            VUServiceClient client;
            try {
                // If the host lacks the interface, this logs and returns before any progress
                // dialog is shown, so the user is left with no further UI.
                client = ((VUServiceClientAccessible)mActivity).getVUServiceClient();
            } catch (ClassCastException e) {
                Logger.e("Activity doesn't implement VUServiceClientAccessable!");
                return;
            }
            final VUBirthdayChecker checker = new VUBirthdayChecker(activity, client);
            // The result callback dismisses the progress dialog and then branches on isUnderAge.
            checker.resetAndCheck(birthday, productId, new VUBirthdayChecker.IListener() {

                @Override
                public void onResult(boolean isUnderAge) {
                    dismissProgressDialog();

                    if (isUnderAge) {
                        showUnderAgeDialog(activity);
                    } else {
                        continueToPlayback(activity);
                    }
                }

            });
            // Shown after the check starts; cancelling it (for example with back) cancels the
            // checker.
            showProgressDialog(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    checker.cancel();
                }

            });
        }
    }

    /**
     * Each call creates a new dialog and replaces the field.
     */
    private void showProgressDialog(DialogInterface.OnCancelListener listener) {
        if (mActivity != null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(getString(R.string.mv_loading_info_txt));
            mProgressDialog.setOnCancelListener(listener);
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // Skips a dialog that was never created or is already gone.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void continueToPlayback(Activity activity) {
        Intent playerIntent = getArguments().getParcelable("intent");
        // Starts the exact intent handed to newInstance.
        activity.startActivity(playerIntent);
    }

    private void showUnderAgeDialog(Activity activity) {
        DialogFragment dialog = new MessageFragment.Builder()
                .setTitle(activity.getString(R.string.mv_dialog_title_note_txt))
                .setMessage(activity.getString(R.string.mv_dialog_body_under_age_txt))
                .build();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(dialog, "MessageFragment");
        // Allows state loss so the commit does not throw when the result arrives after the
        // activity saved its state.
        transaction.commitAllowingStateLoss();
    }

}
