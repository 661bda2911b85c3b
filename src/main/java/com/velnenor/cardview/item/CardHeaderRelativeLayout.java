/*
 * A RelativeLayout that can sit in a card as a child without card-specific handling: it ignores
 * frames, the invalidator and both update calls, and does nothing on detach. Its only work happens
 * on attach, where it forces left-to-right layout and, if a layout request is pending, re-measures
 * and re-lays itself out within its current bounds.
 */
package com.velnenor.cardview.item;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.LayoutDirection;
import android.widget.RelativeLayout;

import com.velnenor.cardview.CardView;
import com.velnenor.cardview.ViewRootInvalidator;

/**
 * CardHeaderRelativeLayout is a RelativeLayout that can be used as a CardChild to render its
 * content without any additional logic.
 */
public class CardHeaderRelativeLayout extends RelativeLayout implements CardView.CardChild {

    public CardHeaderRelativeLayout(Context context) {
        super(context);
    }

    public CardHeaderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardHeaderRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setFrames(Rect[] frames, int framesUsed) {
        // not needed
    }

    @Override
    public void setInvalidator(ViewRootInvalidator invalidator) {
        // not needed
    }

    @Override
    public void onAttached() {
        // Force left-to-right layout and run a pending layout pass with the current width.
        setLayoutDirection(LayoutDirection.LTR);
        int size = getMeasuredWidth();
        // A width of zero means the view has not been measured yet, so the pass is left to the
        // normal layout cycle rather than measuring against an AT_MOST 0 width.
        if (isLayoutRequested() && size > 0) {
            // AT_MOST lets content end up narrower than the previous width but never wider, while
            // an UNSPECIFIED height lets the content choose its own height.
            int widthSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(widthSpec, heightSpec);
            // The existing edges are reused, so the view keeps its position and size and only its
            // children are re-placed.
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    }

    @Override
    public void onDetached() {
    }

    @Override
    public boolean clipToOverlap() {
        return false;
    }

    @Override
    public boolean update(int metaFlags, boolean skipAnimations) {
        return false;
    }

    @Override
    public boolean update(int startRow, int rowCount, float pos) {
        return false;
    }

}
