package com.sonyericsson.video.csx.metafront;

/**
 * Epg country information.
 */
public class MetaFrontEpgCountryInfo {

    private final String mCountryCode;

    private final boolean mRequestZipcode;

    private final String mZipcodeType;

    private final boolean mRequestProvider;

    private final boolean mWidgetAvailable;

    private final boolean mImageAvailable;

    /**
     * Copies the builder's current values, so later setter calls or clear() on the builder do not
     * alter a built instance.
     */
    private MetaFrontEpgCountryInfo(Builder builder) {
        mCountryCode = builder.mCountryCode;
        mRequestZipcode = builder.mRequestZipcode;
        mZipcodeType = builder.mZipcodeType;
        mRequestProvider = builder.mRequestProvider;
        mWidgetAvailable = builder.mWidgetAvailable;
        mImageAvailable = builder.mImageAvailable;
    }

    /**
     * @return the countryCode
     */
    public String getCountryCode() {
        return mCountryCode;
    }

    /**
     * @return the requestZipcode
     */
    public boolean getRequestZipcode() {
        return mRequestZipcode;
    }

    /**
     * @return the zipcodeType
     */
    public String getZipcodeType() {
        return mZipcodeType;
    }

    /**
     * @return the requestProvider
     */
    public boolean getRequestProvider() {
        return mRequestProvider;
    }

    /**
     * @return the widgetAvailable
     */
    public boolean getWidgetAvailable() {
        return mWidgetAvailable;
    }

    /**
     * @return the imageAvailable
     */
    public boolean getImageAvailable() {
        return mImageAvailable;
    }

    /** Builder class. */
    static class Builder {
        /**
         * Mutable holder. One instance can produce several objects, with clear() between builds.
         * Fields start as null and false, and build() passes unset values through unchanged.
         */
        private String mCountryCode;
        private boolean mRequestZipcode;
        private String mZipcodeType;
        private boolean mRequestProvider;
        private boolean mWidgetAvailable;
        private boolean mImageAvailable;

        /**
         * @param countryCode the countryCode to set
         */
        public void setCountryCode(String countryCode) {
            mCountryCode = countryCode;
        }

        /**
         * @param requestZipcode the requestZipcode to set
         */
        public void setRequestZipcode(boolean requestZipcode) {
            mRequestZipcode = requestZipcode;
        }

        /**
         * @param zipcodeType the zipcodeType to set
         */
        public void setZipcodeType(String zipcodeType) {
            mZipcodeType = zipcodeType;
        }

        /**
         * @param requestProvider the requestProvider to set
         */
        public void setRequestProvider(boolean requestProvider) {
            mRequestProvider = requestProvider;
        }

        /**
         * @param widgetAvailable the widgetAvailable to set
         */
        public void setWidgetAvailable(boolean widgetAvailable) {
            mWidgetAvailable = widgetAvailable;
        }

        /**
         * @param imageAvailable the imageAvailable to set
         */
        public void setImageAvailable(boolean imageAvailable) {
            mImageAvailable = imageAvailable;
        }

        /**
         * @return {@link MetaFrontEpgCountryInfo}
         */
        public MetaFrontEpgCountryInfo build() {
            return new MetaFrontEpgCountryInfo(this);
        }

        /**
         * Reset Builder.
         */
        public void clear() {
            // Restores the same defaults a new Builder has.
            mCountryCode = null;
            mRequestZipcode = false;
            mZipcodeType = null;
            mRequestProvider = false;
            mWidgetAvailable = false;
            mImageAvailable = false;
        }
    }
}
