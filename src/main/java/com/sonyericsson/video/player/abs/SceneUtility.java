/*
 * Finds and downloads the scene search MPD that sits next to a content MPD. The scene URL is made
 * by inserting "_ss" before the content URL's last ".mpd". That URL is fetched with an HTTP GET
 * into memory, and the buffered bytes are passed to Mpd.parseFromInputStream together with the
 * URL. An IOException during loading or parsing is logged and turns into a null result instead of
 * being thrown. Null or empty URLs are rejected with IllegalArgumentException.
 */
package com.sonyericsson.video.player.abs;

import android.text.TextUtils;

import com.sonyericsson.video.common.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * MPD-related helper methods.
 */
public final class SceneUtility {
    private static final String EXTEND_MPD = ".mpd";
    private static final String SCENE_SEARCH_FILENAME_POSTFIX = "_ss";

    private static final int BUFFER_SIZE = 65536;
    private static final int TIMEOUT = 30000;
    private static final String REQUEST_GET = "GET";

    private SceneUtility() {
    }

    /**
     * Retrieve scene search MPD.
     * @param contentMpdUrl Content MPD URL
     * @return scene search MPD
     */
    public static Mpd getSceneMpdFromContentMpdUrl(final String contentMpdUrl) {
        // A null or empty content URL throws IllegalArgumentException here. A URL without a usable
        // ".mpd" gives null, and the method then returns null without any network access.
        final String sceneMpdUrl = SceneUtility.getSceneMpdUrl(contentMpdUrl);
        Mpd ret = null;

        if (sceneMpdUrl != null && !TextUtils.isEmpty(sceneMpdUrl)) {
            ret = SceneUtility.getSceneMpd(sceneMpdUrl);
        }
        return ret;
    }

    /**
     * Retrieves scene search MPD URL.
     * @param contentMpdUrl Normal MPD URL
     * @return scene search MPD URL
     */
    public static String getSceneMpdUrl(final String contentMpdUrl) {
        String ret = null;
        if (TextUtils.isEmpty(contentMpdUrl)) {
            throw new IllegalArgumentException("contentMpdUrl not allowed to be null or empty.");
        }
        int index = contentMpdUrl.lastIndexOf(EXTEND_MPD);
        if (index > 0) {
            ret = contentMpdUrl.substring(0, index) + SCENE_SEARCH_FILENAME_POSTFIX
                    + contentMpdUrl.substring(index);
        }
        return ret;
    }

    /**
     * Retrieve SceneMpd from URL.
     * @param url stream URL
     * @return Mpd instance
     */
    public static Mpd getSceneMpd(final String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("URL not allowed to be null or empty.");
        }
        InputStream inputStream = null;
        Mpd ret = null;
        try {
            // The response body is fully buffered before this returns, so parsing reads from
            // memory after the network connection has already been released.
            inputStream = loadInputStream(url);
            if (inputStream != null) {
                ret = Mpd.parseFromInputStream(inputStream, url);
            }
        } catch (IOException e) {
            // Any IOException raised in the try block ends up here and leaves ret null, so callers
            // see a missing MPD and no exception.
            Logger.w("Loading MPD error: " + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.e("InputStream close error.");
                }
            }
        }
        return ret;
    }

    /**
     * Reads the whole HTTP response body into memory and returns it as a ByteArrayInputStream. It
     * returns null only if openConnection gives null. If the URL's connection is not an
     * HttpURLConnection, the cast throws ClassCastException, and getSceneMpd does not catch that.
     */
    private static InputStream loadInputStream(final String urlString) throws IOException {
        if (TextUtils.isEmpty(urlString)) {
            throw new IllegalArgumentException("URL not allowed to be null or empty.");
        }
        HttpURLConnection connection = null;
        InputStream src = null;
        ByteArrayOutputStream dstOs = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection)url.openConnection();
            if (connection != null) {
                // Connecting and reading are each limited to 30000 ms; a timeout surfaces as an
                // IOException.
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                connection.setRequestMethod(REQUEST_GET);
                connection.connect();
                // For an HTTP error status, getInputStream throws an IOException, which propagates
                // to getSceneMpd.
                src = connection.getInputStream();

                dstOs = new ByteArrayOutputStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                // read returns -1 at end of stream. The body is copied in chunks of up to 65536
                // bytes.
                while ((len = src.read(buffer)) >= 0) {
                    dstOs.write(buffer, 0, len);
                }
            }
        } finally {
            // Runs whether the copy finished or threw: it disconnects and closes the network
            // stream, and an error while closing is only logged.
            if (connection != null) {
                connection.disconnect();
            }
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e) {
                    Logger.e("InputStream close error.");
                }
            }
        }
        ByteArrayInputStream dstIs = null;
        // dstOs stays null only when no connection was obtained, and then null is returned.
        if (dstOs != null) {
            dstIs = new ByteArrayInputStream(dstOs.toByteArray());
            dstOs.close();
        }
        return dstIs;
    }
}
