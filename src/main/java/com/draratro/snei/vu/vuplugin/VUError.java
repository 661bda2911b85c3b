package com.draratro.snei.vu.vuplugin;

/**
 * Result codes of the store service. The codes travel as ints over its binder and broadcasts; each
 * is the code of the in-app service's error of the same name, so both packages share one set.
 */
public enum VUError {
    SUCCESS,
    CANCELED,
    PAUSED,
    PAUSED_WIFI_DISCONNECT,
    PAUSED_LOW_BATTERY,
    PAUSED_DURING_CALL,
    PAUSED_NETWORK_DISCONNECT,
    ERROR_UNKNOWN,
    ERROR_FATAL,
    ERROR_NETWORK_CONNECTION,
    ERROR_UNKNOWN_WHILE_DOWNLOAD,
    ERROR_INVALID_ACCOUNT,
    ERROR_SUSPENTED_ACCOUNT,
    ERROR_SUSPENTED_DEVICE,
    ERROR_SESSION_EXPIRED,
    ERROR_NPAM,
    ERROR_DIFFERENT_COUNTRY,
    ERROR_REGISTERED_MAX_NUM_OF_DEVICE,
    ERROR_REGISTERED_WITH_ANOTHER_ACCOUNT,
    ERROR_OBTAIN_LICENSE,
    ERROR_CONTENT_NOT_FOUND,
    ERROR_SERVICE_STOPPED,
    ERROR_OVERWRITE,
    ERROR_NO_STORAGE,
    ERROR_STORAGE_NOT_WRITABLE,
    ERROR_STORAGE_FULL_INTERNAL,
    ERROR_STORAGE_FULL_EXTERNAL;

    public int toCode() {
        return com.sonyericsson.video.vuplugin.VUError.valueOf(name()).toCode();
    }

    /**
     * @return the error with this code, or ERROR_UNKNOWN for a code no error has.
     */
    public static VUError fromCode(int code) {
        for (VUError error : values()) {
            if (error.toCode() == code) {
                return error;
            }
        }
        return ERROR_UNKNOWN;
    }
}
