package com.velnenor.cardview.item;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A source of a Drawable that is delivered through a listener.
 */
public interface DrawableSource {
    /**
     * Listener to get background's Drawables
     */
    public interface OnDrawableListener {
        /**
         * Drawable to display the background.
         *
         * @param d the drawable.
         */
        void onDrawableLoaded(Drawable d);
    }

    /**
     * Load drawable and return result.
     *
     * @param context  a context.
     * @param listener A listener to get drawable.
     * @return result of the load request.
     */
    boolean load(Context context, OnDrawableListener listener);

    /**
     * Releases all resources.
     */
    void release();
}
