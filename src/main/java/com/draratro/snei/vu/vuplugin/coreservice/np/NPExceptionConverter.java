/*
 * Maps error codes from several sources onto VUError values: native client codes, auth gateway
 * reason codes, HTTP status codes and account manager codes. Each method is static and
 * independent, logs the code and a short reason, and picks one error per code. Unknown codes fall
 * back to ERROR_UNKNOWN, ERROR_NETWORK_CONNECTION or ERROR_NPAM, depending on the source.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import com.draratro.snei.np.gateway.ReasonCode;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;

final class NPExceptionConverter {

    private NPExceptionConverter() {
    }

    /**
     * Converts a Native exception error code to a Streaming error.
     * @param errorCode error code that was returned by the Native
     * @return a converted Streaming error code
     */
    public static VUError fromNativeExceptionCode(int errorCode) {
        final NativeServerSpec error;
        VUError convertedError;

        Logger.w("errorCode: " + errorCode);
        // fromCode returns null for codes it does not know, and those become ERROR_UNKNOWN without
        // going through the switch.
        error = NativeServerSpec.fromCode(errorCode);
        if (error == null) {
            convertedError = VUError.ERROR_UNKNOWN;
        } else {
            // Login, birth date and country problems all collapse to ERROR_INVALID_ACCOUNT; only
            // VERSION_NOT_SUPPORTED is treated as fatal.
            switch (error) {
                case INVALID_LOGIN:
                    Logger.w("Invalid login");
                    convertedError = VUError.ERROR_INVALID_ACCOUNT;
                    break;
                case INVALID_BIRTHDATE:
                    Logger.w("Invalid birth date");
                    convertedError = VUError.ERROR_INVALID_ACCOUNT;
                    break;
                case INVALID_COUNTRY:
                    Logger.w("Invalid country");
                    convertedError = VUError.ERROR_INVALID_ACCOUNT;
                    break;
                case INACTIVE_ACCOUNT:
                    Logger.w("Inactive account");
                    convertedError = VUError.ERROR_SUSPENTED_ACCOUNT;
                    break;
                case SESSION_EXPIRED:
                    Logger.w("Session expired");
                    convertedError = VUError.ERROR_SESSION_EXPIRED;
                    break;
                case VERSION_NOT_SUPPORTED:
                    Logger.w("Version not supported");
                    convertedError = VUError.ERROR_FATAL;
                    break;
                default:
                    Logger.w("Other error codes");
                    convertedError = VUError.ERROR_UNKNOWN;
                    break;
            }
        }
        return convertedError;

    }

    /**
     * Converts an AuthGateway exception error code to a Streaming error.
     * @param errorCode error code that was returned by the AuthGateway
     * @return a converted Streaming error code
     */
    public static VUError fromAuthExceptionCode(int errorCode) {
        ReasonCode error;
        VUError convertedError;

        Logger.w("errorCode: " + errorCode);
        // The switch below dereferences the result directly, so this path relies on getReasonCode
        // returning a constant for every code.
        error = ReasonCode.getReasonCode(errorCode);
        // Maintenance codes and every unlisted reason map to ERROR_NETWORK_CONNECTION, so callers
        // cannot tell an unknown reason from maintenance by the result.
        switch (error) {
            case REASON_CODE_01:
            case REASON_CODE_03:
                Logger.w("Server maintenance");
                convertedError = VUError.ERROR_NETWORK_CONNECTION;
                break;
            case REASON_CODE_27:
                Logger.w("Inactive device");
                convertedError = VUError.ERROR_SUSPENTED_DEVICE;
                break;
            case REASON_CODE_30:
            case REASON_CODE_31:
            case REASON_CODE_51:
                Logger.w("Inactive account");
                convertedError = VUError.ERROR_SUSPENTED_ACCOUNT;
                break;
            case REASON_CODE_32:
            case REASON_CODE_40:
                Logger.w("EULA reapproval required");
                convertedError = VUError.ERROR_INVALID_ACCOUNT;
                break;
            case REASON_CODE_4f: // Master EULA
                Logger.w("Master EULA reapproval required");
                convertedError = VUError.ERROR_INVALID_ACCOUNT;
                break;
            case REASON_CODE_60:
                Logger.w("Password reset required");
                convertedError = VUError.ERROR_INVALID_ACCOUNT;
                break;
            case REASON_CODE_21:
                Logger.w("Invalid account");
                convertedError = VUError.ERROR_INVALID_ACCOUNT;
                break;
            default:
                Logger.w("Other error codes");
                convertedError = VUError.ERROR_NETWORK_CONNECTION;
                break;
        }
        return convertedError;
    }

    /**
     * True only for the code of REASON_CODE_35; callers pass the raw gateway code, not a VUError.
     */
    public static boolean isUIDIncompleteError(int authGatewayErrorCode) {
        return (authGatewayErrorCode == ReasonCode.REASON_CODE_35.getCode());
    }

    /**
     * Converts an http response code to a Streaming error.
     * @param errorCode http response code
     * @return a converted Streaming error code
     */
    public static VUError fromHttpResponse(int errorCode) {
        VUError convertedError;

        Logger.w("errorCode: " + errorCode);
        // Both branches give ERROR_NETWORK_CONNECTION; the case split only changes the log message
        // for 500 and 503.
        switch (errorCode) {
            case 500:
            case 503:
                Logger.w("Server maintenance");
                convertedError = VUError.ERROR_NETWORK_CONNECTION;
                break;
            default:
                Logger.w("Other error codes");
                convertedError = VUError.ERROR_NETWORK_CONNECTION;
                break;
        }
        return convertedError;
    }

    /**
     * Converts an NPAM exception to a Streaming error.
     * @param errorCode error code returned by the NPAM
     * @return a converted Streaming error code
     */
    public static VUError fromAccountManagerException(int errorCode) {
        VUError convertedError;

        // Codes are matched as raw int values; three branches and the default give ERROR_NPAM, and
        // only the two network codes give ERROR_NETWORK_CONNECTION.
        switch (errorCode) {
            case -2013200382:
                Logger.w("Update required");
                convertedError = VUError.ERROR_NPAM;
                break;
            case -2013200381:
            case -2013134845:
                Logger.w("Network error");
                convertedError = VUError.ERROR_NETWORK_CONNECTION;
                break;
            case -2013134844:
                Logger.w("NPAM not found");
                convertedError = VUError.ERROR_NPAM;
                break;
            default:
                Logger.w("Other error codes");
                convertedError = VUError.ERROR_NPAM;
                break;
        }
        return convertedError;
    }

}
