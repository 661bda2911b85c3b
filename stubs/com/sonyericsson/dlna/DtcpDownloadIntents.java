// Stand-in for the outside DLNA app's DTCP-IP download intent contract.
package com.sonyericsson.dlna;

import android.content.Intent;

public final class DtcpDownloadIntents {

    private DtcpDownloadIntents() {
    }

    public static Intent createServiceIntent() {
        return new Intent("com.sonyericsson.dlna.intent.action.DTCP_IP_DOWNLOAD");
    }
}
