/*
 * Performs one beacon exchange with the server: the request is serialized to JSON, posted over
 * HTTPS with its signature in a header, and a 200 JSON reply is parsed into a BeaconResponse that
 * also carries the reply's Signature header. Any other outcome becomes a BeaconResponse holding
 * only an error: failing to build the body, open the connection, read the status or parse the
 * reply gives UNKNOWN_ERROR, and otherwise the HTTP status code is mapped to an error. The
 * connection source is injected through UrlConnectionGetter, and an opened connection is
 * disconnected when the exchange ends. All methods are static and keep no state between calls.
 */
package com.sonyericsson.video.player.abs;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.sonyericsson.video.common.Logger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

class BeaconSenderSession {

    /**
     * Lets the caller choose how the HTTPS connection for a URL is created; BeaconSender passes
     * one backed by SceHttpsURLConnectionFactory.
     */
    interface UrlConnectionGetter {
        HttpsURLConnection get(URL url, Context context) throws IOException;
    }

    private static final String BEACON_PROTOCOL = "https";
    private static final String RESPONSE_TYPE = "application/json";
    private static final String CHARSET_NAME = "UTF-8";
    /**
     * Used for both the connect and the read timeout, in milliseconds, so each waits up to 30
     * seconds.
     */
    private static final int HTTP_TIMEOUT = 30000;

    private static final String LOG_TAG = BeaconSenderSession.class.getSimpleName();

    //Key for response
    private static final String RESPONSE_PARAM_ALLOWPLAY = "allowPlay";
    private static final String RESPONSE_PARAM_TIMETOLIVE = "timeToLive";
    private static final String RESPONSE_PARAM_TIMESTAMP = "timestamp";
    private static final String RESPONSE_PARAM_INTERVALS = "intervals";
    /**
     * The token and position keys, and the audio track key below, also name fields of the outgoing
     * request body.
     */
    private static final String RESPONSE_PARAM_TOKEN = "token";
    private static final String RESPONSE_PARAM_POSITION = "position";
    private static final String RESPONSE_PARAM_AUDIO_TRACK_INDEX = "audioTrackIndex";
    private static final String RESPONSE_PARAM_TEXT_TRACK_INDEX = "textTrackindex";

    static BeaconResponse sendToServer(BeaconRequest request, String serverUrl,
            UrlConnectionGetter urlConnectionGetter, Context context) {
        BeaconResponse beaconResponse = null;
        // Missing inputs give an error response rather than null, so the caller reads the failure
        // from the result's error.
        if (request == null || serverUrl == null || urlConnectionGetter == null) {
            beaconResponse = createBeaconResponseWithUnknownError();
        } else {
            String urlParameters = buildParameter(request);
            if (urlParameters == null) {
                beaconResponse = createBeaconResponseWithUnknownError();
            } else {
                HttpsURLConnection connection = openUrlConnection(serverUrl, urlConnectionGetter, context);
                if (connection == null) {
                    beaconResponse = createBeaconResponseWithUnknownError();
                } else {
                    try {
                        // The body is encoded as UTF-8 bytes, and their count fixes the streamed
                        // content length that sendData sets.
                        if (sendData(connection, request.getToken(), request.getSignature(),
                                urlParameters.getBytes(CHARSET_NAME))) {
                            if (checkResponseFromServer(connection)) {
                                beaconResponse = getBeaconResponse(connection);
                            }
                        }

                        // Reached when sending failed or the reply was not a 200 JSON reply; the
                        // status code then picks the error, and if reading that code throws, the
                        // IOException branch gives UNKNOWN_ERROR.
                        if (beaconResponse == null) {
                            beaconResponse = createBeaconResponseFromHttpResponse(
                                    connection.getResponseCode());
                        }
                    } catch (UnsupportedEncodingException e) {
                        Logger.e(LOG_TAG + "getBytes(): Unsupported Encoding. " + e.getMessage());
                        beaconResponse = createBeaconResponseWithUnknownError();
                    } catch (IOException e) {
                        Logger.e(LOG_TAG + "IOException. " + e.getMessage());
                        beaconResponse = createBeaconResponseWithUnknownError();
                    } finally {
                        // Runs on every path once a connection was opened, including parse errors
                        // already turned into responses.
                        connection.disconnect();
                    }
                }
            }
        }
        return beaconResponse;
    }

    private static BeaconResponse createBeaconResponseWithUnknownError() {
        BeaconResponse.Builder builder = new BeaconResponse.Builder();
        builder.setError(BeaconSender.Error.UNKNOWN_ERROR);
        return builder.build();
    }

    private static BeaconResponse createBeaconResponseFromHttpResponse(int httpResponseCode) {
        BeaconSender.Error error = convertErrorCodeFromHttpResponse(httpResponseCode);
        BeaconResponse.Builder builder = new BeaconResponse.Builder();
        builder.setError(error);
        return builder.build();
    }

