package com.sonyericsson.video.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * ColorDrawable that draws nothing; its color can be switched between
 * transparent and solid.
 */
public class TransparentSolidDrawable extends ColorDrawable {

    public TransparentSolidDrawable() {
        super();
        // Starts transparent.
        setTransparent();
    }

    /**
     * Nothing is painted; switching the color only changes the opacity ColorDrawable reports.
     */
    @Override
    public void draw(final Canvas canvas) {
        // nothing to do
    }

    /**
     * Set drawable to transparent.
     *
     * @see #setSolid()
     */
    public void setTransparent() {
        setColor(Color.TRANSPARENT);
    }

    /**
     * Set drawable to solid.
     *
     * @see #setTransparent()
     */
    public void setSolid() {
        setColor(Color.WHITE);
    }
}
