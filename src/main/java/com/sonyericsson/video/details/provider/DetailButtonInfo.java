package com.sonyericsson.video.details.provider;

import android.content.Intent;

import com.sonyericsson.video.common.ImageResource;

/**
 * Value object for a button row, built only through Builder. It keeps the references it is given;
 * nothing is copied.
 */
public class DetailButtonInfo {
    private final ImageResource mIcon;
    private final String mButtonText;
    private final String mFooterText;
    private final Intent mActionIntent;
    private final int mBGColor;

    /**
     * Reads the builder once. Calling setBGColor on the same builder afterwards does not change
     * instances already built.
     */
    DetailButtonInfo(Builder builder) {
        mIcon = builder.mIcon;
        mButtonText = builder.mButtonText;
        mFooterText = builder.mFooterText;
        mActionIntent = builder.mActionIntent;
        mBGColor = builder.mBGColor;
    }

    /**
     * Returns the icon resource.
     *
     * @return the icon resource
     */
    public ImageResource getIcon() {
        return mIcon;
    }

    /**
     * Returns the button text.
     *
     * @return the button text
     */
    public String getButtonText() {
        return mButtonText;
    }

    /**
     * Returns the footer text.
     *
     * @return the footer text
     */
    public String getFooterText() {
        return mFooterText;
    }

    /**
     * Returns the action intent.
     *
     * @return the action intent
     */
    public Intent getActionIntent() {
        return mActionIntent;
    }


    /**
     * 0 unless setBGColor was called on the builder.
     */
    public int getBGColor() {
        return mBGColor;
    }

    /**
     * Builds a DetailButtonInfo.
     */
    public static class Builder {
        private final ImageResource mIcon;
        private final String mButtonText;
        private final String mFooterText;
        private final Intent mActionIntent;
        /**
         * The only optional field; it stays at the int default of 0 when not set.
         */
        private int mBGColor;

        /**
         * Creates a builder for DetailButtonInfo.
         *
         * @param icon the icon resource
         * @param buttonText the button label
         * @param footerText the footer label
         * @param actionIntent the action intent
         */
        public Builder(ImageResource icon, String buttonText, String footerText,
                Intent actionIntent) {
            mIcon = icon;
            mButtonText = buttonText;
            mFooterText = footerText;
            mActionIntent = actionIntent;
        }

        public Builder setBGColor(int color) {
            mBGColor = color;
            return this;
        }

        /**
         * Builds a DetailButtonInfo.
         * @return A DetailButtonInfo.
         */
        public DetailButtonInfo build() {
            return new DetailButtonInfo(this);
        }
    }
}
