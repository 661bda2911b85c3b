/*
 * Maps store-service errors and account manager type codes onto SigninInfo enums.
 */
package com.sonyericsson.video.account;

import com.draratro.snei.vu.vuplugin.VUError;

/**
 * Converts the store service's codes to SigninInfo values.
 */
public final class AccountInfoConverter {

    private AccountInfoConverter() {
    }

    public static SigninInfo.Error parseErrorFromVU(VUError error) {
        // Only VUError.SUCCESS maps to success; any other value becomes ERROR_UNKNOWN.
        return VUError.SUCCESS.equals(error) ? SigninInfo.Error.SUCCESS
                : SigninInfo.Error.ERROR_UNKNOWN;
    }

    public static SigninInfo.Type parseTypeFromAccMgrTypeCode(int code) {
        return SigninInfo.Type.fromCode(code);
    }
}
