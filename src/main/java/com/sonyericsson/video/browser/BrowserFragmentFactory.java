package com.sonyericsson.video.browser;

import android.app.Fragment;

/**
 * Fragment factory for BrowserFragments.
 */
public class BrowserFragmentFactory {
    private static BrowserFragment mBrowserFragment;

    private BrowserFragmentFactory() {
    }

    /**
     * @return a BrowserFragment instance.
     */
    public static Fragment getBrowserFragment() {
        // Returns the injected fragment if set. Otherwise it creates a new fragment on every call
        // without storing it.
        return (mBrowserFragment == null) ? BrowserFragment.newInstance() : mBrowserFragment;
    }

    /**
     * Sets a BrowserFragment instance to be
     * returned from getBrowserFragment()
     *
     * @param fragment the fragment
     */
    public static void setBrowserFragment(BrowserFragment fragment) {
        mBrowserFragment = fragment;
    }
}
