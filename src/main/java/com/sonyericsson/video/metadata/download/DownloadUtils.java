package com.sonyericsson.video.metadata.download;

import android.content.Context;
import android.os.StatFs;

import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Utilities for downloading and XML parsing
 */
public final class DownloadUtils {
    /**
     * Time until cancel during initial connection
     */
    private static final int CONNECTION_TIMEOUT = 10000;
    /**
     * Timeout for each blocking read
     */
    private static final int SO_TIMEOUT = 30000;

    /**
     * downloadImage reports these codes as the IOException message, e.g. "3" for
     * RESULT_NOT_ENOUGH_SPACE.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_NO_MATCH = 1;
    public static final int RESULT_INVALID = 2;
    public static final int RESULT_NOT_ENOUGH_SPACE = 3;
    public static final int RESULT_NO_MEMORY_CARD = 4;
    public static final int RESULT_CONNECTION_FAILED = 5;
    public static final int RESULT_FAILED = -1;

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String TYPE_APPLICATION = "application/application/xml";

    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";

    /**
     * Minimum free space needed for storing a poster
     */
    private static final long POSTER_AVERAGE_MAX_SIZE = 50 * 1000;

    private DownloadUtils() {
        // Prevent class instance creation
    }

    /**
     * Callback interface for parsing server response of POST
     */
    public interface XmlResponseParser {
        /**
         * Parses response
         *
         * @param parser
         * @return result of parsing response
         * @throws XmlPullParserException
         * @throws IOException
         */
        int parse(XmlPullParser parser) throws XmlPullParserException, IOException;
    }

    /**
     * Abstract XML task class for walking through XML
     */
    protected abstract static class XmlTask {
        /**
         * Set by a task to make loopChildTags stop on the next event; nextTagByName does not read
         * it.
         */
        boolean mFinished;
        /**
         * The task's result; stays null if the task never ran.
         */
        Object mTaskOutput;

        abstract void performTask(final XmlPullParser xmlParser) throws IOException,
                XmlPullParserException;
    }

