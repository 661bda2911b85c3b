/*
 * Sends HTTP GET and form-encoded POST requests and returns the status code together with the
 * still-open connection, so callers can read headers or the body themselves. Both public methods
 * first call createConnection. It uses the key-store backed HTTPS factory for https URLs and a
 * plain URL connection otherwise, sets 90-second timeouts and adds the extra headers. The connect
 * helpers then send the request and keep the connection only for status 200. Otherwise they
 * disconnect it and the Result carries a null connection. A null Result means no status code was
 * obtained at all.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.Logger;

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
 * HTTP helper class.
 */
public class HttpHelper {

	/**
	 * Pairs the status code with the connection. The connection is non-null only for a 200
	 * response, and it is left open for the caller to read and disconnect.
	 */
	public static class Result {
	    private final int mResponseCode;
		private final HttpURLConnection mConnection;
		
		public int getResponseCode() {
            return this.mResponseCode;
        }
        
        public HttpURLConnection getConnection() {
            return this.mConnection;
        }
        
        Result(int code, HttpURLConnection conn) {
		    mResponseCode = code;
		    mConnection = conn;
		}
	}
		
    /**
     * Charset name that URLEncoder uses for POST parameter keys and values.
     */
    private static final String UTF_8 = "UTF-8";

    /**
     * Gettor method.
     *
     * This method doesn't send any request parameters to the URI.
     *
     * @param uri
     *            The base URI
     * @return responsed HTTP connection object.
     */
    public Result httpRequestGet(Context context, final String uri, Map<String, String> additionalHeaders) {
        // Stays null when the URL is malformed, when no connection could be built, or when an
        // IOException occurs.
        Result result = null;
        HttpURLConnection connection = null;
        try {
            connection = createConnection(context, uri, additionalHeaders);
            // createConnection returns null for a malformed URL or when the HTTPS factory cannot
            // build a connection, and then no request is made.
            if (connection != null) {
                connection.setRequestMethod("GET");
                result = connectGet(connection);
            }
        } catch (IOException e) {
            // Exceptions here come from opening the connection, setting the method, connecting or
            // reading the status code. The connection is dropped and the caller gets null.
            Logger.e(e.getMessage());
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

	/**
	 * Poster method.
	 *
	 * This method sends request parameters to the URI as HTTP post message's 
	 * body.
	 *
	 * @param uri
	 *            The base URI
	 * @param additionalHeaders
	 *            Header Map object
	 * @param requestParameter
	 *            The post request parameters
	 * @return responsed HTTP connection object.
	 */
    public Result httpRequestPost(Context context, final String uri, Map<String, String> additionalHeaders,
			Map<String, String> requestParameter) {
        Result result = null;
        HttpURLConnection connection = null;
        try {
            connection = createConnection(context, uri, additionalHeaders);
            if (connection != null) {
                connection.setRequestMethod("POST");
                // Output must be enabled before connectPost can get the output stream and write
                // the body; input allows the response to be read.
                connection.setDoInput(true);
                connection.setDoOutput(true);
                result = connectPost(connection, requestParameter);
            }
        } catch (IOException e) {
            // connectPost catches its own I/O errors, so this catch only sees failures from
            // createConnection or setRequestMethod.
            Logger.e(e.getMessage());
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }
    
    private HttpURLConnection createConnection(Context context, final String uri, final Map<String, String> headers)
            throws IOException {
        URL url = null;
        try {
            // MalformedURLException is itself an IOException, but it is caught here so that it is
            // logged and turned into a null return instead of being thrown.
            url = new URL(uri);
        } catch (MalformedURLException e) {
            Logger.e(e.getMessage());
            return null;
        }
        // If HTTPS, a special connection would be used.
        HttpURLConnection connection = null;
        // The protocol is compared ignoring case, so an upper-case scheme also goes through the
        // key-store backed factory.
        if (url.getProtocol().equalsIgnoreCase("https")) {
            connection = SceHttpsURLConnectionFactory.createConnection(url, context);
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }

        if (connection == null) {
            return null;
        }

        // Initialize the parameters for connection.
        connection.setConnectTimeout(90 * 1000);
        // 90 * 1000 = 90000 ms. The limit applies to establishing the connection and to each read
        // separately.
        connection.setReadTimeout(90 * 1000);

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                final String key = entry.getKey();
                final String value = entry.getValue();
                // addRequestProperty adds a value under the key rather than replacing one set
                // earlier on the connection.
                connection.addRequestProperty(key, value);
            }
        }
        return connection;
    }
    
    private Result connectGet(HttpURLConnection connection) throws IOException {
        connection.connect();
        int statusCode = connection.getResponseCode();
        // Only exactly 200 is success. Any other code, including other 2xx codes, disconnects the
        // connection.
        if (statusCode != 200) {
            Logger.e("status code is " + statusCode);
            connection.disconnect();
            connection = null;
        }

        // The status code is always returned, even when the connection has been discarded.
        return new Result(statusCode, connection);
    }
    
    private Result connectPost(HttpURLConnection connection, final Map<String, String> requestParameter) {
        OutputStream os = null;
        OutputStreamWriter osw = null;
        boolean failConnection = false;

        try {
            // The connection is opened before the body is written. The response is read later in
            // this method, after the streams are closed.
            connection.connect();
            os = connection.getOutputStream();
            osw = new OutputStreamWriter(os, Charset.defaultCharset());

            boolean firstItem = true;
            // The body is key=value pairs joined by '&', each side URL-encoded as UTF-8. For
            // example {a: "x y", b: "1"} gives "a=x+y&b=1", in map iteration order. A null map
            // throws NullPointerException, which this catch does not handle.
            for (Map.Entry<String, String> entry : requestParameter.entrySet()) {
                if (firstItem) {
                    firstItem = false;
                } else {
                    osw.append("&");
                }
                osw.append(URLEncoder.encode(entry.getKey(), UTF_8)).append("=")
                        .append(URLEncoder.encode(entry.getValue(), UTF_8));
            }
            // Pushes buffered characters from the writer into the request stream.
            osw.flush();
        } catch (IOException e) {
            Logger.e("IOException has been occurred during url connection.");
            // This flag makes the method return null without asking for a status code.
            failConnection = true;
            connection.disconnect();
        } finally {
            // Runs on both success and failure, so the streams are released either way.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    Logger.e("Closing OutputStream is failure.");
                }
            }

            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException ex) {
                    Logger.e("Closing OutputStreamWriter is failure.");
                }
            }
        }

        Result result = null;

        // The status is read only after the body was written and the streams closed.
        if (!failConnection) {

            try {
                int statusCode = connection.getResponseCode();
                if (statusCode != 200) {
                    Logger.e("status code is " + statusCode);
                    connection.disconnect();
                    connection = null;
                }
                // Same convention as connectGet: the code is always kept, and the connection only
                // for 200.
                result = new Result(statusCode, connection);
            } catch (IOException e) {
                // A failure while reading the status gives a null Result, just like a failure
                // while sending.
                connection.disconnect();
                result = null;
            }
        }
        return result;
    }
}