    /**
     * Example: 503 gives HTTP_SERVICE_UNAVAILABLE and 404 gives HTTP_CLIENT_ERROR, while codes not
     * listed, such as 409, and a 200 whose Content-Type was not JSON fall to HTTP_ERROR.
     */
    private static BeaconSender.Error convertErrorCodeFromHttpResponse(int httpResponseCode) {
        BeaconSender.Error error;
        switch (httpResponseCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                error = BeaconSender.Error.HTTP_BAD_REQUEST;
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                error = BeaconSender.Error.HTTP_FORBIDDEN;
                break;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                error = BeaconSender.Error.HTTP_SERVICE_UNAVAILABLE;
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
            case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
            case HttpURLConnection.HTTP_BAD_GATEWAY:
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
            // HTTP_VERSION is 505, so 500, 501, 502, 504 and 505 count as server errors; 503 has
            // its own case above.
            case HttpURLConnection.HTTP_VERSION:
                error = BeaconSender.Error.HTTP_SERVER_ERROR;
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
            case HttpURLConnection.HTTP_NOT_FOUND:
            case HttpURLConnection.HTTP_BAD_METHOD:
            case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
            case HttpURLConnection.HTTP_PROXY_AUTH:
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
            case HttpURLConnection.HTTP_GONE:
            case HttpURLConnection.HTTP_LENGTH_REQUIRED:
            case HttpURLConnection.HTTP_PRECON_FAILED:
            case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
            case HttpURLConnection.HTTP_REQ_TOO_LONG:
            case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
                error = BeaconSender.Error.HTTP_CLIENT_ERROR;
                break;
            default:
                error = BeaconSender.Error.HTTP_ERROR;
                break;
        }
        return error;
    }

