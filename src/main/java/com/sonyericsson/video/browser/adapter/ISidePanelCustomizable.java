package com.sonyericsson.video.browser.adapter;

import android.widget.ImageButton;

import com.sonyericsson.video.common.ImageResource;

/**
 * Interface to define color and layout setting methods.
 */
/* package */interface ISidePanelCustomizable {

    void setContentTypeIcon(ImageResource icon);

    void setButtonIcon(ImageResource icon);

    ImageButton getButtonIcon();

    ImageButton getPopupButtonIcon();

    void setTitle(CharSequence text);

    void setTitle2(CharSequence text);

    /**
     * setSubIcon and setSubText both select the sub item by the same number parameter.
     */
    void setSubIcon(int number, ImageResource icon);

    void setSubText(int number, CharSequence text);

    /**
     * Set the panel background color.
     * @param argb the color to be set.
     */
    void setPanelBackgroundColor(int argb);

    /**
     * Start background color change animation.
     * @param animToArgb the target color of the animation.
     */
    void startBackgroundColorAnimation(int animToArgb);
    /**
     * Counterpart to setPanelBackgroundColor and startBackgroundColorAnimation.
     */
    void clearPanelBackgroundColor();
}
