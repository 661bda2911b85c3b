package com.sonyericsson.video.vuplugin.coreservice.np;

import com.sonyericsson.video.vuplugin.VUError;

/**
 * Maps the reason code of a refused action token ("NG; reason=N") to a VUError.
 */
final class ActionTokenReasonCodeConverter {

    /** The account has registered its maximum number of devices. */
    static final int REASON_DEVICE_LIMIT = 12;

    /** The device is registered with another account. */
    static final int REASON_OTHER_ACCOUNT = 13;

    private ActionTokenReasonCodeConverter() {
    }

    static VUError fromMDSErrorCode(int reason, boolean isRegistration) {
        if (!isRegistration) {
            return VUError.ERROR_OBTAIN_LICENSE;
        }
        switch (reason) {
            case REASON_DEVICE_LIMIT:
                return VUError.ERROR_REGISTERED_MAX_NUM_OF_DEVICE;
            case REASON_OTHER_ACCOUNT:
                return VUError.ERROR_REGISTERED_WITH_ANOTHER_ACCOUNT;
            default:
                return VUError.ERROR_UNKNOWN;
        }
    }
}
