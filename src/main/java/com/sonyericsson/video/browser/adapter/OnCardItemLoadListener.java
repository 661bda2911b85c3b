package com.sonyericsson.video.browser.adapter;

/**
 * Listener of loading card item cursor.
 */
public interface OnCardItemLoadListener {

    /**
     * Notify that the cursor loading of card items finished.
     */
    void onLoadFinished();
}
