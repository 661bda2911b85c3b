package com.prirevik.downloader;

import com.prirevik.onlineservice.OnlineService;
import com.prirevik.request.Request;

import java.net.URI;

/**
 * Represents an asynchronous request for data.
 */
public interface DownloadRequest extends Request {

    /**
     * Returns the requested URI.
     *
     * @return the URI.
     */
    public URI getUri();

    /**
     * Returns the online service that handles this request.
     *
     * @return the online service
     */
    public OnlineService getOnlineService();

    /**
     * Returns the mode for this request.
     *
     * @return the mode of this request
     */
    public DownloadRequestMode getRequestMode();
}
