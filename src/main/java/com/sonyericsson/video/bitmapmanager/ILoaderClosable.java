package com.sonyericsson.video.bitmapmanager;

/**
 * Have this interface for use to close the loader by bitmap manager.
 *
 */
public interface ILoaderClosable {

    /**
     * Close bitmap loader.
     */
    void close();
}
