/*
 * Each dialog subclass, when dismissed while attached to an Activity, broadcasts the DISMISSED
 * action before normal DialogFragment dismissal; a detached dialog dismisses without broadcasting.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Base class for player dialogs that broadcast when they are dismissed.
 */
public abstract class PlayerFragmentDialog extends DialogFragment {
    /**
     * Built from this class's package name plus ".DISMISSED".
     */
    protected static final String CALLBACK_ACTION_DISMISSED = PlayerFragmentDialog.class
            .getPackage().getName() + ".DISMISSED";

    @Override
    public void onDismiss(DialogInterface dialog) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.setAction(CALLBACK_ACTION_DISMISSED);
            activity.sendBroadcast(intent);
        }
        super.onDismiss(dialog);
    }
}
