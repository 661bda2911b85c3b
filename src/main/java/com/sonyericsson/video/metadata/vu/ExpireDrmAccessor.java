/*
 * Reads license expiry data for a video file and packs it into an ExpireLicenseInfo.
 * getExpireLicenseInfo takes one of two paths: VU content on Lollipop or later, or where the
 * Marlin DLS API is available, is handled by a short-lived DlsController whose result is copied
 * field by field; any other file is queried through a DrmManagerClient for its constraints, rights
 * status and extended metadata. getExpiryDate reduces that result to one number, and
 * existCountOrTimeConstraints separately checks whether a license limits play count or time. Each
 * DrmManagerClient comes from an overridable factory and is released in a finally block.
 */
package com.sonyericsson.video.metadata.vu;

import android.content.ContentValues;
import android.content.Context;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.drm.DrmUtils;
import android.net.Uri;

import com.draratro.snei.vu.vuplugin.drm.DlsController;
import com.sonyericsson.video.vuplugin.drm.LicenseExpirationInfo;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.PlatformApi;
import com.sonyericsson.video.vu.VUUtils;

/**
 * Retrieve information for expiration of DRM content.
 */
public class ExpireDrmAccessor {
    /** Represents that no error happens on getting date. */
    public static final int ERR_NONE = 0;
    /** Represents that some error happens on getting date. */
    public static final int ERR_GET_FAILED = -1;

    /**
     * Key read from the extended metadata; the code treats a non-blank value as meaning the
     * license has already been used.
     */
    private static final String EXPIRY_TIME_AFTER_FIRST_USE = "Play: Expiry time after first use";

    /**
     * Holds the application context rather than the one passed in, so it lives as long as the
     * process.
     */
    private final Context mContext;

    /**
     * Constructs accessor for DRM expiration information.
     * @param context The Context used to access DRM information.
     */
    public ExpireDrmAccessor(final Context context) {
        // ApplicationContext
        mContext = context.getApplicationContext();
    }

    /**
     * @param filepath expiry time about movie which has this name is got
     * @return expiration information of the license
     */
    public ExpireLicenseInfo getExpireLicenseInfo(final String filepath) {
        String path = filepath.replace("file://", "");
        // Builder defaults are not expired, expiry 0, first use, ERR_NONE and -1 hours; the
        // branches below only override them.
        ExpireLicenseInfo.Builder builder = new ExpireLicenseInfo.Builder(path);
        if (VUUtils.isVUContent(Uri.parse(path), null)
                && (DeviceProperty.isLollipopOrLater() || PlatformApi.MARLIN_DLS.isAvailable())) {
            // A null result from the DLS service becomes ERR_GET_FAILED in convertLicenseInfo.
            return convertLicenseInfo(getMarlinLicenseExpirationInfo(path), builder);
        } else {
            DrmManagerClient drmManagerClient = onCreateDrmManagerClient(mContext);
            try {
                ContentValues values = drmManagerClient.getConstraints(
                        path, DrmStore.Action.DEFAULT);

                // If DRM
                if (values != null) {
                    String expiryTimeString =
                            values.getAsString(DrmStore.ConstraintsColumns.LICENSE_EXPIRY_TIME);
                    // With a blank expiry string the builder keeps its defaults, so the result is
                    // no error with expiry time 0.
                    if (isValidTimeString(expiryTimeString)) {
                        int checkResult = drmManagerClient.checkRightsStatus(
                                path, DrmStore.Action.DEFAULT);
                        // Only RIGHTS_EXPIRED marks the license expired; any other status leaves
                        // it false.
                        builder.setExpired(checkResult == DrmStore.RightsStatus.RIGHTS_EXPIRED);
                        byte[] extendedMetaData =
                                values.getAsByteArray(DrmStore.ConstraintsColumns.EXTENDED_METADATA);
                        if (extendedMetaData != null) {
                            DrmUtils.ExtendedMetadataParser parser =
                                    DrmUtils.getExtendedMetadataParser(extendedMetaData);
                            String expiryTimeAfterFirstUse =
                                    parser.get(EXPIRY_TIME_AFTER_FIRST_USE);
                            // A non-blank after-first-use time replaces the license expiry time;
                            // otherwise first use stays true and the remaining hours are computed
                            // from the original expiry string.
                            if (isValidTimeString(expiryTimeAfterFirstUse)) {
                                // Already used; the expiry time after first use applies.
                                builder.setFirstUse(false);
                                expiryTimeString = expiryTimeAfterFirstUse;
                            } else {
                                builder.setAvailableHourAfterUse(getHoursAvailableAfterFirstUse(
                                        expiryTimeString, values));
                            }
                        }
                        // A non-numeric string throws NumberFormatException, caught below as
                        // ERR_GET_FAILED; a negative value is still stored but flagged as an
                        // error.
                        long expiryTime = Long.parseLong(expiryTimeString);
                        if (expiryTime < 0) {
                            builder.setErrorCode(ERR_GET_FAILED);
                        }
                        builder.setExpiryTime(expiryTime);
                    }
                } else {
                    builder.setErrorCode(ERR_GET_FAILED);
                }
            } catch (NumberFormatException e) {
                builder.setErrorCode(ERR_GET_FAILED);
            } finally {
                // Runs even when parsing fails, so the client is released on every exit path.
                drmManagerClient.release();
            }
            return builder.build();
        }
    }

