package com.prirevik.onlineservice;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * Online service sends out queries to online resources.
 */
public interface OnlineService extends Closeable {

    /**
     * Requests data using a URL.
     *
     * @param url The URL.
     * @param conditionalGetEnabled If this is true, requests using conditional HTTP GET
     * @param listener Request listener to get notified about results
     * @param userData Optional user data for the returned {@link OnlineRequest}
     *
     * @return A {@link OnlineRequest} that can be used to cancel the request.
     *
     * @throws IOException
     */
    public OnlineRequest requestDownload(URI url, boolean conditionalGetEnabled, OnlineRequestListener listener,
            Object userData) throws IOException;

    /**
     * Blocks until all pending requests have completed.
     *
     * @param timeout
     *            The number of units before returning
     * @param unit
     * @return true if all requests completed, false if timeout is reached.
     * @throws InterruptedException
     */
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException;
}
