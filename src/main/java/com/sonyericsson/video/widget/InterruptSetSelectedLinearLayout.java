package com.sonyericsson.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Linear layout that does not dispatch setSelected to its children.
 */
public class InterruptSetSelectedLinearLayout extends LinearLayout {
    /**
     * Constructor
     * @param context See {@link LinearLayout#LinearLayout(Context)}
     */
    public InterruptSetSelectedLinearLayout(Context context) {
        super(context);
    }

    /**
     * Constructor
     * @param context See {@link LinearLayout#LinearLayout(Context, AttributeSet)}
     * @param attrs See {@link LinearLayout#LinearLayout(Context, AttributeSet)}
     */
    public InterruptSetSelectedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     * @param context See {@link LinearLayout#LinearLayout(Context, AttributeSet, int)}
     * @param attrs See {@link LinearLayout#LinearLayout(Context, AttributeSet, int)}
     * @param defStyle See {@link LinearLayout#LinearLayout(Context, AttributeSet, int)}
     */
    public InterruptSetSelectedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Left empty so this layout's selected state never reaches its children. Each child keeps its
     * own selected state.
     */
    @Override
    public void dispatchSetSelected(boolean selected) {
        /* Do nothing then no setSelected called. */
    }
}
