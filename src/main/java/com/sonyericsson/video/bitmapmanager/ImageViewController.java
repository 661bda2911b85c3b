package com.sonyericsson.video.bitmapmanager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Class that controls image view.
 *
 */
public class ImageViewController extends BitmapManager.Callback {

    /**
     * Shared by all instances; each controller takes the next value as its view tag.
     */
    private static long sTagIdSeed = 1L;
    private static final int BG_COLOR_NONE = -1; // no background color has been specified.

    /**
     * Weak so a pending load does not keep the view alive; once the view is collected, a result
     * does nothing.
     */
    private final WeakReference<ImageView> mImageViewRef;
    private final Resources mResources;
    private final int mBgColor;
    private final Drawable mDefaultImage;
    private final long mTagNum;
    private final boolean mSetImageAsBackground;

    /**
     * A constructor for ImageViewController.
     *
     * @param resources resources.
     * @param imageView image view which should be controlled.
     * @param setImageAsBackground whether set loaded bitmap as background or not.
     * @param bgColor background color to be set while loading images.
     * @param defaultImage default image
     */
    public ImageViewController(final Resources resources, final ImageView imageView,
            final boolean setImageAsBackground, final int bgColor, final Drawable defaultImage) {
        if (resources == null || imageView == null) {
            throw new IllegalArgumentException("invalid parameters");
        }

        mResources = resources;

        // tag by id
        mTagNum = sTagIdSeed++;
        // Overwrites any earlier tag, so the view remembers only the latest controller bound to
        // it. Results from controllers it has since been rebound from are ignored.
        imageView.setTag(mTagNum);

        // set weakreference
        mImageViewRef = new WeakReference<ImageView>(imageView);
        mBgColor = bgColor;
        mSetImageAsBackground = setImageAsBackground;
        mDefaultImage = defaultImage;
    }

    /**
     * A constructor for ImageViewController.
     *
     * @param resources resources.
     * @param imageView image view which should be controlled.
     */
    public ImageViewController(final Resources resources, final ImageView imageView) {
        // No background color, no default image; the bitmap is set as the image.
        this(resources, imageView, false, BG_COLOR_NONE, null);
    }

    /**
     * A constructor for ImageViewController.
     *
     * @param resources resources.
     * @param imageView image view which should be controlled.
     * @param bgColor background color to be set while loading images.
     */
    public ImageViewController(final Resources resources, final ImageView imageView, final int bgColor) {
        this(resources, imageView, false, bgColor, null);
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap) {
        final ImageView imageView = mImageViewRef.get();
        if (imageView != null) {

            // Null or recycled results only set the default image as background, and only when one
            // was given.
            if (bitmap == null || bitmap.isRecycled()) {

                if (mDefaultImage != null && Long.valueOf(mTagNum).equals(imageView.getTag())) {
                    imageView.setBackground(mDefaultImage);
                }

                return;
            }

            // The tag must be a Long; any other tag type set on the view makes this cast throw.
            Long tagNum = (Long) imageView.getTag();
            if (tagNum != null && tagNum == mTagNum) {
                if (!mSetImageAsBackground) {
                    imageView.setImageBitmap(bitmap);
                    // mBgColor is passed as a resource id; the -1 default skips it.
                    if (mBgColor > BG_COLOR_NONE) {
                        imageView.setBackgroundResource(mBgColor);
                    }
                } else {
                    imageView.setBackground(new BitmapDrawable(mResources, bitmap));
                }
            }
        }
    }

}
