package com.sonyericsson.video.details.provider;

/**
 * Represents a small information object in Detail View
 */
public class SmallInformation {

    /**
     * Fixed once built. Title and description may be null, since nothing checks them.
     */
    private final String mTitle;
    private final String mDescription;
    private final int mBackgroundColor;

    /**
     * Small information builder class
     */
    public static class Builder {
        private final String mTitle;
        private final String mDescription;
        /**
         * Stays 0 unless setBGColor is called.
         */
        private int mBGColor;

        /**
         * Creates a new small information builder instance
         *
         * @param title the title text for the object
         * @param description the description text for the object
         */
        public Builder(final String title, final String description) {
            mTitle = title;
            mDescription = description;
        }

        /**
         * Sets the background colour for this object
         * @param color the colour to use
         * @return this builder instance
         */
        public Builder setBGColor(final int color) {
            mBGColor = color;
            return this;
        }

        /**
         * Builds the small information object
         *
         * @return newly built small information object
         */
        public SmallInformation build() {
            // Copies the builder's current values. Later builder changes do not affect the built
            // object.
            return new SmallInformation(this);
        }
    }

    /**
     * Creates a new instance from the builder
     *
     * @param builder the builder instance
     */
    private SmallInformation(final Builder builder) {
        mTitle = builder.mTitle;
        mDescription = builder.mDescription;
        mBackgroundColor = builder.mBGColor;
    }

    /**
     * Returns the title text
     * @return the title text
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the description text
     * @return the description text
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Returns the background colour for this object
     * @return the background colour
     */
    public int getBGColor() {
        return mBackgroundColor;
    }
}