    /**
     * @param targetUri the path of video.
     * @return true if license includes COUNT or TIME constraints in Marlin DRM
     *         file. Otherwise, return false.
     */
    public boolean existCountOrTimeConstraints(Uri targetUri) {
        // A remaining count of zero or more counts as a count constraint; a missing or negative
        // count falls through to the time checks. Any exception is logged and yields false.
        boolean ret = false;
        DrmManagerClient drmManagerClient = onCreateDrmManagerClient(mContext);
        try {
            ContentValues values = drmManagerClient.getConstraints(
                    targetUri, DrmStore.Action.DEFAULT);

            // If DRM
            if (values != null) {
                Integer count =
                        values.getAsInteger(DrmStore.ConstraintsColumns.REMAINING_REPEAT_COUNT);
                if (count != null) {
                    if (count >= 0) {
                        ret = true;
                    }
                }
                if (!ret) {
                    ret = existTimeConstraints(values);
                }
            }
        } catch (Exception e) {
            Logger.w("Exception occurs:" + e.toString());
        } finally {
            drmManagerClient.release();
        }
        return ret;
    }

    /**
     * @param values ValueInfo contains license information for Marlin DRM file.
     * @return true if license includes TIME constraints. Otherwise, return
     *         false.
     */
    private boolean existTimeConstraints(ContentValues values) {
        // True as soon as the expiry, available or start time is non-blank, checked in that order.
        String expiryTimeString = null;
        boolean ret = false;

        expiryTimeString = values.getAsString(DrmStore.ConstraintsColumns.LICENSE_EXPIRY_TIME);
        ret = isValidTimeString(expiryTimeString);
        if (!ret) {
            expiryTimeString =
                    values.getAsString(DrmStore.ConstraintsColumns.LICENSE_AVAILABLE_TIME);
            ret = isValidTimeString(expiryTimeString);
        }
        if (!ret) {
            expiryTimeString = values.getAsString(DrmStore.ConstraintsColumns.LICENSE_START_TIME);
            ret = isValidTimeString(expiryTimeString);
        }

        return ret;
    }

    /**
     * Returns the smaller of the available period and the seconds left until expiry, in whole
     * hours, or -1 if the available time is blank. Example: available 172800 s and expiry 36 h
     * from now give expiryPeriod 129600 s, so 36 hours.
     */
    private int getHoursAvailableAfterFirstUse(
            final String expiryTimeString, final ContentValues values) {
        int hours = -1;
        String availableString =
                values.getAsString(DrmStore.ConstraintsColumns.LICENSE_AVAILABLE_TIME);
        // calculate the available hours after first play
        if (isValidTimeString(availableString)) {
            long availablePeriod = Long.parseLong(availableString);
            long expiryTime = Long.parseLong(expiryTimeString);
            long expiryPeriod = (expiryTime - System.currentTimeMillis()) / 1000;
            long availableHours;
            if (availablePeriod < expiryPeriod) {
                availableHours = availablePeriod / 3600;
            } else {
                availableHours = expiryPeriod / 3600;
            }

            // Only the upper bound is capped; a past expiry gives a negative expiryPeriod and a
            // negative hour count, which passes through unchanged.
            if (Integer.MAX_VALUE < availableHours) {
                hours = Integer.MAX_VALUE;
            } else {
                hours = (int) availableHours;
            }
        } else {
            Logger.w("Could not get LICENSE_AVAILABLE_TIME");
        }

        return hours;
    }

    /**
     * @param path expiry time about movie which has this name is got
     * @return expiryDate, or -1 on error
     */
    public long getExpiryDate(final String path) {
        // Any nonzero error code becomes -1; otherwise the expiry time, which is 0 when no expiry
        // string was found.
        ExpireLicenseInfo expireLicenseInfo = getExpireLicenseInfo(path);
        long retDate = expireLicenseInfo.getExpiryTime();
        if (expireLicenseInfo.getErrorCode() != 0) {
            retDate = -1;
        }
        return retDate;
    }

    /**
     * Only the empty string and a single space count as blank; "  " is treated as a valid time.
     */
    private boolean isValidTimeString(final String str) {
        return str != null && !str.equals("") && !str.equals(" ");
    }

    /**
     * The controller is created, initialised, queried in OFFLINE mode and destroyed within one
     * call.
     */
    private LicenseExpirationInfo getMarlinLicenseExpirationInfo(final String path) {
        DlsController dlsController = new DlsController(mContext);
        dlsController.init();
        LicenseExpirationInfo licenseExpirationInfo = dlsController
                .getLicenseExpirationInfo(DlsController.ContentMode.OFFLINE, path);
        dlsController.destroy();
        return licenseExpirationInfo;
    }

    /**
     * Copies all five fields; the file path stays the one given to the builder.
     */
    private ExpireLicenseInfo convertLicenseInfo(final LicenseExpirationInfo src,
            final ExpireLicenseInfo.Builder dest) {
        if (src == null) {
            Logger.e("Cannot obtain expiration info from MarlinDrmService");
            dest.setErrorCode(ERR_GET_FAILED);
            return dest.build();
        }

        dest.setAvailableHourAfterUse(src.getAvailableHourAfterUse());
        dest.setErrorCode(src.getErrorCode());
        dest.setExpired(src.isExpired());
        dest.setExpiryTime(src.getExpiryTime());
        dest.setFirstUse(src.isFirstUse());

        return dest.build();
    }

    /**
     * Call constructor of DrmManagerClient.
     * @param context The Context to use
     * @return pointer of DrmManagerClient
     */
    protected DrmManagerClient onCreateDrmManagerClient(final Context context) {
        // Subclasses can override this factory to supply a different client.
        return new DrmManagerClient(context);
    }
}
