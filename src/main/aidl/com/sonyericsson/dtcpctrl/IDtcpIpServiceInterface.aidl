package com.sonyericsson.dtcpctrl;

import android.net.Uri;

interface IDtcpIpServiceInterface {
    void deleteContent(in Uri uri);
    int cancelDownload(String bdrContentUri);
}
