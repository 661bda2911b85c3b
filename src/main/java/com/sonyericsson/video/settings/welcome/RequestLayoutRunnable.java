package com.sonyericsson.video.settings.welcome;

import android.view.View;

/**
 * A runnable implementation that requests layout.
 *
 */
class RequestLayoutRunnable implements Runnable {

    /**
     * A Handler holding this posted runnable keeps the view reachable until it runs.
     */
    private final View mView;

    /**
     * Creates a new instance.
     *
     * @param v the view that requests layout. Cannot be null;
     */
    RequestLayoutRunnable(final View v) {
        if (v == null) {
            throw new IllegalArgumentException("null parameter is not allowed!");
        }
        mView = v;
    }

    @Override
    public void run() {
        mView.requestLayout();
    }

}
