/*
 * Returns the Bitmap shown by the ImageView with the given id under parent. It gives null if the
 * view is missing or its drawable is not a BitmapDrawable. The bitmap is the one the drawable
 * holds, not a copy.
 */
package com.sonyericsson.video.browser;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Helper utility class for fetching bitmap from View.
 *
 */
final class BitmapFinder {

    /**
     * Constructor.
     */
    private BitmapFinder() {
    }

    static final Bitmap findBitmapFromId(View parent, int viewId) {
        Bitmap bitmap = null;
        // An id that belongs to a view other than an ImageView makes this cast throw.
        ImageView image = (ImageView)parent.findViewById(viewId);
        if (image != null) {
            Drawable res = image.getDrawable();
            if (res != null && (res instanceof BitmapDrawable)) {
                bitmap = ((BitmapDrawable)res).getBitmap();
            }
        }
        return bitmap;
    }
}
