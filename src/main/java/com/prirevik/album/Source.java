package com.prirevik.album;

/**
 * A source of images to be loaded in BitmapLoader.
 * <p>
 * Implementations can represent any image location, for instance a file on the file system, a URL on
 * the web or some other kind of image source. To create a new Source type, simply implement this
 * interface.
 */
public interface Source
{
    /**
     * Requests the data of this source; the outcome is reported to the given listener.
     */
    public void requestData( SourceDataRequestListener requestListener, boolean checkTimestamp );

    /**
     * Cancels any previous request by invocation of requestData().
     */
    public void cancelRequest();

    /** Returns whether the object has been recycled.
     */
    public boolean isRecycled();

    /** Returns the identifier of the source.*/
    long getIdentifier();

    /** When, in milliseconds, the source object expires.
     * Makes it possible to set an expiration time on caches containing the source object.
     */
    long getExpiryTime();

    /** Returns the domain this source object is located in. */
    Domain getDomain();

    /** Returns the MIME type of the underlying source object. */
    public String getMimeType();

    /** Returns the local filename if this source corresponds to a file. */
    public String getLocalFileName();

    /** Releases all internal data if any. */
    public void recycle();
}
