/*
 * Sorts the integer error codes that the media framework reports into three groups of constants,
 * and turns a code into either a fixed debug label or a string resource id for the user.
 * getHumanReadableErrorMsg switches over the StageFright codes and some of the general codes, and
 * falls back to "UNDEFINED" for anything else. getErrorMessage picks a specific message only for a
 * malformed stream and returns the generic playback failure otherwise. Neither method keeps any
 * state, so the two can be called in any order.
 */
package com.sonyericsson.video.common;

import com.sonyericsson.video.R;

/**
 * Defines errors and warnings from media framework
 */
public final class MediaCodes {

    /**
     * Private, so the class serves only as a holder for constants and static helpers.
     */
    private MediaCodes() {
        // To prevent instantiation
    }

    /**
     * Status codes from media framework
     */
    public interface OpenCoreErrors {

        /**
         * Fields in an interface are implicitly public static final, so these codes are
         * compile-time constants. None of them is matched in getHumanReadableErrorMsg, so each is
         * reported as "UNDEFINED".
         */
        int PVMFFailure = -1;
        int PVMFErrCancelled = -2;
        int PVMFErrNoMemory = -3;
        int PVMFErrNotSupported = -4;
        int PVMFErrArgument = -5;
        int PVMFErrBadHandle = -6;
        int PVMFErrAlreadyExists = -7;
        int PVMFErrBusy = -8;
        int PVMFErrNotReady = -9;
        int PVMFErrCorrupt = -10;
        int PVMFErrTimeout = -11;
        int PVMFErrOverflow = -12;
        int PVMFErrUnderflow = -13;
        int PVMFErrInvalidState = -14;
        int PVMFErrNoResources = -15;
        int PVMFErrResourceConfiguration = -16;
        int PVMFErrResource = -17;
        int PVMFErrProcessing = -18;
        int PVMFErrPortProcessing = -19;

        int PVMFErrAccessDenied = -20;

        int PVMFErrLicenseRequired = -21;
        int PVMFErrLicenseRequiredPreviewAvailable = -22;
        int PVMFErrContentTooLarge = -23;
        int PVMFErrMaxReached = -24;
        int PVMFLowDiskSpace = -25;

        int PVMFErrHTTPAuthenticationRequired = -26;
        int PVMFErrCallbackHasBecomeInvalid = -27;
        int PVMFErrCallbackClockStopped = -28;
        int PVMFErrReleaseMetadataValueNotDone = -29;

        int PVMFErrRedirect = -30;

        int ERROR_PVMFErrNotImplemented = -31;
        int ERROR_PVMFErrContentInvalidForProgressivePlayback = -32;
    }

    /**
     * Error codes from stagefright.
     */
    public interface StageFrightErrors {
        /**
         * Each StageFright code is counted down from this base; for example, MALFORMED is -1000 -
         * 7 = -1007. Offsets 6 and 12 have no constant, so -1006 and -1012 fall through to
         * "UNDEFINED".
         */
        int BASE = -1000;

        int ALREADY_CONNECTED = BASE;
        int NOT_CONNECTED = BASE - 1;
        int UNKNOWN_HOST = BASE - 2;
        int CANNOT_CONNECT = BASE - 3;
        int IO = BASE - 4;
        int CONNECTION_LOST = BASE - 5;
        int MALFORMED = BASE - 7;
        int OUT_OF_RANGE = BASE - 8;
        int BUFFER_TOO_SMALL = BASE - 9;
        int UNSUPPORTED = BASE - 10;
        int END_OF_STREAM = BASE - 11;
        int NO_LICENSE = BASE - 13;
    }

    /** General error codes */
    public interface GeneralErrors {

        int NONE_ERROR = 0;

        int DEFAULT = 1;

        /**
         * As an int literal this equals Integer.MIN_VALUE (-2147483648), far outside the small
         * negative ranges used by the other codes.
         */
        int ERROR_UNKNOWN = 0x80000000;

