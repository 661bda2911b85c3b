package com.sonyericsson.video.vuplugin.coreservice.np;

import com.draratro.snei.np.gateway.ReasonCode;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;

/**
 * Convert NPException to VUError code.
 */
final class NPExceptionConverter {

    /**
     * Unique constructor to avoid misuse.
     */
    private NPExceptionConverter() {
    }

    /**
     * Convert native error to VUError.
     *
     * @param errorCode error code from native client
     * @return error code defined in CoreService
     */
    public static VUError fromNativeExceptionCode(final int errorCode) {
        // Every native code is logged before mapping, including codes that have no
        // NativeServerSpec.
        Logger.w("errorCode: " + errorCode);
        VUError error;
        NativeServerSpec spec = NativeServerSpec.fromCode(errorCode);
        // Codes that NativeServerSpec does not recognize map to ERROR_UNKNOWN, the same result as
        // the default branch.
        if (spec == null) {
            error = VUError.ERROR_UNKNOWN;
        } else {
            switch (spec) {
            // Login, birth date and country problems all map to ERROR_INVALID_ACCOUNT, so callers
            // cannot tell them apart without the log.
            case INVALID_LOGIN:
                Logger.w("Invalid login");
                error = VUError.ERROR_INVALID_ACCOUNT;
                break;
            case INVALID_BIRTHDATE:
                Logger.w("Invalid birth date");
                error = VUError.ERROR_INVALID_ACCOUNT;
                break;
            case INVALID_COUNTRY:
                Logger.w("Invalid country");
                error = VUError.ERROR_INVALID_ACCOUNT;
                break;
            case INACTIVE_ACCOUNT:
                Logger.w("Inactive account");
                error = VUError.ERROR_SUSPENTED_ACCOUNT;
                break;
            case SESSION_EXPIRED:
                Logger.w("Session expired");
                error = VUError.ERROR_SESSION_EXPIRED;
                break;
            case VERSION_NOT_SUPPORTED:
                Logger.w("Version not supported");
                // An unsupported version is treated as fatal rather than retryable.
                error = VUError.ERROR_FATAL;
                break;
            default:
                // Return "ERROR_UNKNOWN" for all other error cases.
                Logger.w("Other error codes");
                error = VUError.ERROR_UNKNOWN;
                break;
            }
        }
        return error;
    }

    /**
     * Convert native error to VUError.
     *
     * @param errorCode error code from native client
     * @return error code defined in CoreService
     */
    public static VUError fromAuthExceptionCode(final int errorCode) {
        Logger.w("errorCode: " + errorCode);
        VUError error;
        // Unmatched reason codes fall to ERROR_NETWORK_CONNECTION, unlike the native mapping,
        // which falls to ERROR_UNKNOWN.
        switch (ReasonCode.getReasonCode(errorCode)) {
        case REASON_CODE_01:
        case REASON_CODE_03:
            Logger.w("Server maintenance");
            error = VUError.ERROR_NETWORK_CONNECTION;
            break;
        case REASON_CODE_21:
            Logger.w("Invalid account");
            error = VUError.ERROR_INVALID_ACCOUNT;
            break;
        case REASON_CODE_27:
            Logger.w("Inactive device");
            error = VUError.ERROR_SUSPENTED_DEVICE;
            break;
        case REASON_CODE_30:
        case REASON_CODE_31:
        case REASON_CODE_51:
            // Inactive account etc.
            Logger.w("Inactive account");
            error = VUError.ERROR_SUSPENTED_ACCOUNT;
            break;
        // EULA reapproval, master EULA reapproval and password reset all map to
        // ERROR_INVALID_ACCOUNT; only the log tells them apart.
        case REASON_CODE_32:
        case REASON_CODE_40:
            Logger.w("EULA reapproval required");
            error = VUError.ERROR_INVALID_ACCOUNT;
            break;
        case REASON_CODE_4f:
            Logger.w("Master EULA reapproval required");
            error = VUError.ERROR_INVALID_ACCOUNT;
            break;
        case REASON_CODE_60:
            Logger.w("Password reset required");
            error = VUError.ERROR_INVALID_ACCOUNT;
            break;
        default:
            Logger.w("Other error codes");
            error = VUError.ERROR_NETWORK_CONNECTION;
            break;
        }
        return error;
    }

    /**
     * Check the param of 35 or not.
     *
     * @param authGatewayErrorCode the error code from authgateway
     * @return accept the error or not
     */
    public static boolean isUIDIncompleteError(int authGatewayErrorCode) {
        // The raw gateway code is compared directly with the numeric code of REASON_CODE_35.
        return authGatewayErrorCode == ReasonCode.REASON_CODE_35.getCode();
    }

    /**
     * Convert HTTP error to VUError.
     *
     * @param errorCode error code from native client
     * @return error code defined in CoreService
     */
    public static VUError fromHttpResponse(final int errorCode) {
        Logger.w("errorCode: " + errorCode);
        VUError error;
        // Every HTTP status maps to ERROR_NETWORK_CONNECTION; 503 and 500 differ only in the log
        // line.
        switch (errorCode) {
        case org.apache.http.HttpStatus.SC_SERVICE_UNAVAILABLE:
        case org.apache.http.HttpStatus.SC_INTERNAL_SERVER_ERROR:
            Logger.w("Server maintenance");
            error = VUError.ERROR_NETWORK_CONNECTION;
            break;
        default:
            Logger.w("Other error codes");
            error = VUError.ERROR_NETWORK_CONNECTION;
            break;
        }
        return error;
    }

    /**
     * Convert NPAM error to VUError.
     *
     * @param errorCode NPAM error code, aka npAccountManagerException.getNpErrorCode()
     * @return error code defined in CoreService
     */
    public static VUError fromAccountManagerException(int errorCode) {
        VUError error;
        // Only the two network codes give ERROR_NETWORK_CONNECTION; every other NPAM code, known
        // or not, gives ERROR_NPAM.
        switch (errorCode) {
        case -2013134845: // No NW connection case.
        case -2013200381: // No NW connection case.
            Logger.w("Network error");
            error = VUError.ERROR_NETWORK_CONNECTION;
            break;
        case -2013200382:
            Logger.w("Update required");
            error = VUError.ERROR_NPAM;
            break;
        case -2013134844: // NPAM not found
            Logger.w("NPAM not found");
            error = VUError.ERROR_NPAM;
            break;
        default:
            // All unexpected errors.
            Logger.w("Other error codes");
            error = VUError.ERROR_NPAM;
            break;
        }
        return error;
    }
}