    private static String buildParameter(BeaconRequest request) {
        // Returns null if writing or closing fails; a failed close discards a string that was
        // already built, and the caller turns null into UNKNOWN_ERROR.
        String parameter = null;

        StringWriter stringWriter = new StringWriter();
        JsonWriter writer = new JsonWriter(stringWriter);
        try {
            writeBeaconRequest(writer, request);
            writer.flush();
            parameter = stringWriter.toString();
        } catch (IOException e) {
            Logger.e(LOG_TAG + " Cannot build parameter.");
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                Logger.e(LOG_TAG + " Cannot build parameter.");
                parameter = null;
            }
        }
        return parameter;
    }

    private static void writeBeaconRequest(JsonWriter writer, BeaconRequest request) throws IOException {
        writer.beginObject();
        // The content id is URL-encoded before going into the JSON, so with UTF-8 a space becomes
        // a plus sign and non-ASCII characters become percent escapes.
        writer.name("contentID").value(URLEncoder.encode(request.getContentId(), CHARSET_NAME));
        writer.name(RESPONSE_PARAM_TOKEN).value(request.getToken());
        writer.name(RESPONSE_PARAM_POSITION).value(request.getPosition());
        // Track indexes below 0 are left out of the body; 0 and above are written.
        if (request.getAudioTrackIndex() > -1) {
            writer.name(RESPONSE_PARAM_AUDIO_TRACK_INDEX).value(request.getAudioTrackIndex());
        }
        if (request.getTextTrackIndex() > -1) {
            writer.name("textTrackIndex").value(request.getTextTrackIndex());
        }
        writer.endObject();
    }

    private static HttpsURLConnection openUrlConnection(String serverUrl, UrlConnectionGetter urlConnectionGetter,
            Context context) {
        HttpsURLConnection connection = null;

        URL url = null;
        try {
            url = new URL(serverUrl);
        } catch (MalformedURLException e) {
            Logger.e(LOG_TAG + " malformed url " + serverUrl);
        }

        // A malformed URL, a scheme other than https (compared ignoring case) or a failing getter
        // leaves the result null, which the caller turns into UNKNOWN_ERROR.
        if (url != null && BEACON_PROTOCOL.equalsIgnoreCase(url.getProtocol())) {
            try {
                connection = urlConnectionGetter.get(url, context);
            } catch (IOException e) {
                Logger.e(LOG_TAG + " Cannot open connection.");
            }
        }

        return connection;
    }

    private static boolean sendData(HttpsURLConnection connection, String token, String signature,
            byte[] postParameter) {
        boolean success = false;
        // Timeouts, headers, streaming mode and method must be set before getOutputStream starts
        // the request, and the fixed length must match the body size exactly.
        connection.setConnectTimeout(HTTP_TIMEOUT);
        connection.setReadTimeout(HTTP_TIMEOUT);
        connection.setRequestProperty("Signature", signature);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setFixedLengthStreamingMode(postParameter.length);

        try {
            connection.setRequestMethod("POST");
        } catch (ProtocolException e1) {
            Logger.e(LOG_TAG + " Cannot set POST");
            return success;
        }

        OutputStream out = null;
        // success becomes true once the bytes are handed to the buffer; the close below can still
        // reset it.
        try {
            out = new BufferedOutputStream(connection.getOutputStream());
            out.write(postParameter);
            success = true;
        } catch (IOException e) {
            Logger.e(LOG_TAG + " Cannot send request body.");
            success = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // Closing flushes the buffered body, so a failure here means it was not sent
                    success = false;
                }
            }
        }
        return success;
    }

    private static boolean checkResponseFromServer(HttpsURLConnection connection) {
        boolean success = false;
        try {
            // An IOException while reading the status leaves success false, but the Content-Type
            // header is still looked up.
            success =  (connection.getResponseCode() == HttpsURLConnection.HTTP_OK);
        } catch (IOException e) {
            Logger.e(LOG_TAG + " Cannot get HTTP response code.");
            success = false;
        }

        String contentType = connection.getHeaderField("Content-Type");
        // Passes only for status 200 with a Content-Type containing application/json, so
        // application/json; charset=utf-8 is accepted and text/plain is not.
        if (success && contentType != null && contentType.contains(RESPONSE_TYPE)) {
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    private static BeaconResponse getBeaconResponse(HttpsURLConnection connection) {
        BeaconResponse response;

        JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(connection.getInputStream(),
                    CHARSET_NAME));
            BeaconResponse.Builder builder = readResponse(reader);
            // The Signature response header is stored with the parsed fields so it travels inside
            // the returned response.
            builder.setSignature(connection.getHeaderField("Signature"));
            response = builder.build();
        } catch (IOException e) {
            Logger.e(LOG_TAG + " Cannot read response from Beacon Server.");
            response = createBeaconResponseWithUnknownError();
        } catch (IllegalStateException | NumberFormatException e) {
            Logger.e(LOG_TAG + " Unexpected value in response from Beacon Server.");
            response = createBeaconResponseWithUnknownError();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // A failed close replaces even a fully parsed response with UNKNOWN_ERROR.
                    response = createBeaconResponseWithUnknownError();
                }
            }
        }
        return response;
    }

    private static BeaconResponse.Builder readResponse(JsonReader reader) throws IOException {

        BeaconResponse.Builder builder = new BeaconResponse.Builder();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Keys are matched ignoring case, so allowPlay and ALLOWPLAY both set the flag; keys
            // that match nothing are skipped with skipValue.
            if (RESPONSE_PARAM_ALLOWPLAY.equalsIgnoreCase(name)) {
                builder.setAllowPlay(reader.nextBoolean());
            } else if (RESPONSE_PARAM_TIMETOLIVE.equalsIgnoreCase(name)) {
                builder.setTimeToLive(reader.nextLong());
            } else if (RESPONSE_PARAM_TIMESTAMP.equalsIgnoreCase(name)) {
                builder.setTimeStamp(reader.nextLong());
            } else if (RESPONSE_PARAM_INTERVALS.equalsIgnoreCase(name)
                    && reader.peek() != JsonToken.NULL) {
                // A null intervals value fails the peek test, falls through to skipValue and
                // leaves the builder's intervals unset.
                builder.setIntervals(readIntArray(reader));
            } else if (RESPONSE_PARAM_TOKEN.equalsIgnoreCase(name)) {
                    // A null here, or a null for any other read key, makes nextString, nextLong or
                    // nextBoolean throw IllegalStateException, which getBeaconResponse turns into
                    // UNKNOWN_ERROR.
                    builder.setToken(reader.nextString());
            } else if (RESPONSE_PARAM_POSITION.equalsIgnoreCase(name)) {
                    builder.setPosition(reader.nextLong());
            } else if (RESPONSE_PARAM_AUDIO_TRACK_INDEX.equalsIgnoreCase(name)) {
                    builder.setAudioTrackIndex(reader.nextLong());
            } else if (RESPONSE_PARAM_TEXT_TRACK_INDEX.equalsIgnoreCase(name)) {
                    builder.setTextTrackIndex(reader.nextLong());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return builder;
    }

    /**
     * Each element must be an integer: [30, 60] gives 30 and 60, 1.5 throws NumberFormatException,
     * null throws IllegalStateException, and an empty array gives an empty list, which leaves the
     * sender no interval to schedule.
     */
    private static List<Integer> readIntArray(JsonReader reader) throws IOException {
        List<Integer> list = new ArrayList<Integer>();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(Integer.valueOf(reader.nextInt()));
        }
        reader.endArray();
        return list;
    }
}
