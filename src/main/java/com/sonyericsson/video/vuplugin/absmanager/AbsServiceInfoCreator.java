package com.sonyericsson.video.vuplugin.absmanager;

import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;
import com.sonyericsson.video.vuplugin.VUError;

/**
 * Makes the AbsServiceInfo of a request that ends without the core service's answer.
 */
final class AbsServiceInfoCreator {

    private AbsServiceInfoCreator() {
    }

    static AbsServiceInfo createInfo(VUError error) {
        AbsServiceInfo.Builder builder = new AbsServiceInfo.Builder();
        builder.setErrorCode(error.toCode());
        return builder.build();
    }
}
