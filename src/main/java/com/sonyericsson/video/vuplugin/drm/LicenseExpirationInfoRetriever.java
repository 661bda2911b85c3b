/*
 * Converts the rights map from the license service into a LicenseExpirationInfo. The checks run in
 * order. A null map yields ERR_GET_FAILED. A status of "expired" yields an expired result with
 * expiry -1. Otherwise a usable expiry string is replaced by the after-first-use expiry when that
 * entry is present; if not, the hours left for play after first use are computed. A negative
 * expiry sets ERR_GET_FAILED and is stored as 0, and a missing expiry leaves the Builder defaults.
 */
package com.sonyericsson.video.vuplugin.drm;

import com.sonyericsson.video.vuplugin.Logger;

import java.util.Map;

public class LicenseExpirationInfoRetriever {

    private static final long NOT_VALID_LONG = -1;

    private static final int NOT_VALID = -1;

    private static final int ONE_HOUR_IN_SEC = 3600;

    private static final int ONE_SEC_IN_MILLS = 1000;

    public static LicenseExpirationInfo createLicenseExpirationInfo(final Map<String, String> rightsInfo) {
        final LicenseExpirationInfo.Builder retData = new LicenseExpirationInfo.Builder();
        if (rightsInfo == null) {
            retData.setErrorCode(LicenseExpirationInfo.ERR_GET_FAILED);
            return retData.build();
        }
        if (isExpired(rightsInfo)) {
            retData.setExpired(true);
            retData.setExpiryTime(NOT_VALID_LONG);
            return retData.build();
        }
        String expiryString = rightsInfo.get(DrmConstants.LICENSE_EXPIRY_TIME);
        // Long.parseLong below throws NumberFormatException for non-numeric text, and the
        // exception reaches the caller.
        if (isValidTimeString(expiryString)) {
            final String newExpiryString = rightsInfo.get(DrmConstants.PLAY_EXPIRY_TIME_AFTER_FIRST_USE);
            // A present after-first-use expiry means the content has already been played, so it
            // replaces the overall expiry and first use becomes false.
            if (isValidTimeString(newExpiryString)) {
                retData.setFirstUse(false);
                expiryString = newExpiryString;
            } else {
                retData.setAvailableHourAfterUse(
                        getHoursAvailableAfterFirstUse(expiryString, rightsInfo));
            }
            long expiryTime = Long.parseLong(expiryString);
            if (expiryTime < 0) {
                retData.setErrorCode(LicenseExpirationInfo.ERR_GET_FAILED);
                expiryTime = 0;
            }
            retData.setExpiryTime(expiryTime);
        }
        return retData.build();
    }

    private static boolean isValidTimeString(final String str) {
        // Rejects only null, the empty string and a single space. Other blank strings pass and
        // then fail in parseLong.
        return str != null && !str.equals("") && !str.equals(" ");
    }

    /**
     * This method returns the number of hours for play after first use.
     *
     * @return int The hours available for play after first play, capped at Integer.MAX_VALUE,
     *         or {@value #NOT_VALID} if hours for play not available.
     */
    private static int getHoursAvailableAfterFirstUse(final String expiryString,
            final Map<String, String> rightsInfo) {
        final String availableTimeString = rightsInfo.get(DrmConstants.LICENSE_AVAILABLE_TIME);
        if (isValidTimeString(availableTimeString)) {
            long availableSec = Long.parseLong(availableTimeString);
            // Converts the remaining milliseconds to seconds. For example, an expiry 7,200,000 ms
            // after now gives 7200.
            final long expirySec = (Long.parseLong(expiryString) - System.currentTimeMillis()) / ONE_SEC_IN_MILLS;
            // Takes the smaller of the two. With availableSec 10,800 and expirySec 7200, the
            // result is 7200 seconds, which is 2 hours.
            if (availableSec >= expirySec) {
                availableSec = expirySec;
            }
            final long value = availableSec / ONE_HOUR_IN_SEC;
            // Only the upper bound is clamped, so an expiry already in the past produces zero or a
            // negative hour count.
            return Integer.MAX_VALUE < value ? Integer.MAX_VALUE : (int) value;
        }
        Logger.w("Could not get LICENSE_AVAILABLE_TIME");
        return NOT_VALID;
    }

    private static boolean isExpired(final Map<String, String> rightsInfo) {
        final String rightsStatus = rightsInfo.get(DrmConstants.LICENSE_STATUS);
        return DrmConstants.LICENSE_STATUS_VALUE_EXPIRED.equals(rightsStatus);
    }

}
