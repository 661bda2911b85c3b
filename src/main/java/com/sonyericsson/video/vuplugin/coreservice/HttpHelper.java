package com.sonyericsson.video.vuplugin.coreservice;

import android.content.Context;

import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.config.VUConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * helper class of http connection.
 */
public class HttpHelper {
    /**
     * class for returned connection and its status.
     */
    public static class Result {
        /** connection */
        private final HttpURLConnection mConnection;
        /** response code */
        private final int mResponseCode;

        /**
         * accessor function.
         * @return status code number.
         */
        public int getResponseCode() {
            return mResponseCode;
        }

        /**
         * accessor function.
         * @return connection object.
         */
        public HttpURLConnection getConnection() {
            return mConnection;
        }

        /**
         * constructor.
         * @param code response code.
         * @param connection connection.
         */
        Result(final int code, final HttpURLConnection connection) {
            mResponseCode = code;
            mConnection = connection;
        }
    }

    /**
     * Charset used to URL-encode POST keys and values.
     */
    private static final String UTF_8 = "UTF-8";

    /**
     * http get request.
     * @param context context.
     * @param urlInfo url string.
     * @param header additional header. map pair of [property-name, property-value].
     * @return Result object or null.
     */
    public Result httpRequestGet(final Context context, final String urlInfo,
            final Map<String, String> header) {
        // Returns null on a malformed URL, a null connection or an IOException. On a 200 the open
        // connection is handed to the caller in the Result, to read and disconnect.
        Result result = null;
        HttpURLConnection connection = null;
        try {
            connection = createConnection(context, urlInfo, header);
            if (connection != null) {
                connection.setRequestMethod("GET");
                result = connectGet(connection);
            }

        } catch (IOException e) {
            Logger.e(e.getMessage());
            // Only failed requests are disconnected here; a successful one stays open for the
            // caller.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * http post request.
     * @param context context.
     * @param urlInfo url string.
     * @param header additional header. map pair of [property-name, property-value].
     * @param param post parameter. map pair of [property-name, property-value].
     * @return Result object or null.
     */
    public Result httpRequestPost(final Context context, final String urlInfo,
            final Map<String, String> header, final Map<String, String> param) {
        Result result = null;
        HttpURLConnection connection = null;
        try {
            connection = createConnection(context, urlInfo, header);
            if (connection != null) {
                connection.setRequestMethod("POST");
                // Output must be enabled before connect() or the body cannot be written.
                connection.setDoInput(true);
                connection.setDoOutput(true);
                result = connectPost(connection, param);
            }
        } catch (IOException e) {
            Logger.e(e.getMessage());
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * create {@link HttpURLConnection} instance.
     * @param context context object.
     * @param urlInfo url string.
     * @param header additional header. map pair of [property-name, property-value].
     * @return {@link HttpURLConnection} instance.
     * @throws IOException
     */
    private HttpURLConnection createConnection(final Context context, final String urlInfo,
            final Map<String, String> header) throws IOException {
        HttpURLConnection connection = null;
        URL url = null;
        try {
            url = new URL(urlInfo);
        } catch (MalformedURLException e) {
            Logger.e(e.getMessage());
            return null;
        }
        // The https path trusts only the bundled key store and returns null if it or the SSL setup
        // fails, which makes the request methods return null.
        if (url.getProtocol().equalsIgnoreCase("https")) {
            connection = SceHttpsURLConnectionFactory.createConnection(url, context);
        } else {
            connection = (HttpURLConnection)url.openConnection();
        }
        if (connection != null) {
            // Both limits are 90000 ms, i.e. 90 seconds for connecting and 90 seconds for each
            // read.
            connection.setConnectTimeout(VUConstants.HTTP_TIMEOUT);
            connection.setReadTimeout(VUConstants.HTTP_TIMEOUT);
            // set additional header.
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    // addRequestProperty adds a value rather than replacing one, so a header
                    // already set keeps its earlier value as well.
                    connection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        return connection;
    }

    /**
     * send http get request.
     * @param connection HttpURLConnection instance.
     * @return Result.
     * @throws IOException
     */
    private Result connectGet(final HttpURLConnection connection) throws IOException {
        // A status other than 200 or 206 (a resumed range) disconnects here and still returns a
        // Result, with the code and a null connection, so callers must check the connection and
        // not only the Result. An IOException
        // from getResponseCode goes up to httpRequestGet, which disconnects and returns null.
        connection.connect();
        HttpURLConnection connectionResult = null;
        int responseCode = connection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
            Logger.e("status code is " + responseCode);
            connection.disconnect();
        } else {
            connectionResult = connection;
        }
        return new Result(responseCode, connectionResult);
    }

    /**
     * send http post request.
     * @param connection HttpURLConnection instance.
     * @param params post parameter. map pair of [property-name, property-value]
     * @return status code and connection, or null on failure.
     */
    private Result connectPost(final HttpURLConnection connection, final Map<String, String> params) {
        // Body is URL-encoded key=value pairs joined by "&" in the map's iteration order, e.g. {a:
        // "x y", b: "1"} gives "a=x+y&b=1". params must not be null; an empty map sends an empty
        // body. Returns null if writing fails or the status cannot be read.
        HttpURLConnection connectionResult = null;
        OutputStreamWriter outputStreamWriter = null;
        OutputStream outputStream = null;
        boolean error = false;
        try {
            connection.connect();
            outputStream = connection.getOutputStream();
            // URLEncoder output is pure ASCII, so the writer's charset only has to be
            // ASCII-compatible.
            outputStreamWriter = new OutputStreamWriter(outputStream, Charset.defaultCharset());
            boolean firstLoop = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (firstLoop) {
                    firstLoop = false;
                } else {
                    outputStreamWriter.append("&");
                }
                outputStreamWriter.append(URLEncoder.encode(entry.getKey(), UTF_8))
                        .append("=").append(URLEncoder.encode(entry.getValue(), UTF_8));
            }
            outputStreamWriter.flush();
        } catch (IOException e) {
            Logger.e("IOException has been occurred during url connection.");
            // After a write failure the response is not read and the method returns null.
            error = true;
            connection.disconnect();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.e("Closing OutputStream is failure.");
                }
            }
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    Logger.e("Closing OutputStreamWriter is failure.");
                }
            }
        }

        Result result = null;
        if (!error) {
            try {
                // If reading the status throws, result stays null.
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    Logger.e("status code is " + responseCode);
                    connection.disconnect();
                } else {
                    connectionResult = connection;
                }
                result = new Result(responseCode, connectionResult);
            } catch (IOException e) {
                connection.disconnect();
            }
        }
        return result;
    }
}
