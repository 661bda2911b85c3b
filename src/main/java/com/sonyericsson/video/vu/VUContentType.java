package com.sonyericsson.video.vu;

/**
 * Current status of VU content.
 *
 */
public enum VUContentType {

    /**
     * The content is in unknown state.
     */
    Unknown,

    /**
     * The content is downloaded.
     */
    Downloaded,

    /**
     * The content is available for download.
     */
    Available,

    /**
     * Passed as a Serializable extra, so renaming a constant affects receivers.
     */
    Abs,

    /**
     * The content is not purchased.
     */
    NotPurchased
}
