package com.sonyericsson.video.common;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sonyericsson.video.bitmapmanager.BitmapLoadOption;
import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.bitmapmanager.ImageViewController;

/**
 * Contains utility functions related to displaying images.
 */
public class ImageResourceHelper {

    /**
     * Set ImageResource to specified ImageView. If uri() is not empty, bitmap will be loaded and set
     * to ImageView; If resourceId() is set, it will be used first.
     *
     * @param res The resources object containing the image.
     * @param imageView The image view to display image on.
     * @param coverView The cover view which should be set visible as imageView.
     * @param imageResource The ImageResource with to display.
     * @param limitWidth The max width to set.
     * @param limitHeight The max height to set.
     * @param useCache When true: load the bitmap with cache, else load without caching it
     * @param useCacheOut Passed to the bitmap manager when loading with cache.
    */
    public static void setImageToView(Resources res, ImageView imageView, View coverView, ImageResource imageResource,
            int limitWidth, int limitHeight, boolean useCache, boolean useCacheOut) {
        // All three are required; coverView may be null and is then skipped by setVisibility.
        if (res == null || imageView == null || imageResource == null) {
            throw new IllegalArgumentException("needed input is null!");
        }
        int resId = imageResource.getResourceId();
        String urlString = imageResource.getUri();
        // A positive resource id wins over the uri, even when both are set. Zero or a negative id
        // counts as unset.
        if (resId > 0) {
            imageView.setImageResource(resId);
            setVisibility(imageView, coverView, View.VISIBLE);
        } else if (!TextUtils.isEmpty(urlString)) {
            // The views are made visible as soon as the load is requested, whatever the load's
            // outcome.
            Uri uri = Uri.parse(urlString);
            // limitWidth and limitHeight go only into the load option; they do not resize the
            // view.
            BitmapLoadOption.Builder builder = new BitmapLoadOption.Builder(limitWidth, limitHeight);
            loadBitmap(uri, builder.build(), new ImageViewController(res, imageView), useCache, useCacheOut);
            setVisibility(imageView, coverView, View.VISIBLE);
        } else {
            // With neither source, both views are hidden with GONE, so they take no layout space.
            setVisibility(imageView, coverView, View.GONE);
        }
    }

    private static void loadBitmap(Uri uri, BitmapLoadOption option, ImageViewController callBack,
            boolean useCache, boolean useCacheOut) {
        if (!useCache) {
            // The mime type is always "image/jpeg", whatever the uri points to.
            BitmapManager.getInstance().loadBitmapWithoutCache(uri, "image/jpeg", option, callBack, null);
        } else {
            // useCacheOut only reaches the bitmap manager on this cached path; without cache it is
            // ignored.
            BitmapManager.getInstance().loadBitmap(uri, "image/jpeg", option, callBack, null, null, useCacheOut);
        }
    }

    /**
     * This function fix the height of image view, adjust its width according to the aspect ratio.
     *
     * @param imageView The ImageView to set.
     * @param viewTargetHeight The height to set.
     * @param imageResource The ImageResource
     */
    public static void setImageViewLayout(ImageView imageView, int viewTargetHeight,
            ImageResource imageResource) {
        if (imageView == null || imageResource == null) {
            throw new IllegalArgumentException("null input!");
        }
        // If either image dimension is unknown (zero or negative), the ratio stays 1 and the view
        // becomes square.
        float ratio = 1.0f;
        if (imageResource.getImageWidth() > 0 && imageResource.getImageHeight() > 0) {
            ratio = (float) imageResource.getImageWidth() / (float) imageResource.getImageHeight();
        }

        // The cast truncates. For a 1920x1080 image at target height 300, the ratio is 1.777...,
        // giving 533.33 and a width of 533.
        int viewTargetWidth = (int) (viewTargetHeight * ratio);

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Existing params are reused so that their parent-specific type and margins are kept.
        // Plain ViewGroup.LayoutParams are made only when the view has none.
        if (layoutParams != null) {
            layoutParams.width = viewTargetWidth;
            layoutParams.height = viewTargetHeight;
        } else {
            layoutParams = new ViewGroup.LayoutParams(viewTargetWidth, viewTargetHeight);
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(layoutParams);
        imageView.setAdjustViewBounds(true);
        // Clears any earlier drawable so an old image is not shown at the new size.
        imageView.setImageDrawable(null);
    }

    /**
     * Either view may be null and is then left untouched.
     */
    private static void setVisibility(View imageView, View coverView, int aVisibility) {
        if (imageView != null) {
            imageView.setVisibility(aVisibility);
        }
        if (coverView != null) {
            coverView.setVisibility(aVisibility);
        }
    }
}
