package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.provider.BrowserColumns;
import com.sonyericsson.video.common.ResourceUtils;

/**
 * Class to display progress bar on card image view.
 */
public class ProgressBarCardImageView extends OverlayCardImageView {

    /**
     * Enum for the position of the progress bar.
     */
    public enum ProgressBarPosition {

        /**
         * Position over the overlay icon.
         */
        OVERLAY,

        /**
         * Position to the bottom of the view.
         */
        BOTTOM
    }

    private final ProgressBar mProgressBar;

    private final ProgressBarPosition mPosition;

    private final int mProgressBarHeight;

    /**
     * Constructor Class for ProgressBarCardImageView.
     *
     * @param context context to pass to super class, usually Activity instance as per normal
     *            View implementation
     * @param position the display position of progress bar.
     */
    public ProgressBarCardImageView(final Context context, final ProgressBarPosition position) {
        // Always uses the list-mode padding and icon ratio.
        super(context, true);

        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }

        mPosition = position;
        // The horizontal style gives a determinate bar. The default ProgressBar style is an
        // indeterminate spinner.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBarHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.card_item_progress_bar_height);
        initProgressBar(context);
    }

    /**
     * Set the progress.
     *
     * @param progress progress value in the range of 0 to 10000
     */
    public void setProgress(final int progress) {
        // Must match setMax(10000). ProgressBar clamps out-of-range values. For example, 2500
        // fills a quarter of the bar.
        mProgressBar.setProgress(progress);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {

        // The bar is laid out before super.onLayout because it sets the child and overlay-icon
        // bottom margins that the base layout then uses.
        layoutProgressBar(getWidth(), getHeight());

        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void layoutIconView(final int height) {

        // With BOTTOM, this class never positions the overlay icon.
        if (mPosition != ProgressBarPosition.BOTTOM) {

            super.layoutIconView(height);
        }
    }

    private void initProgressBar(final Context context) {
        Drawable progressDrawable = ResourceUtils.getDrawable(context,
                R.drawable.card_image_progress_bar);
        mProgressBar.setProgressDrawable(progressDrawable);

        // Progress range is 0 to 10000
        mProgressBar.setMax(BrowserColumns.Item.MAX_PROGRESS);

        addView(mProgressBar);
    }

    private void layoutProgressBar(final int parentViewWidth, final int parentViewHeight) {
        // The bar spans the full width along the bottom edge at the dimension-resource height.
        mProgressBar.layout(0,
                parentViewHeight - mProgressBarHeight,
                parentViewWidth,
                parentViewHeight);

        // BOTTOM reserves the bar's height below the other children. OVERLAY lets them extend
        // under the bar.
        if (mPosition == ProgressBarPosition.BOTTOM) {
            setChildBottomMargin(mProgressBarHeight);
        } else {
            setChildBottomMargin(0);
        }

        // In both positions the overlay icon is lifted above the bar.
        setOverlayIconBottomMargin(mProgressBarHeight);
    }
}
