package com.prirevik.downloader;

import com.prirevik.downloader.cache.DownloadCache;
import com.prirevik.onlineservice.OnlineService;

import java.io.Closeable;
import java.net.URI;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * A downloader is the object to request data from.
 */
public interface Downloader extends Closeable {

    /**
     * Set a cache for an online service.
     *
     * @param onlineService
     *            The service the cache should use for.
     * @param cache
     *            The download cache to use.
     */
    public void setCacheForService(OnlineService onlineService, DownloadCache cache);

    /**
     * Request some data.
     *
     * @param uri
     *            The uri corresponding to the requested data.
     * @param service
     *            The online service that is going to handle requests.
     * @param requestMode
     *            The request mode for the request.
     * @param listener
     *            Listener to receive callbacks when data is ready, or there is
     *            a failure.
     * @param requestGroup
     *            The group to associate this request with.
     * @throws IllegalStateException
     *             If the request cannot be made.
     * @return {@link DownloadRequest} A DownloadRequest that can be used to
     *         cancel the request.
     */
    public DownloadRequest requestData(URI uri, OnlineService service, DownloadRequestMode requestMode,
            DownloadRequestListener listener, Object requestGroup) throws IllegalStateException,
            RejectedExecutionException;

    /**
     * Cancels all requests made for this {@link OnlineService}.
     *
     * @param onlineService
     */
    public void cancelAllRequestsForService(OnlineService onlineService);

    /**
     * Cancels all requests that has been queued.
     */
    public void cancelAllRequests();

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

    /**
     * Close the downloader and all by it allocated resources.
     */
    @Override
    public void close();
}
