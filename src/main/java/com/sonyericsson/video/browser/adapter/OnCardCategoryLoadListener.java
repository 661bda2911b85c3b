package com.sonyericsson.video.browser.adapter;

/**
 * Listener of loading card category cursor.
 */
public interface OnCardCategoryLoadListener {

    /**
     * Notify that the cursor loading of card categories finished.
     */
    void onLoadFinished();
}
