// Stand-in for the outside DTCP-IP control app's intent contract.
package com.sonyericsson.dtcpctrl;

import android.content.Intent;

public final class DtcpIpIntent {

    public static final String PACKAGE_NAME = "com.sonyericsson.dtcpctrl";

    private DtcpIpIntent() {
    }

    /** @return an explicit intent that binds the app's service for the given action */
    public static Intent createServiceIntent(String action) {
        return new Intent(action).setPackage(PACKAGE_NAME);
    }
}
