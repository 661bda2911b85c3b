package com.prirevik.downloader;

import com.prirevik.utils.Recyclable;

import java.io.File;
import java.net.URI;

/**
 * Represents the result of a successful download.
 */
public interface DownloadResult extends Recyclable {

    /**
     * Returns the URI which was requested.
     */
    public URI getUri();

    /**
     * Returns the content type.
     * @return the content type.
     */
    public String getContentType();

    /**
     * Returns the time when this content expires in milliseconds.
     */
    public long getExpireTime();

    /**
     * Locks the underlying file.
     */
    public File lock();

    /**
     * Unlocks the underlying file.
     */
    public void unlock();

    /**
     * @return True if we have data.
     */
    public boolean hasData();

}
