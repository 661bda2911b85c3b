package com.sonyericsson.video.details;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;

/**
 * For requesting fragment transactions from the hosting activity.
 */
public interface FragmentTransactionCallback {

    /**
     * Replaces a fragment within the activity.
     * @param activity The {@link Activity}
     * @param fragment The fragment.
     * @param tag A tag for the replacement.
     * @param addToBackStack if the replacement shall be added to the back stack of fragments.
     * @param isRtl flag passed on to the replacement.
     */
    void replaceFragment(Activity activity, Fragment fragment, String tag, boolean addToBackStack,
            boolean isRtl);

    /**
     * Shows a dialog within the specified activity.
     * @param activity Activity where the dialog is tried to show.
     * @param dialog The dialog that shall be shown.
     * @param tag A tag for the shown dialog.
     */
    void showDialog(Activity activity, DialogFragment dialog, String tag);

    /**
     * Removes all fragments except the bottom fragment from the manager's fragment back stack and
     * removes the provided fragment from manager's used fragments.
     * @param activity The activity used to fetch the fragment manager.
     * @param fragmentTag The tag of the fragment to be removed from the manager.
     */
    void popAndRemoveFragment(Activity activity, String fragmentTag);

    /**
     * Finds a fragment within the specified activity with the tag.
     * @param activity Activity where is tried to find fragment.
     * @param tag Tag of the fragment.
     * @return The found fragment, or null.
     */
    Fragment findFragmentByTag(Activity activity, String tag);

    /**
     * Start playback with specified intent action.
     * @param activity The activity where method is called.
     * @param intent Intent with video player start settings.
     * @param showDetail {@code true} shows detail, {@code false} only shows playback.
     */
    void startPlayback(Activity activity, Intent intent, boolean showDetail);

}
