/*
 * Sends the DRM engine's request and collects the server's reply into a Response. execute() takes
 * the URL and the Base64-decoded body from a parsed RequestParser, and reads RETRY_COUNT, TIME_OUT
 * and REDIRECT_LIMIT from the parameters. It follows 3xx redirects by hand and retries after I/O
 * failures. It reads either the normal or the error stream into a ByteArrayBuffer. Callers check
 * getInnerStatus: 0 means an answer came, a negative code gives the reason none did. getStatus
 * carries the last HTTP code seen, or 0 if no connection got that far.
 */
package com.velnenor.android.media.marlindrmlicenseservice;

import android.content.Context;
import android.os.Bundle;

import org.apache.http.util.ByteArrayBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Sends a request of the DRM engine to the licence server (POST of its body to its URL) with the
 * retry count, time-out (seconds) and redirect limit given to the service.
 */
public final class HttpClient {

    /**
     * These codes go in mInnerStatus, never in the HTTP status.
     */
    private static final int ERROR_TOO_MANY_RETRIES = -1;
    private static final int ERROR_CONNECTION_TIMEOUT = -2;
    private static final int ERROR_TOO_MANY_REDIRECTS = -3;

    private HttpClient() {
    }

    /** The server's answer; status 0 when none came. */
    public static class Response {
        private int mStatus;
        private int mInnerStatus;
        private ByteArrayBuffer mByteData;
        private String mRedirectUrl;

        public int getStatus() {
            return mStatus;
        }

        /** @return the reason when no answer came, else 0 */
        public int getInnerStatus() {
            return mInnerStatus;
        }

        public ByteArrayBuffer getByteData() {
            return mByteData;
        }

        public String getRedirectUrl() {
            return mRedirectUrl;
        }
    }

    public static Response execute(Context context, byte[] sessionId, Bundle parameters,
            RequestParser parser) {
        Response response = new Response();
        // RETRY_COUNT counts extra tries: 0 allows one attempt and 2 allows three. With no URL the
        // loop never runs, and the Response keeps status 0 and inner status 0.
        int retries = parameters.getInt("RETRY_COUNT", 0);
        int redirects = parameters.getInt("REDIRECT_LIMIT", 5);
        String url = parser.getUrl();
        for (int attempt = 0; attempt <= retries && url != null; attempt++) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Redirects are followed here so that each one counts against REDIRECT_LIMIT and
                // the last Location is kept in mRedirectUrl.
                conn.setInstanceFollowRedirects(false);
                // TIME_OUT is in seconds, so the default of 30 gives 30000 ms for connecting and
                // again for reading.
                conn.setConnectTimeout(parameters.getInt("TIME_OUT", 30) * 1000);
                conn.setReadTimeout(parameters.getInt("TIME_OUT", 30) * 1000);
                byte[] body = parser.getBody();
                if (body != null) {
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                }
                response.mStatus = conn.getResponseCode();
                String location = conn.getHeaderField("Location");
                // A 3xx with no Location header is not treated as a redirect; its body is read
                // like any other answer.
                if (response.mStatus / 100 == 3 && location != null) {
                    response.mRedirectUrl = url = location;
                    conn.disconnect();
                    // The count is checked after use. With the default limit of 5, five redirects
                    // are followed and the sixth ends with ERROR_TOO_MANY_REDIRECTS. A limit of 0
                    // stops at the first one.
                    if (redirects-- == 0) {
                        response.mInnerStatus = ERROR_TOO_MANY_REDIRECTS;
                        return response;
                    }
                    // Undoes the loop's increment, so a redirect does not use up a retry.
                    attempt--;
                    continue;
                }
                // Codes of 400 and above are read from the error stream, which can be null.
                // mByteData then stays unset.
                InputStream in = response.mStatus < 400 ? conn.getInputStream() : conn.getErrorStream();
                if (in != null) {
                    ByteArrayBuffer data = new ByteArrayBuffer(4096);
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0;) {
                        data.append(buf, 0, n);
                    }
                    in.close();
                    response.mByteData = data;
                }
                response.mInnerStatus = 0;
                conn.disconnect();
                return response;
            } catch (SocketTimeoutException e) {
                response.mInnerStatus = ERROR_CONNECTION_TIMEOUT;
            } catch (IOException e) {
                response.mInnerStatus = ERROR_TOO_MANY_RETRIES;
            }
        }
        return response;
    }
}
