package com.sonyericsson.video.details.provider;

import com.sonyericsson.video.common.ImageResource;

/**
 * A class containing all general information for an item.
 */
class ItemInformation {

    private final String mViewType;
    private final String mTitle;
    private final int mViewGroupId;
    /**
     * This is the only mutable field. It stays null until setBackgroundImage is called.
     */
    private ImageResource mBGImage;

    /**
     * Create an ItemInformation.
     * @param viewType a view type string (see DetailsContract for valid strings).
     * @param title the title to display above items of this view type.
     * @param viewGroupId the view group id which viewGroup corresponds to this view type.
     */
    ItemInformation(String viewType, String title, int viewGroupId) {
        // Only viewType is checked. Title may be null and viewGroupId takes any value.
        if (viewType == null) {
            throw new IllegalArgumentException(
                    "The parameter viewType is not allowed to be null");
        }
        mViewType = viewType;
        mTitle = title;
        mViewGroupId = viewGroupId;
    }

    /**
     * Set the background image.
     * @param image the background image.
     */
    void setBackgroundImage(ImageResource image) {
        mBGImage = image;
    }

    /**
     * Get the view type, this is always set.
     * @return the view type.
     */
    String getViewType() {
        return mViewType;
    }

    /**
     * Get the title, this can be null.
     * @return the title.
     */
    String getTitle() {
        return mTitle;
    }

    /**
     * Get the view group id.
     * @return the view group id.
     */
    int getViewGroupId() {
        return mViewGroupId;
    }

    /**
     * Get the background image, this can be null.
     * @return the background image.
     */
    ImageResource getBGImage() {
        return mBGImage;
    }
}
