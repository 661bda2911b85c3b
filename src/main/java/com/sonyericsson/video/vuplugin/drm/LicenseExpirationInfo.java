/*
 * Immutable result of a license expiry lookup that can be created only through its Builder. Unset
 * fields keep the Builder defaults: not expired, expiry 0, first use true, error code ERR_NONE and
 * hours after use -1.
 */
package com.sonyericsson.video.vuplugin.drm;

public class LicenseExpirationInfo {
    public static final int ERR_NONE = 0;

    public static final int ERR_GET_FAILED = -1;

    /**
     * Matches the Builder's default for mAvailableHourAfterUse and is referenced by the getter's
     * documentation.
     */
    private static final int NOT_VALID = -1;

    private final boolean mExpired;

    private final boolean mFirstUse;

    /**
     * Set by LicenseExpirationInfoRetriever in milliseconds since the epoch, since it is compared
     * with System.currentTimeMillis. It is -1 when the license is expired.
     */
    private final long mExpiryTime;

    private final int mAvailableHourAfterUse;

    /**
     * Either ERR_NONE or ERR_GET_FAILED when produced by LicenseExpirationInfoRetriever.
     */
    private final int mErrorCode;

    /**
     * Copies the builder's fields, so later setter calls on the same Builder do not affect objects
     * already built.
     */
    private LicenseExpirationInfo(final Builder builder) {
        mExpired = builder.mExpired;
        mExpiryTime = builder.mExpiryTime;
        mFirstUse = builder.mFirstUse;
        mErrorCode = builder.mErrorCode;
        mAvailableHourAfterUse = builder.mAvailableHourAfterUse;
    }

    /**
     * This method returns the number of hours for play after first use.
     *
     * @return int The hours available for play after first play, or {@value #NOT_VALID} if
     *         hours for play not available.
     */
    public int getAvailableHourAfterUse() {
        return mAvailableHourAfterUse;
    }

    public boolean isExpired() {
        return mExpired;
    }

    public long getExpiryTime() {
        return mExpiryTime;
    }

    public boolean isFirstUse() {
        return mFirstUse;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Each setter returns the Builder for chaining. build can be called more than once, and each
     * call makes a separate object.
     */
    public static class Builder {
        private boolean mExpired = false;

        private long mExpiryTime = 0L;

        private boolean mFirstUse = true;

        /**
         * Zero is the same value as ERR_NONE.
         */
        private int mErrorCode = 0;

        // -1 is invalid value. The value should be positive value or 0.
        private int mAvailableHourAfterUse = -1;

        public Builder() {
        }

        public Builder setAvailableHourAfterUse(final int hourAfterUse) {
            mAvailableHourAfterUse = hourAfterUse;
            return this;
        }

        public Builder setExpired(final boolean expired) {
            mExpired = expired;
            return this;
        }

        public Builder setExpiryTime(final long time) {
            mExpiryTime = time;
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

        public LicenseExpirationInfo build() {
            return new LicenseExpirationInfo(this);
        }
    }

}
