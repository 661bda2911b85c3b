// Stand-in for the contract of the outside DTCP-IP control app's content provider (recorded and
// downloaded DTCP-IP content). Callers name its columns as literal strings (_id, filepath,
// licensepath, bdr_uri, udn, title, station_name, record_date, ...); rows at
// EXTERNAL_CONTENT_URI/#, chapters at EXTERNAL_CONTENT_URI/#/chapter.
package com.sonyericsson.dtcpctrl;

import android.net.Uri;

public final class DtcpIpStore {

    public static final String AUTHORITY = "com.sonyericsson.dtcpctrl.provider";

    public static final Uri EXTERNAL_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/external");

    private DtcpIpStore() {
    }
}
