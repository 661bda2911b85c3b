/*
 * Shows four image views as a 2x2 grid over a fixed background drawable, each cell half the
 * panel's width and height. In right-to-left languages the two columns swap, so index 0 sits
 * top-right instead of top-left. Invalidator and dispose calls are passed on to all four images.
 */
package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.BidiUtils;
import com.velnenor.cardview.ViewRootInvalidator;
import com.velnenor.cardview.item.CardImageView;
import com.velnenor.cardview.item.ICardAnimatable;

/**
 * A CustomView designed for Panel of DynamicView.
 *
 * ImagePanelView displays 4 ImageViews.
 */
class CustomImagePanelView extends ViewGroup implements ICardAnimatable {

    public static final int NUM_OF_IMAGE_VIEW = 4;

    /**
     * CardImageView of this view.
     */
    private final CardImageView[] mImageViews = new CardImageView[NUM_OF_IMAGE_VIEW];

    /**
     * Fixed at construction from the context's language.
     */
    private final boolean mIsMirror;

    CustomImagePanelView(Context context) {
        super(context);
        for (int i = 0; i < mImageViews.length; i++) {
            CardImageView iv = new CardImageView(context);
            // CENTER_CROP fills each cell, cropping images whose aspect ratio differs from it.
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(iv);
            mImageViews[i] = iv;
        }
        mIsMirror = BidiUtils.isRtlLanguage(context);
        setBackgroundResource(R.drawable.mv_mycollection_folderview_bg_icn);
    }

    CustomImagePanelView(Context context, AttributeSet attr) {
        this(context);
    }

    CustomImagePanelView(Context context, AttributeSet attr, int defStyle) {
        this(context);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Gets ImageView designated by index.
     *
     * @param index index of ImageViews.
     * @return ImageView that its index matches with input index.
     */
    CardImageView getImageViewByIndex(int index) {
        // Valid indexes are 0 to 3; index 0 is top-left, or top-right when mirrored.
        return mImageViews[index];
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Mirroring swaps the columns within each row but keeps the rows, so indexes 0 and 1 stay
        // on top.
        if (mIsMirror) {
            placeChild(mImageViews[1], 0, 0);
            placeChild(mImageViews[0], getWidth() / 2, 0);
            placeChild(mImageViews[3], 0, getHeight() / 2);
            placeChild(mImageViews[2], getWidth() / 2, getHeight() / 2);
        } else {
            placeChild(mImageViews[0], 0, 0);
            placeChild(mImageViews[1], getWidth() / 2, 0);
            placeChild(mImageViews[2], 0, getHeight() / 2);
            placeChild(mImageViews[3], getWidth() / 2, getHeight() / 2);
        }
    }

    /**
     * Integer halving: for width 301 each cell is 150 wide and the right column spans 150 to 300.
     */
    private void placeChild(View child, int x, int y) {
        child.layout(x, y, x + getWidth() / 2, y + getHeight() / 2);
    }

    /**
     * Passes the same invalidator to each of the four images.
     */
    @Override
    public void setInvalidator(ViewRootInvalidator invalidator) {
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i].setInvalidator(invalidator);
        }
    }

    /**
     * Disposes all four images in turn.
     */
    @Override
    public void dispose() {
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i].dispose();
        }
    }

}
