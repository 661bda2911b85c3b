package com.sonyericsson.video.player;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Wrapper interface to wrap the FragmentManager.
 */
public interface IFragmentManagerWrapper {
    /**
     * A replacement for {@link Activity#getFragmentManager()}.
     *
     * @param activity The activity to retrieve the FragmentManager from.
     * @return The FragmentManager.
     */
    FragmentManager getFragmentManager(Activity activity);
}
