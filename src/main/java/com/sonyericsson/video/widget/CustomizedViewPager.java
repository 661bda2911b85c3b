/*
 * ViewPager that, in STACK mode, reshapes pages during a swipe using views fetched from a
 * CustomizedPagerAdapter. Each scroll callback takes the page at the current position and the one
 * after it. It keeps the left page on top and scales and shifts the right one so that it stays
 * pinned behind while growing to full size. The effect runs only when the adapter was given
 * through setCustomizedAdapter.
 */
package com.sonyericsson.video.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.video.common.Logger;

/**
 * Customized ViewPager with effect.
 */
public class CustomizedViewPager extends ViewPager {
    /**
     * The right page's scale runs linearly from 0.5 at offset 0 to 1.0 at offset 1, e.g. 0.5 * 0.5
     * + 0.5 = 0.75 at offset 0.5.
     */
    private static final float STACK_SCALE_MAX = 0.5f;

    private CustomizedPagerAdapter mCustomizedAdapter;
    private PagerType mType = PagerType.STACK;

    /**
     * Customized ViewPager constructor.
     *
     * @param context Context of application
     */
    public CustomizedViewPager(Context context) {
        super(context);
    }

    /**
     * Customized ViewPager constructor.
     *
     * @param context Context of application
     * @param attrs Attributes of ViewPager
     */
    public CustomizedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set view pager effect type.
     *
     * @param type {@link PagerType}
     */
    public void setType(PagerType type) {
        mType = type;
    }

    /**
     * Set view pager adapter for customized ViewPager.
     *
     * @param adapter ViewPager adapter
     */
    public void setCustomizedAdapter(CustomizedPagerAdapter adapter) {
        // Only this setter fills mCustomizedAdapter; an adapter passed straight to setAdapter
        // leaves it null, and onPageScrolled then skips the effect.
        mCustomizedAdapter = adapter;
        setAdapter(mCustomizedAdapter);
    }

    private void setLayer(View v, boolean hw) {
        final int layer = hw ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
        if (layer != v.getLayerType()) {
            v.setLayerType(layer, null);
        }
    }

    private void effectStack(View left, View right, float positionOffset, int positionOffsetPixels) {
        if (right != null) {
            left.bringToFront();
            if (left.getLayerType() == View.LAYER_TYPE_HARDWARE) {
                setLayer(left, false);
            }
            // The right page has a hardware layer only while it is mid-scroll; at an offset of
            // exactly 0 the layer is dropped.
            setLayer(right, positionOffset != 0);
            float scale = positionOffset * STACK_SCALE_MAX + (1 - STACK_SCALE_MAX);
            // Pages sit width + margin apart and scroll by positionOffsetPixels, so this
            // translation cancels the right page's motion and holds it at the left edge: width
            // 1080, margin 0 and 540 px give -540, taking it from 540 back to 0.
            float transX = -getWidth() - getPageMargin() + positionOffsetPixels;
            right.setScaleX(scale);
            right.setScaleY(scale);
            right.setTranslationX(transX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        try {
            // Any IllegalArgumentException from the base handling is logged and the event is
            // reported as unhandled instead of propagating.
            ret = super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Logger.e("can't handle touch event.");
        }
        return ret;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        if (mCustomizedAdapter != null) {
            View left = mCustomizedAdapter.getView(position);
            View right = mCustomizedAdapter.getView(position + 1);
            switch (mType) {
                case STACK:
                    // If getView returns null for either index, both pages are left as they are
                    // for this callback.
                    if (left != null && right != null) {
                        effectStack(left, right, positionOffset, positionOffsetPixels);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * Indicate the effect type.
     */
    public enum PagerType {
        /** Normal view pager type. */
        NORMAL,
        /** Stack view pager type. */
        STACK;
    }
}
