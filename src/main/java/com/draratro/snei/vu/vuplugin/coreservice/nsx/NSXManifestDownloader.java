package com.draratro.snei.vu.vuplugin.coreservice.nsx;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.coreservice.HttpHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Delivers InputStream of Manifest of NSX
 */
class NSXManifestDownloader {

    /**
     * Constructor
     */
    NSXManifestDownloader() {

    }

    /**
     * Delivers InputStream by HttpGet(send no extras in header)
     *
     * @param ctx      Context
     * @param strUrl   URL string to download data
     * @return InputStream delivered from server
     */
    InputStream download(Context ctx, String strUrl) {
        HttpHelper helper = new HttpHelper();
        HttpHelper.Result res = helper.httpRequestGet(ctx, strUrl, null);
        return handleResponse(res);
    }

    /**
     * Handles response from NSX
     *
     * @param res result of the HTTP request
     * @return InputStream of the response body, or null if unavailable
     */
    private InputStream handleResponse(HttpHelper.Result res) {
        InputStream in = null;
        if (res.getResponseCode() == HttpURLConnection.HTTP_OK
                && res.getConnection().getContentLength() != 0) {
            try {
                in = res.getConnection().getInputStream();
            } catch (IOException e) {
                Logger.e("handleResponse:" + e.getMessage());
            }
        }
        return in;
    }

}
