/*
 * Maps an integer error code to an ErrorType: exactly two codes become NPAM_NOT_FOUND, and every
 * other value, zero included, becomes UNKNOWN_ERROR.
 */
package com.sonyericsson.video.vu;

public class NpamErrorConverter {

    public enum ErrorType {
        NPAM_NOT_FOUND,
        UNKNOWN_ERROR,
    }

    public static ErrorType fromCode(final int errorCode) {
        switch (errorCode) {
            case -2013134844: // 0x88020004
            case -2013134843: // 0x88020005
                return ErrorType.NPAM_NOT_FOUND;
            default:
                return ErrorType.UNKNOWN_ERROR;
        }
    }
}
