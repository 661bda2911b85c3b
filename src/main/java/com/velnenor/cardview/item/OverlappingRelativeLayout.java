/*
 * A RelativeLayout that reports no overlapping rendering, so alpha can be applied to its children
 * directly instead of through an offscreen layer.
 */
package com.velnenor.cardview.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports no overlapping rendering.
 */
public class OverlappingRelativeLayout extends RelativeLayout {
    public OverlappingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
