/*
 * Posts one MetricsRequest to a server as a JSON body over HTTPS and returns the HTTP status code.
 * sendMetrics runs the steps in a fixed order. First buildParameter serialises the request through
 * MetricsBodyBuilder into a string. Then MetricsServerConfig.getKamajiUrl picks the URL from the
 * request's Line, and openUrlConnection obtains a connection from the caller's
 * UrlConnectionGetter, for https URLs only. Finally postRequestToServer configures the connection
 * and writes the body, and getResponse reads the status. Any step that fails before a status is
 * read makes the method return HTTP_BAD_REQUEST (400).
 */
package com.sonyericsson.video.player.abs;

import android.content.Context;
import android.util.JsonWriter;

import com.sonyericsson.video.common.Logger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * This class send metrics data to server
 */
final class MetricsSender {

    /**
     * sendMetrics opens connections only through this interface, so the caller decides how the
     * HttpsURLConnection is created. A null result is handled like a failed open.
     */
    interface UrlConnectionGetter {
        HttpsURLConnection get(URL url, Context context) throws IOException;
    }

    /** protocol of url */
    private static final String PROTOCOL = "https";

    /** request parameter */
    private static final String CHARSET_NAME = "UTF-8";
    private static final String ACCEPT_NAME = "Accept";
    private static final String ACCEPT_VALUE = "application/json";
    private static final String CONTENT_TYPE_NAME = "content-type";
    private static final String CONTENT_TYPE_VALUE = "application/json";
    /**
     * Applied to both the connect and the read timeout.
     */
    private static final int HTTP_TIMEOUT = 90 * 1000; // 90sec

    private static final boolean LOGGING_METRICS = false;

    private MetricsSender() {
    }

    static int sendMetrics(MetricsRequest request,
            UrlConnectionGetter urlConnectionGetter,
            Context context) {
        // A null request throws instead of returning a status code, so it is never mixed up with a
        // send failure.
        if (request == null) {
            throw new IllegalArgumentException("input param null");
        }
        // This 400 is what the method returns on every path that does not read a real status.
        int responseCode = HttpsURLConnection.HTTP_BAD_REQUEST;
        // build request parameter
        String param = buildParameter(request);
        if (param == null) {
            Logger.e("get request param error");
            return responseCode;
        }
        // get url
        String url = MetricsServerConfig.getKamajiUrl(request.getLine());
        // getKamajiUrl maps all four Line constants, so this path is reached only if that mapping
        // changes.
        if (url == null) {
            Logger.e("get url error");
            return responseCode;
        }
        // open url
        HttpsURLConnection con = openUrlConnection(url, urlConnectionGetter, context);
        if (con == null) {
            Logger.e("open url connection error");
            return responseCode;
        }
        // send request to server
        boolean sendResult = false;
        try {
            // The Java platform requires UTF-8 to be supported, so this encoding step does not
            // fail in practice.
            byte[] postData = param.getBytes(CHARSET_NAME);
            sendResult = postRequestToServer(con, postData);
            // The status is read only after the whole body was written and the stream closed
            // without error; otherwise the result stays 400.
            if (sendResult) {
                responseCode = getResponse(con);
            }
        } catch (UnsupportedEncodingException e) {
            Logger.e("getBytes(): Unsupported Encoding. " + e.getMessage());
        } finally {
            // Runs on every outcome once a connection exists, so the connection is released even
            // when writing fails.
            con.disconnect();
        }
        return responseCode;
    }

    /*
     * Build the JSON request body from the metrics.
     * If the body cannot be built, this method returns null.
     */
    private static String buildParameter(MetricsRequest request) {
        // Stays null unless serialisation and close both succeed, and sendMetrics treats null as
        // failure.
        String param = null;
        StringWriter sw = new StringWriter();
        JsonWriter jw = new JsonWriter(sw);
        try {
            MetricsBodyBuilder.build(jw, request);
            // Flushing pushes anything held inside JsonWriter into sw before the text is read.
            jw.flush();
            param = sw.toString();
        } catch (IOException e) {
            Logger.e("Cannot build parameter");
        } finally {
            try {
                jw.close();
            } catch (IOException e) {
                Logger.e("Cannot build parameter");
                // A failed close discards the body even when it had already been read from sw.
                param = null;
            }
        }
        return param;
    }

    /**
     * Open URL connection for https.
     *
     * @param url string url info
     * @return HttpsURLConnection
     */
    private static HttpsURLConnection openUrlConnection(String url,
            UrlConnectionGetter urlConnectionGetter,
            Context context) {
        HttpsURLConnection con = null;
        URL url2 = null;
        try {
            // On a malformed URL, url2 stays null and the check below returns null.
            url2 = new URL(url);
        } catch (MalformedURLException e) {
            Logger.e("malformed url " + url);
        }
        // The scheme check ignores case, so "HTTPS" passes, while an "http" URL returns null
        // without calling the getter.
        if (url2 == null || !PROTOCOL.equalsIgnoreCase(url2.getProtocol())) {
            return con;
        }
        try {
            con = urlConnectionGetter.get(url2, context);
        } catch (IOException e) {
            Logger.e("Cannot open connection");
        }
        return con;
    }

    /**
     * send request to server by POST method.
     *
     * @param con URL connection instance to server
     * @param postData request parameter
     * @return boolean true : POST request completion., false : POST request abort.
     */
    private static boolean postRequestToServer(HttpsURLConnection con,
            byte[] postData) {

        boolean result = false;

        con.setConnectTimeout(HTTP_TIMEOUT);
        con.setReadTimeout(HTTP_TIMEOUT);

        // set content of request
        con.setRequestProperty(ACCEPT_NAME, ACCEPT_VALUE);
        con.setRequestProperty(CONTENT_TYPE_NAME, CONTENT_TYPE_VALUE);
        con.setDoOutput(true);
        con.setDoInput(true);
        // Fixed-length mode sends exactly postData.length bytes as the Content-Length and streams
        // the body. Like the other settings here, it must be applied before the connection is
        // opened.
        con.setFixedLengthStreamingMode(postData.length);

        try {
            // setRequestMethod throws ProtocolException for an unsupported method or when the
            // connection is already connected.
            con.setRequestMethod("POST");
        } catch (ProtocolException e) {
            Logger.e("Cannot set POST : " + e.getMessage());
            return result;
        }

        OutputStream os = null;
        try {
            // getOutputStream opens the connection. The write lands in the buffer, and close()
            // flushes it, so a failure on close sets the result back to false.
            os = new BufferedOutputStream(con.getOutputStream());
            os.write(postData);
            result = true;
        } catch (IOException e) {
            Logger.e("Cannot send request body : " + e.getMessage());
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Logger.e("OutputStream close error");
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * get response from server.
     *
     * @param con URL connection instance to server which send request.
     * @return response code from server.
     */
    private static int getResponse(HttpsURLConnection con) {
        int responseCode = HttpsURLConnection.HTTP_BAD_REQUEST;
        try {
            // Any real status is returned unchanged, for example 500, and only codes other than
            // 200 are logged. An IOException here leaves the result at 400.
            responseCode = con.getResponseCode();
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                Logger.e("http status code from " + con.getURL().getPath() + " is " + responseCode);
            }
        } catch (IOException e) {
            Logger.e("connection to " + con.getURL().getPath() + " occurres IOException");
        }
        return responseCode;
    }

}
