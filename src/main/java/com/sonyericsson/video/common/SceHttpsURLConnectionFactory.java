package com.sonyericsson.video.common;

import android.content.Context;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Https connection factory class.
 *
 */
public class SceHttpsURLConnectionFactory {

    /**
     * Create a connection.
     *
     * @param url URL for connect.
     * @param context the context.
     * @return HttpsURLConnection.
     * @throws IOException the io exception.
     */
    public static HttpsURLConnection createConnection(final URL url, final Context context)
            throws IOException {
        // Delegates unchanged; the result may be null.
        return SceHttpsURLConnection.createConnection(url, context);
    }
}