        /**
         * These values sit just below the StageFright range. Only ILLEGAL_ARGUMENT, SECURITY and
         * ILLEGAL_STATE get their own label in getHumanReadableErrorMsg.
         */
        int ILLEGAL_ARGUMENT = -1081;
        int SECURITY = -1082;
        int ILLEGAL_STATE = -1083;
        int DRM = -1084;
        int LICENSE_EXPIRED = -1085;
        int LICENSE_INVALID = -1086;

        int ABS = -1090;
        int ABS_INTERRUPTED = -1091;
        int ABS_LIMIT_ACTIVATED_DEVICE = -1092;
        int ABS_NETWORK_DISCONNECTED = -1093;
        int ABS_SERVER_MAINTENANCE = -1094;
        int ABS_REG_DEVICE_ERROR = -1095;
    }

    /**
     * Get human readable error message converted from error code from media
     * framework.
     *
     * @param errorCode Error code provided in onError callback.
     * @return Human readable string for debugging (or logging)
     */
    public static String getHumanReadableErrorMsg(final int errorCode) {
        String msg;
        // Case labels must have distinct constant values, so a new constant equal to an existing
        // one, such as another BASE - 7, would fail to compile as a duplicate label.
        switch (errorCode) {
        case StageFrightErrors.ALREADY_CONNECTED:
            msg = "ERROR_ALREADY_CONNECTED";
            break;

        case StageFrightErrors.NOT_CONNECTED:
            msg = "ERROR_NOT_CONNECTED";
            break;

        case StageFrightErrors.UNKNOWN_HOST:
            msg = "ERROR_UNKNOWN_HOST";
            break;

        case StageFrightErrors.CANNOT_CONNECT:
            msg = "ERROR_CANNOT_CONNECT";
            break;

        case StageFrightErrors.IO:
            msg = "ERROR_IO";
            break;

        case StageFrightErrors.CONNECTION_LOST:
            msg = "ERROR_CONNECTION_LOST";
            break;

        case StageFrightErrors.MALFORMED:
            msg = "ERROR_MALFORMED";
            break;

        case StageFrightErrors.OUT_OF_RANGE:
            msg = "ERROR_OUT_OF_RANGE";
            break;

        case StageFrightErrors.BUFFER_TOO_SMALL:
            msg = "ERROR_BUFFER_TOO_SMALL";
            break;

        case StageFrightErrors.UNSUPPORTED:
            msg = "ERROR_UNSUPPORTED";
            break;

        case StageFrightErrors.END_OF_STREAM:
            msg = "ERROR_END_OF_STREAM";
            break;

        case StageFrightErrors.NO_LICENSE:
            msg = "ERROR_NO_LICENSE";
            break;

        case GeneralErrors.ERROR_UNKNOWN:
            msg = "ERROR_UNKNOWN";
            break;

        case GeneralErrors.ILLEGAL_ARGUMENT:
            msg = "ERROR_ILLEGAL_ARGUMENT";
            break;

        case GeneralErrors.SECURITY:
            msg = "ERROR_SECURITY";
            break;

        case GeneralErrors.ILLEGAL_STATE:
            msg = "ERROR_ILLEGAL_STATE";
            break;

        // Reached for every OpenCore code, for NONE_ERROR and DEFAULT, for the DRM, license and
        // ABS codes, and for any value not listed.
        default:
            msg = "UNDEFINED";
            break;
        }
        return msg;
    }

    /**
     * Get an error message which maps to an error parameter. Returns default
     * player error message if error parameter is unknown.
     * @param errorMessage Error message identifier.
     * @return Resource identifier for the error message.
     */
    public static int getErrorMessage(final int errorMessage) {
        int message;
        // Only -1007 (MALFORMED) selects the invalid-URL text; for example, -1004 (IO) and 0 both
        // yield the generic failure. The result is a resource id rather than text, so callers must
        // resolve it through a Context.
        switch (errorMessage) {
            case MediaCodes.StageFrightErrors.MALFORMED:
                message = R.string.video_playback_error_media_invalid_url_txt;
                break;
            default:
                message = R.string.video_playback_error_generic_failure_txt;
        }
        return message;
    }

}
