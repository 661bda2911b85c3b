package com.sonyericsson.video.metadata.vu;

/**
 * Class holding expiration information for DRM content.
 */
public class ExpireLicenseInfo {
    /**
     * Immutable; every field is copied from the Builder when build() is called.
     */
    private final String mFilePath;
    private final boolean mExpired;
    private final long mExpiryTime;
    private final boolean mFirstUse;
    private final int mErrorCode;
    private final int mAvailableHourAfterUse;

    /** Do not use constructor, use {@link Builder} to get an instance. */
    private ExpireLicenseInfo(final Builder builder) {
        mFilePath = builder.mFilePath;
        mExpired = builder.mExpired;
        mExpiryTime = builder.mExpiryTime;
        mFirstUse = builder.mFirstUse;
        mErrorCode = builder.mErrorCode;
        mAvailableHourAfterUse = builder.mAvailableHourAfterUse;
    }

    /**
     * Returns the hours available after first use.
     * @return unit is "Hour". "-1" is for errors.
     */
    public int getAvailableHourAfterUse() {
        // -1 when the value was never computed or no available time was found.
        return mAvailableHourAfterUse;
    }

    /**
     * Returns the file path.
     * @return the file path which specify file information.
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Returns whether the expiry time is over or not.
     * @return true if the expiry time is over. False otherwise.
     */
    public boolean isExpired() {
        return mExpired;
    }

    /**
     * Returns the expiry time.
     * @return the expiry time.
     */
    public long getExpiryTime() {
        // Epoch milliseconds. It is 0 when no expiry constraint was found.
        return mExpiryTime;
    }

    /**
     * Represents whether it is first use or not.
     * @return true if it is first use. False otherwise.
     */
    public boolean isFirstUse() {
        return mFirstUse;
    }

    /**
     * Represent the error which occurs on expiry time check
     * @return the int that meaning error code.
     */
    public int getErrorCode() {
        // ERR_NONE (0) or ERR_GET_FAILED (-1) on the DrmManagerClient path. The Marlin path copies
        // whatever code LicenseExpirationInfo reports.
        return mErrorCode;
    }

    /**
     * Helper class for building ExpireLicenseInfo.
     */
    public static class Builder {
        private final String mFilePath;
        private boolean mExpired;
        private long mExpiryTime;
        private boolean mFirstUse;
        private int mErrorCode;
        private int mAvailableHourAfterUse;

        /**
         * Prepare the ExpireLicenseInfo.Builder.
         * @param filePath The file information
         */
        public Builder(final String filePath) {
            // These defaults are what callers receive when no expiry constraint is found: not
            // expired, time 0, first use, no error, -1 hours.
            mFilePath = filePath;
            mExpired = false;
            mExpiryTime = 0;
            mFirstUse = true;
            mErrorCode = ExpireDrmAccessor.ERR_NONE;
            mAvailableHourAfterUse = -1;
        }

        /**
         * Set the hours available after first use.
         * @param availableHourAfterUse . unit is "Hour".
         * @return ExpireLicenseInfo.Builder instance
         */
        public Builder setAvailableHourAfterUse(final int availableHourAfterUse) {
            mAvailableHourAfterUse = availableHourAfterUse;
            return this;
        }

        public Builder setExpired(final boolean expired) {
            mExpired = expired;
            return this;
        }

        public Builder setExpiryTime(final long expiryTime) {
            mExpiryTime = expiryTime;
            return this;
        }

        public Builder setFirstUse(final boolean firstUse) {
            mFirstUse = firstUse;
            return this;
        }

        public Builder setErrorCode(final int errorCode) {
            mErrorCode = errorCode;
            return this;
        }

        /**
         * Create the ExpireLicenseInfo object.
         * @return ExpireLicenseInfo instance
         */
        public ExpireLicenseInfo build() {
            // Each call creates a new instance, so later setter calls do not affect objects
            // already built.
            return new ExpireLicenseInfo(this);
        }
    }
}
