/*
 * Toolbar whose touch handling follows the look of a separate view registered through
 * setColorView. While that view reads as fully transparent, the toolbar still runs its normal
 * touch handling but reports each event as unconsumed, so the event can go on to views beneath it.
 */
package com.sonyericsson.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomizedToolbar extends Toolbar {
    /**
     * Null, the default, makes isTransparent return false, so the toolbar consumes touches like a
     * plain Toolbar.
     */
    View mColorView;

    public CustomizedToolbar(Context context) {
        super(context);
    }

    public CustomizedToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizedToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColorView(View view) {
        mColorView = view;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled;
        if (isTransparent()) {
            // Let touches pass through a transparent toolbar
            super.onTouchEvent(ev);
            handled = false;
        } else {
            handled = super.onTouchEvent(ev);
        }
        return handled;
    }

    /**
     * Checks run in order: no view means opaque, a missing background or an alpha of exactly 0
     * means transparent, and otherwise only a ColorDrawable whose color equals Color.TRANSPARENT
     * counts, so any other drawable type is treated as opaque.
     */
    private boolean isTransparent(){
        if (mColorView == null) {
            return false;
        }
        if (mColorView.getBackground() == null
                || mColorView.getAlpha() == 0) {
            return true;
        }
        Drawable bgDrawable = mColorView.getBackground();
        if (bgDrawable instanceof ColorDrawable
                && (((ColorDrawable) bgDrawable).getColor() == Color.TRANSPARENT)) {
            return true;
        }
        return false;
    }
}
