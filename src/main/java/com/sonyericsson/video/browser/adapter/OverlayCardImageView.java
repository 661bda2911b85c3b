package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.widget.RecycleCheckImageView;
import com.velnenor.cardview.item.CardImageView;

/**
 * Class to display overlay icon on card image view.
 */
public class OverlayCardImageView extends CardImageView {

    /**
     * Raw pixel offsets from the left and bottom edges, passed to layout() without density
     * scaling.
     */
    private static final int PADDING = 5;

    private static final int PADDING_LIST = 8;

    /**
     * Icon height as a fraction of the view height. For example, a 300 px grid card gives
     * (int)(300 * 0.111) = 33 px.
     */
    private static final float ICON_VIEW_HEIGHT_RATIO_FROM_PARENT = 0.111f;

    private static final float ICON_VIEW_HEIGHT_RATIO_FROM_PARENT_LIST = 0.142f;

    private final int mPadding;

    private final float mIconViewHeightRatioFromParent;

    private final ImageView mIconView;

    private float mIconViewWidthRatio;

    private int mOverlayIconBottomMargin;

    private int mSetResId;

    /**
     * Constructor Class for OverlayCardImageView.
     *
     * @param context Context to pass to super class, usually Activity instance as per normal
     *            View implementation
     * @param isListMode boolean to set view mode true, it is list mode. false, it is grid view.
     */
    public OverlayCardImageView(final Context context, final boolean isListMode) {
        // super must come first in Java, so the null check follows it.
        super(context);
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }

        if (isListMode) {
            mPadding = PADDING_LIST;
            mIconViewHeightRatioFromParent = ICON_VIEW_HEIGHT_RATIO_FROM_PARENT_LIST;

        } else {
            mPadding = PADDING;
            mIconViewHeightRatioFromParent = ICON_VIEW_HEIGHT_RATIO_FROM_PARENT;

        }

        mIconView = new RecycleCheckImageView(context);

        addView(mIconView);
    }

    /**
     * Resource IDs of zero or below mean "no icon".
     */
    private static final int NO_RESOURCE_ID = 0;

    /**
     * Set the overlay icon, or hide it if the resource is missing.
     *
     * @param res the overlay icon resource
     */
    public void setOverlayResource(final ImageResource res) {
        if (res == null || res.getResourceId() <= NO_RESOURCE_ID) {

            // A width ratio of 0 makes layoutIconView give the hidden icon zero width.
            mIconView.setVisibility(View.GONE);
            mIconViewWidthRatio = 0.0f;
            mSetResId = NO_RESOURCE_ID;

        } else {

            Drawable iconDrawable = ResourceUtils.getDrawable(getContext(),
                        res.getResourceId());

            // Keeps the drawable's aspect ratio. For example, a 48x24 drawable gives 2.0.
            mIconViewWidthRatio = (float)iconDrawable.getIntrinsicWidth() / (float)iconDrawable.getIntrinsicHeight();
            // check height in case called before onLayout
            if (mSetResId != res.getResourceId() && getHeight() > 0) {
                // Only a changed resource forces an immediate relayout. The same ID keeps its
                // current bounds.
                layoutIconView(getHeight());
            }
            mSetResId = res.getResourceId();

            mIconView.setVisibility(View.VISIBLE);
            mIconView.setImageDrawable(iconDrawable);
        }
    }

    /**
     * @param bottomMargin additional bottom margin of the overlay icon
     */
    protected void setOverlayIconBottomMargin(final int bottomMargin) {
        mOverlayIconBottomMargin = bottomMargin;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        /*
         * Keep aspect ratio of the overlay icon, and derive the icon size from the parent
         * view height.
         */
        super.onLayout(changed, l, t, r, b);

        // Uses the height the base class has just laid out.
        layoutIconView(getHeight());
    }

    /**
     * @param height The height of the parent view area.
     */
    protected void layoutIconView(final int height) {
        // Example in list mode: height 300 gives an icon height of (int)(300 * 0.142) = 42. A
        // ratio of 2.0 gives a width of 84. With padding 8 and no extra margin, the icon spans
        // 8..92 horizontally and 250..292 vertically.
        int iconViewHeight = (int)(height * mIconViewHeightRatioFromParent);
        int iconViewWidth = (int)(iconViewHeight * mIconViewWidthRatio);
        int bottomMargin = mPadding + mOverlayIconBottomMargin;
        mIconView.layout(mPadding, height - iconViewHeight - bottomMargin,
                mPadding + iconViewWidth, height - bottomMargin);
    }
}