    /**
     * Download and parsing of XML for POST
     *
     * @param url url parameters in string format
     * @param postData input XML POST in string format
     * @param resultParser parser for posted XML
     * @return RESULT_SUCCESS on success, else error
     */
    public static int post(final String url, final String postData, final XmlResponseParser resultParser) {
        // A malformed URL, refused connection or timeout gives RESULT_CONNECTION_FAILED. A non-200
        // response or any other caught error gives RESULT_FAILED. Otherwise the result is whatever
        // the response parser returns.
        HttpURLConnection connection = null;
        InputStream in = null;
        // ConnectException, SocketTimeoutException and UnsupportedEncodingException extend
        // IOException, so their catches must stay above the IOException catch.
        try {
            // Send data
            connection = getHttpConnection(url, METHOD_POST);
            if (null == connection) {
                return RESULT_CONNECTION_FAILED;
            }

            sendData(connection, postData);

            // Get the response
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return RESULT_FAILED;
            }

            in = (InputStream)connection.getContent();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlParser = factory.newPullParser();
            xmlParser.setInput(new InputStreamReader(in, "UTF-8"));

            // The parser runs while the stream is still open. The finally block closes it and
            // disconnects only after parse returns, so the parser must read everything it needs
            // here.
            return resultParser.parse(xmlParser);
        } catch (final UnsupportedEncodingException e) {
            Logger.w("post caught UnsupportedEncodingException: " + e.toString());
        } catch (final ConnectException ce) {
            Logger.w("post caught ConnectException: " + ce.toString());
            return RESULT_CONNECTION_FAILED;
        } catch (final SocketTimeoutException se) {
            Logger.w("post caught SocketTimeoutException: " + se.toString());
            return RESULT_CONNECTION_FAILED;
        } catch (final IOException e) {
            Logger.w("post caught IOException: " + e.toString());
        } catch (final XmlPullParserException e) {
            Logger.w("post caught XmlPullParserException: " + e.toString());
        } catch (final IllegalArgumentException e) {
            Logger.w("post caught IllegalArgumentException: " + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    Logger.w("post caught exception: " + e.toString());
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return RESULT_FAILED;
    }

    /**
     * Downloads image from server and store in specified folder with specified files names
     *
     * @param context
     * @param imageUrl Image url details
     * @param fileName name of file storage
     * @return stored files in specified folder
     * @exception IOException specifies the reason for not being able to store the file
     */
    public static File downloadImage(final Context context, final String imageUrl, final String fileName)
            throws IOException {

        // Returns null when no connection is made, the response is not 200, or the write fails for
        // a reason other than storage. Timeouts and storage problems are thrown as an IOException
        // whose message is a result code.
        InputStream in = null;
        FileOutputStream fos = null;
        HttpURLConnection connection = null;
        String path;
        File imagePath;
        try {
            connection = getHttpConnection(imageUrl, METHOD_GET);
            if (connection == null) {
                Logger.w("Failed to download image");
                return null;
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.w("Failed to download image: "
                        + connection.getResponseMessage());
                return null;
            }
            path = Utils.getExternalFilesDir(context);
            imagePath = new File(path, fileName);
            // FileOutputStream truncates the file, so an existing file with the same name is
            // overwritten.
            imagePath.createNewFile();
            in = (InputStream)connection.getContent();
            fos = new FileOutputStream(imagePath);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            return imagePath;
        } catch (final SocketTimeoutException e) {
            // Report a timeout as a connection failure
            throw new IOException(String.valueOf(RESULT_CONNECTION_FAILED));
        } catch (final IOException e) {
            // Fetched again because the failure may have happened before path was assigned.
            path = Utils.getExternalFilesDir(context);
            // Check reason for not being able to store the file
            if (path == null) {
                //No memory card inserted
                throw new IOException(String.valueOf(RESULT_NO_MEMORY_CARD));
            } else if (getAvailableSize(path) < POSTER_AVERAGE_MAX_SIZE) {
                //Not enough space on memory card for poster
                throw new IOException(String.valueOf(RESULT_NOT_ENOUGH_SPACE));
            }
            Logger.w("Failed to download/write image to file : " + e.getMessage());
        } catch (final IllegalStateException e) {
            Logger.w("Failed to download image " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    Logger.w("Failed to close input stream: " + e.getMessage());
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException e) {
                    Logger.w("Failed to close output stream: " + e.getMessage());
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /*
     * Gets available size on specified path
     * @param path
     * @return Size available
     */
    private static long getAvailableSize(final String path) {
        StatFs stat = new StatFs(path);
        // The Long variants exist from Jelly Bean MR2 on. The older path casts each value to long
        // before multiplying, since 1,000,000 blocks of 4096 bytes is 4,096,000,000, beyond int
        // range.
        if (DeviceProperty.isJellyBeanMr2OrLater()) {
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        }
        return (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
    }

    /**
     * Retrieves an attribute in a specified tag
     *
     * @param parser the XMLPullParser to parse with
     * @param tagName tag to look for
     * @param attributeName attribute to retrieve value from
     * @param skip true for moving the parser past the found tag, otherwise false
     * @return null on failure or the attribute's value on success
     * @throws IOException on IO failure
     * @throws XmlPullParserException on XML parse failure
     */
    public static String getAttributeByTagName(final XmlPullParser parser, final String tagName,
            final String attributeName, final boolean skip) throws XmlPullParserException,
            IOException {
        // The task only runs when the tag is found, so null means either the tag or the attribute
        // is absent.
        XmlTask task = new XmlTask() {
            @Override
            public void performTask(final XmlPullParser xmlParser) throws IOException,
                    XmlPullParserException {
                mTaskOutput = xmlParser.getAttributeValue("", attributeName);
            }
        };
        nextTagByName(parser, tagName, skip, task);
        return (String)task.mTaskOutput;
    }

    /**
     * Parses XML until tag is found (a callback class can be specified for task to be performed on
     * the parsed instance)
     *
     * @param parser the XMLPullParser to parse with
     * @param tagName tag to look for
     * @param skip true for moving the parser past the found tag, otherwise false
     * @param task task to be performed on found tag
     * @return true when the tag or the end of the document was reached, false when the parser
     *         left the start depth
     * @throws XmlPullParserException on XML pull parser failure
     * @throws IOException on I/O failure
     */
    public static boolean nextTagByName(final XmlPullParser parser, final String tagName,
            final boolean skip, final XmlTask task) throws XmlPullParserException, IOException {
        // The current event is checked before advancing, so a parser already on the tag finds it
        // without moving. Reaching END_DOCUMENT also returns true.
        int startDepth = parser.getDepth();
        while (parser.getDepth() >= startDepth) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && tagName.equals(parser.getName())) {
                if (task != null) {
                    task.performTask(parser);
                }
            } else if (parser.next() != XmlPullParser.END_DOCUMENT) {
                continue;
            }
            if (skip) {
                while (parser.getEventType() != XmlPullParser.END_TAG
                        || !tagName.equals(parser.getName())) {
                    parser.next();
                }
                parser.next();
            }
            return true;
        }
        return false;
    }

    /**
     * Extracts depth of currently parsed tag and parses until end of tag is found (a callback class
     * can be specified for task to be performed on the child tag's parsed instance)
     *
     * @param parser the XMLPullParser to parse with
     * @param task task to be performed on found tag
     */
    public static void loopChildTags(final XmlPullParser parser, final XmlTask task)
            throws IOException, XmlPullParserException {
        // next() is called first, so the parent's own start tag is never passed to the task; only
        // START_TAG events exactly one level below it are. An END_TAG reports the same depth as
        // its START_TAG, so the loop leaves at the parent's end tag.
        int startDepth = parser.getDepth();
        int expectedDepth = startDepth + 1;
        while (true) {
            if (parser.next() == XmlPullParser.END_DOCUMENT) {
                break;
            }
            // mFinished is checked after advancing, so a task that sets it is not called again.
            if (startDepth > parser.getDepth() || task.mFinished
                    || (parser.getEventType() == XmlPullParser.END_TAG
                            && startDepth == parser.getDepth())) {
                break;
            }
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && expectedDepth == parser.getDepth()) {
                task.performTask(parser);
            }
        }
    }

    /*
     * Gets url connection over HTTP according to specified request method
     * @param url search info
     * @param requestMethod specific http method
     * @return http connection
     * @throws IOException
     */
    private static HttpURLConnection getHttpConnection(final String url, final String requestMethod)
            throws IOException {
        HttpURLConnection connection = null;

        URL urlObj = getUrl(url);
        if (urlObj == null) {
            return connection;
        }

        connection = (HttpURLConnection)urlObj.openConnection();
        if (null == connection) {
            return null;
        }
        // 10 s to connect, 30 s per blocking read.
        connection.setConnectTimeout(CONNECTION_TIMEOUT);
        connection.setReadTimeout(SO_TIMEOUT);
        connection.setRequestMethod(requestMethod);
        // Request properties and doOutput must be set before connect(); HttpURLConnection rejects
        // them with IllegalStateException once connected.
        if (METHOD_POST.equals(requestMethod)) {
            connection.setRequestProperty(CONTENT_TYPE, TYPE_APPLICATION);
            connection.setDoOutput(true);
        }
        connection.connect();

        return connection;
    }

    /*
     * Sends data to opened http connection
     * @param connection connected http connection
     * @param data search info
     * @throws IOException
     */
    private static void sendData(final HttpURLConnection connection, final String data)
            throws IOException {
        // The body is written as UTF-8, matching the reader used for the response. Closing the
        // writer also closes the connection's output stream.
        BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(
                connection.getOutputStream(), "UTF-8"));
        try {
            wr.write(data);
            wr.flush();
        } finally {
            if (wr != null) {
                wr.close();
            }
        }
    }

    /**
     * Gets url from given parameter
     *
     * @param url
     * @return url
     */
    private static URL getUrl(final String url) {
        // Null for a malformed URL. getHttpConnection passes that null on, and post maps it to
        // RESULT_CONNECTION_FAILED.
        URL urlObj = null;
        try {
            urlObj = new URL(url);
        } catch (final MalformedURLException e) {
            Logger.e(e.getMessage());
        }
        return urlObj;
    }
}
