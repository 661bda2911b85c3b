/*
 * Presents a consent dialog for an online mode or, once the clock has reached a fixed
 * epoch-millisecond cutoff, a notice that the service has stopped. The consent text is assembled
 * from resource paragraphs, depending on a charge-advice customization, mobile network support and
 * whether the dialog is shown from settings. Accepting writes "online_mode_prefs" asynchronously,
 * may start a lookup screen through the activity's PlayerTransitionManager, then notifies the
 * Listener; declining notifies the Listener and dismisses. Button handlers act only while
 * mFragmentTransactionAllowed is true, which is between onResume and onStop or
 * onSaveInstanceState. showDialog commits the fragment directly with a listener, while
 * newDialogForLookup returns an unshown fragment without one.
 */
package com.sonyericsson.video.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Customization;
import com.sonyericsson.video.common.NetworkUtils;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.details.LookupStartInfo;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.player.PlayerTransitionManagerAccessible;

/**
 * Shows online mode dialog.
 */
public class OnlineModeFragment extends DialogFragment {
    /** Fragment tag */
    public static final String FRAGMENT_TAG = OnlineModeFragment.class.getName();

    private static final String KEY_LOOKUP = "key_lookup";
    private static final String KEY_NEXT_FRAGMENT = "key_next_fragment";
    private static final String KEY_SHOW_IN_SETTINGS = "key_show_in_settings";
    /**
     * getInt returns 0 when KEY_NEXT_FRAGMENT is absent, which equals this code. Arguments from
     * showDialog therefore also reach loadLookUpFragment, which then starts nothing because they
     * carry no LookupStartInfo.
     */
    private static final int NEXT_FRAGMENT_LOOKUP = 0;

