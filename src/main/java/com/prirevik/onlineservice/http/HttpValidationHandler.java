package com.prirevik.onlineservice.http;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpValidationHandler is used by the HTTP Service to store and test if
 * content is still valid.
 */
public interface HttpValidationHandler extends Closeable {
    /**
     * Test whether a downloaded content has expired, according to an internal
     * time.
     *
     * @param url
     *            The url to check
     * @return true if content has expired and needs to be refreshed.
     */
    public boolean isExpired(URL url);

    /**
     * Gets the time when this cache item expires, in milliseconds.
     *
     * @param url
     *            The url to check
     * @return time in milliseconds
     */
    public long getExpireTime(URL url);

    /**
     * Sets the validation info for the HttpURLConnection.
     *
     * @param urlConnection
     *            The connection to set the info for.
     * @param url
     *            The url the connection is trying to open.
     * @throws IOException
     */
    public void configureConnection(HttpURLConnection urlConnection, URL url) throws IOException;

    /**
     * Tell the validator that new validation info has been received and should
     * be used for future tests.
     *
     * @param urlConnection
     *            The connection to get the info from.
     * @param url
     *            The url the connection is trying to open.
     */
    public void updateValidationInfo(HttpURLConnection urlConnection, URL url);

    /**
     * Tests whether the content is still valid.
     *
     * @param urlConnection
     *            The connection to get the info from.
     * @param url
     *            The url the connection is trying to open.
     * @return true if the contents is still valid. False, if contents has
     *         changed.
     * @throws IOException
     */
    public boolean isContentValid(HttpURLConnection urlConnection, URL url) throws IOException;
}
