package com.sonyericsson.video.vu;

/**
 * This interface is used to be implemented by the Activities which uses the
 * VUServiceClient internally. Provides a way to access VUServiceClient from a
 * given activity object.
 */
public interface VUServiceClientAccessible {

    /**
     * May return null; VUServiceAccountAccessor then creates and owns its own client.
     */
    public VUServiceClient getVUServiceClient();
}
