package com.sonyericsson.video.vuplugin;

/**
 * Result codes of the store service. The codes travel as ints over its binder and broadcasts, and
 * both service packages share one set.
 */
public enum VUError {
    SUCCESS(0),
    CANCELED(1),
    PAUSED(2),
    PAUSED_WIFI_DISCONNECT(3),
    PAUSED_LOW_BATTERY(4),
    PAUSED_DURING_CALL(5),
    PAUSED_NETWORK_DISCONNECT(6),
    ERROR_UNKNOWN(100),
    ERROR_FATAL(101),
    ERROR_NETWORK_CONNECTION(102),
    ERROR_UNKNOWN_WHILE_DOWNLOAD(103),
    ERROR_INVALID_ACCOUNT(104),
    ERROR_SUSPENTED_ACCOUNT(105),
    ERROR_SUSPENTED_DEVICE(106),
    ERROR_SESSION_EXPIRED(107),
    ERROR_NPAM(108),
    ERROR_DIFFERENT_COUNTRY(109),
    ERROR_REGISTERED_MAX_NUM_OF_DEVICE(110),
    ERROR_REGISTERED_WITH_ANOTHER_ACCOUNT(111),
    ERROR_OBTAIN_LICENSE(112),
    ERROR_CONTENT_NOT_FOUND(113),
    ERROR_SERVICE_STOPPED(114),
    ERROR_OVERWRITE(115),
    ERROR_NO_STORAGE(116),
    ERROR_STORAGE_NOT_WRITABLE(117),
    ERROR_STORAGE_FULL_INTERNAL(118),
    ERROR_STORAGE_FULL_EXTERNAL(119);

    private final int mCode;

    VUError(int code) {
        mCode = code;
    }

    public int toCode() {
        return mCode;
    }

    /**
     * @return the error with this code, or ERROR_UNKNOWN for a code no error has.
     */
    public static VUError fromCode(int code) {
        for (VUError error : values()) {
            if (error.mCode == code) {
                return error;
            }
        }
        return ERROR_UNKNOWN;
    }
}
