package com.sonyericsson.video.picker;

import android.widget.ImageView;

/**
 * Holds the id and the ImageView to use to display the thumbnail
 */
public final class ThumbnailMessage {

    /**
     * The quit message carries a null view; the worker checks the id first.
     */
    final ImageView iv;

    final long id; // element ID

    /**
     * @param id The thumbnail id
     * @param iv The ImageView that will hold the thumbnail
     */
    public ThumbnailMessage(long id, final ImageView iv) {
        this.iv = iv;
        this.id = id;
    }

}
