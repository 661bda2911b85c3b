package com.sonyericsson.video.common;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Helper to open an HTTP connection.
 */
public class HttpConnection {

    /**
     * 90 seconds, applied separately to connecting and to reading.
     */
    private static final int HTTP_TIMEOUT_MS = 90000;

    /**
     * A wrapper of the result of a connection attempt.
     */
    public static class Result {

        private final HttpURLConnection mConnection;

        private final int mResponseCode;

        public int getResponse() {
            return mResponseCode;
        }

        /**
         * The result of the connection. Can be {@code null} if a connection
         * was not established.
         * @return The connection or {@code null} if the connection failed.
         */
        public HttpURLConnection getConnection() {
            return mConnection;
        }

        Result(int responseCode, HttpURLConnection connection) {
            mResponseCode = responseCode;
            mConnection = connection;
        }
    }

    /**
     * Establishes an HTTP connection to an URL.
     *
     * @param url The URL to connect to.
     * @return The result of the connection.
     */
    public Result connect(String url) {
        // Returns null on a malformed URL or an I/O error. Any status other than 200 gives a
        // Result with a null connection. Otherwise the connection is open and the caller must
        // disconnect it.
        URL serverUrl;
        try {
            serverUrl = new URL(url);
        } catch (MalformedURLException e) {
            Logger.e(e.getMessage());
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)serverUrl.openConnection();
            if (connection == null) {
                return null;
            }
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            connection.connect();

            int result = connection.getResponseCode();
            // Only 200 counts as success; other 2xx codes are reported as failures.
            if (result != HttpURLConnection.HTTP_OK) {
                Logger.e("status code is " + result);
                connection.disconnect();
                return new Result(result, null);
            }
        } catch (IOException e) {
            Logger.e(e.getMessage());
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        }
        return new Result(HttpURLConnection.HTTP_OK, connection);
    }
}
