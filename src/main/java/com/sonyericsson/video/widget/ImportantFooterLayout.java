/*
 * Stacks two children vertically, with the first as content and the second as a footer placed
 * right under it. When the configuration enables it, a blurred background is drawn behind them.
 * The footer is measured first and the content gets whatever height remains, so the content cannot
 * squeeze the footer. The blur background is created on the first updateBackground call at the
 * view's measured size, redrawn on each later call, and released through clearBackground and
 * destroy.
 */
package com.sonyericsson.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.video.common.Config;

public class ImportantFooterLayout extends ViewGroup {
    private View mContent;
    private View mFooter;
    private final BlurBgController mBlurBgController;

    public ImportantFooterLayout(Context context) {
        this(context, null);
    }

    public ImportantFooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        boolean blurEnable = Config.isEnableBlurBgOnDrawer();
        if (blurEnable) {
            mBlurBgController = new BlurBgController(context);
            // Drawing is turned on only when blur is enabled, since a ViewGroup otherwise skips
            // onDraw.
            setWillNotDraw(false);
        } else {
            mBlurBgController = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        // The children are captured only here, so the layout XML must declare the content first
        // and the footer second.
        mContent = getChildAt(0);
        mFooter = getChildAt(1);
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        // The parent must fix both dimensions. Wrap-content or unspecified sizes throw.
        if (widthMode != View.MeasureSpec.EXACTLY || heightMode != View.MeasureSpec.EXACTLY) {
            throw new IllegalArgumentException("No support for dynamic view size");
        }

        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);

        final int innerHeight = height - getPaddingBottom();

        int footerHeight = 0;
        // A gone footer takes no height, leaving the full inner height to the content.
        if (mFooter.getVisibility() != View.GONE) {
            mFooter.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(innerHeight,
                    View.MeasureSpec.AT_MOST));
            footerHeight = mFooter.getMeasuredHeight();
        }

        // Example: a height of 1000 with bottom padding of 50 leaves 950. A 200-pixel footer then
        // leaves the content at most 750.
        final int contentHeight = innerHeight - footerHeight;

        mContent.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(contentHeight,
                View.MeasureSpec.AT_MOST));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int bottom = mContent.getMeasuredHeight();
        mContent.layout(0, 0, r - l, bottom);
        // The footer sits directly below the content's measured height rather than being pinned to
        // the bottom, and spans the full width from the left edge.
        mFooter.layout(0, bottom, r - l, bottom + mFooter.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBlurBgController != null) {
            mBlurBgController.draw(canvas);
        }
        super.onDraw(canvas);
    }

    public void updateBackground(View view, float slideOffset) {
        if (mBlurBgController != null) {
            if (!mBlurBgController.hasBackground()) {
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                int marginStart = getMarginStart();
                mBlurBgController.create(view, width, height, marginStart);
                // If create produced no background, there is nothing to update or redraw.
                if (!mBlurBgController.hasBackground()) {
                    return;
                }
            }
            mBlurBgController.updateBackground(view, slideOffset);
            invalidate();
        }
    }

    public void clearBackground() {
        if (mBlurBgController != null) {
            mBlurBgController.clearBackground();
        }
    }

    public void destroy() {
        if (mBlurBgController != null) {
            mBlurBgController.destroy();
        }
    }

    private int getMarginStart() {
        int marginStart = 0;
        LayoutParams p = getLayoutParams();
        if (p instanceof MarginLayoutParams) {
            MarginLayoutParams lp = (MarginLayoutParams) p;
            marginStart = lp.getMarginStart();
        }
        return marginStart;
    }
}