    private Activity mActivity;
    /**
     * True only from onResume until onStop or onSaveInstanceState. Button clicks outside that
     * window are ignored, so no setting write, lookup start or dismiss runs after state has been
     * saved.
     */
    private boolean mFragmentTransactionAllowed;
    /**
     * Set only through showDialog and not restored on recreation, so every use checks it for null.
     */
    private Listener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragmentTransactionAllowed = true;
    }

    @Override
    public void onStop() {
        mFragmentTransactionAllowed = false;
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State can be saved before onStop, and fragment transactions committed after that throw
        // IllegalStateException, so the flag is cleared here as well.
        mFragmentTransactionAllowed = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * The choice is made each time the dialog is created, including on recreation. Strictly before
     * the cutoff the consent dialog is built; at or after it, the terminated notice is built.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After the termination time only the service-stopped notice is shown
        return 1522540800000L > System.currentTimeMillis()
                ? createDialog(savedInstanceState)
                : createTerminatedDialog(savedInstanceState);
    }

    /**
     * On this path the OK handler does nothing, so the button only closes the dialog: no setting
     * is written and the Listener is never called.
     */
    private Dialog createTerminatedDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        String onlineModeStopDialogMessage = getString(
                R.string.online_mode_stop_dialog_message,
                getString(R.string.online_mode_option_info),
                getString(R.string.gracenote_lookup_info_button));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.mv_my_stream_stop_dialog_title)
                .setMessage(onlineModeStopDialogMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private Dialog createDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // The charge paragraph is added only when this customization allows it and setUpDisclaimer
        // also finds mobile network support.
        boolean showAdviceOfCharge = Customization.showAdviceOfCharge(activity);

        StringBuilder disclaimer = setUpDisclaimer(showAdviceOfCharge);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.online_mode_dialog_title)
                .setMessage(disclaimer)
                .setPositiveButton(R.string.gui_accept_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity captured when the dialog was created is checked here, not
                        // mActivity.
                        if (activity != null && mFragmentTransactionAllowed) {
                            getUserSetting(activity).writeAsync("online_mode_prefs",
                                    true);
                            // The lookup transition is started before the Listener hears the
                            // acceptance. The AlertDialog button closes the dialog by itself.
                            onAccepted();
                            if (mListener != null) {
                                mListener.onOnLineModeResultNotify(true);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.gui_decline_txt,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mFragmentTransactionAllowed) {
                            if (mListener != null) {
                                mListener.onOnLineModeResultNotify(false);
                            }
                            dismiss();
                        }
                    }
                })
                .create();
        // Touching outside cannot close the dialog. The back key can still cancel it, and that
        // path calls neither button handler, so the Listener gets no result.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Setup disclaimer text to show in dialog.
     *
     * @param showAdviceOfCharge whether or not to show advice of charge.
     * @return disclaimer text
     */
    private StringBuilder setUpDisclaimer(boolean showAdviceOfCharge) {

        // Paragraphs are separated by blank lines and the text ends with one newline. For example,
        // from settings with charge advice off, the text is paragraph 1, a blank line, paragraph 4
        // and a newline.
        StringBuilder disclaimer = new StringBuilder(getResources().
                getString(R.string.online_mode_dialog_1_txt));

        // Uses mActivity, which onAttach set before the dialog could be created.
        if (showAdviceOfCharge && NetworkUtils.isMobileNetworkSupported(mActivity)) {
            disclaimer.append("\n\n");
            disclaimer.append(getResources().getString(R.string.online_mode_dialog_2_txt));
        }

        Bundle args = getArguments();
        // Paragraph 3 is left out only when the arguments explicitly set KEY_SHOW_IN_SETTINGS to
        // true. Fragments from newDialogForLookup lack the key, so they always include it.
        if (args == null || !args.getBoolean(KEY_SHOW_IN_SETTINGS, false)) {
            disclaimer.append("\n\n");
            disclaimer.append(getResources().getString(R.string.online_mode_dialog_3_mv_vd_txt));
        }

        disclaimer.append("\n\n");
        // Paragraph 4 is a format string filled with two other resource strings, the same pair
        // used by the terminated notice.
        disclaimer.append(getResources().getString(R.string.online_mode_dialog_4_txt,
                getResources().getString(R.string.online_mode_option_info),
                getResources().getString(R.string.gracenote_lookup_info_button)));
        disclaimer.append("\n");

        return disclaimer;
    }

    private void onAccepted() {
        Bundle args = getArguments();
        if (args != null) {
            int next = args.getInt(KEY_NEXT_FRAGMENT);
            if (next == NEXT_FRAGMENT_LOOKUP) {
                loadLookUpFragment(args);
            }
        }
    }

    private void loadLookUpFragment(Bundle args) {
        // Without a LookupStartInfo, or without a transition manager from the activity, acceptance
        // starts nothing.
        LookupStartInfo lookupStartInfo = args.getParcelable(KEY_LOOKUP);
        if (lookupStartInfo != null) {
            PlayerTransitionManager transitionManager =
                    PlayerTransitionManagerAccessible.Accessor.get(mActivity);
            if (transitionManager != null) {
                // The action string and the "lookup_start_info" extra key are the contract the
                // transition manager receives.
                Intent intent = new Intent("com.sonyericsson.video.action.LOOKUP");
                intent.putExtra("lookup_start_info", lookupStartInfo);
                transitionManager.start(mActivity, intent);
            }
        }
    }

    private void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Shows online mode dialog.
     *
     * @param fm {@link android.app.FragmentManager}.
     * @param listener {@link Listener}.
     * @param isShowInSettings {@code boolean}
     */
    public static void showDialog(FragmentManager fm, Listener listener, boolean isShowInSettings) {
        // No check is made for an existing instance, so each call adds another fragment under
        // FRAGMENT_TAG.
        OnlineModeFragment fragment = new OnlineModeFragment();
        final FragmentTransaction transaction = fm.beginTransaction();

        Bundle args = new Bundle();
        args.putBoolean(KEY_SHOW_IN_SETTINGS, isShowInSettings);
        fragment.setArguments(args);
        fragment.setListener(listener);
        transaction.add(fragment, FRAGMENT_TAG);
        // commitAllowingStateLoss avoids an exception when called after state has been saved. The
        // added fragment, and the listener held only in its field, may be lost if the activity is
        // then recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Create dialog for lookup to be shown if needed.
     *
     * @param info {@link LookupStartInfo}
     * @return dialog for lookup
     */
    public static DialogFragment newDialogForLookup(LookupStartInfo info) {
        // The returned fragment has no Listener and no KEY_SHOW_IN_SETTINGS, and the caller is
        // responsible for showing it.
        OnlineModeFragment fragment = new OnlineModeFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_LOOKUP, info);
        args.putInt(KEY_NEXT_FRAGMENT, NEXT_FRAGMENT_LOOKUP);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns {@link UserSetting}.
     * @param activity current activity.
     * @return {@link UserSetting}
     */
    private UserSetting getUserSetting(Activity activity) {
        return UserSetting.getInstance(activity);
    }

    /**
     * Listener for result.
     */
    public interface Listener {
        /**
         * Notice result.
         * @param isAccepted true if the user accepted, else false.
         */
        void onOnLineModeResultNotify(boolean isAccepted);
    }
}
