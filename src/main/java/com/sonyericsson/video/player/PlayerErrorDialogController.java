package com.sonyericsson.video.player;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.text.TextUtils;

/**
 * A class to observe the depiction of error dialog.
 */
class PlayerErrorDialogController {

    private DialogFragment mErrorDialogFragment;

    private String mErrorDialogFragmentTag;

    private DialogFragment mAlertDialogFragment;

    /**
     * Show the error dialog.
     *
     * @param fragmentManager the FragmentManager to operate.
     */
    void showErrorDialog(FragmentManager fragmentManager) {
        // Only a dialog deferred by showErrorDialogIfPossible is shown here. With an empty tag or
        // no FragmentManager it stays pending for a later call.
        if ((mErrorDialogFragment != null) && !TextUtils.isEmpty(mErrorDialogFragmentTag)
                && fragmentManager != null) {
            mErrorDialogFragment.show(fragmentManager, mErrorDialogFragmentTag);
            // Cleared once shown, so a repeated call does not show the same dialog again.
            mErrorDialogFragment = null;
            mErrorDialogFragmentTag = null;
        }
    }

    /**
     * Show the error dialog if possible.
     *
     * @param fragmentManager the FragmentManager to operate.
     * @param errorDialog the error dialog to operate.
     * @param tag the tag.
     * @param isSavedInstanceStateCalled true if onSaveInstanceState() was called. otherwise false.
     */
    void showErrorDialogIfPossible(FragmentManager fragmentManager, DialogFragment errorDialog,
            String tag, boolean isSavedInstanceStateCalled) {
        if ((errorDialog != null) && (tag != null)) {
            // Once onSaveInstanceState has been called, the dialog is stored instead of added, and
            // showErrorDialog must be called later to display it.
            if (!isSavedInstanceStateCalled && (fragmentManager != null)) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(errorDialog, tag);
                ft.commitAllowingStateLoss();
                // A direct show replaces any dialog still pending from an earlier deferred call.
                mErrorDialogFragment = null;
                mErrorDialogFragmentTag = null;
            } else {
                mErrorDialogFragment = errorDialog;
                mErrorDialogFragmentTag = tag;
            }
        }
    }

    /**
     * Show the alert dialog.
     *
     * @param fragmentManager the FragmentManager to operate.
     * @param alertDialog the alert dialog to operate.
     * @param tag the tag.
     */
    void showAlertDialog(FragmentManager fragmentManager, DialogFragment alertDialog, String tag) {
        // While an alert dialog is held, further requests are ignored until clearAlertDialog is
        // called.
        if (mAlertDialogFragment == null && fragmentManager != null) {
            mAlertDialogFragment = alertDialog;
            mAlertDialogFragment.show(fragmentManager, tag);
        }
    }

    /**
     * Clear alert dialog data.
     */
    void clearAlertDialog() {
        mAlertDialogFragment = null;
    }

}
