package com.sonyericsson.video.bitmapmanager;

/**
 * ICacheRemovable.<br>
 * Delivery to remove this data.<br>
 */
public interface ICacheRemovable {

    /**
     * Remove.
     *
     * @param id id of data to remove.
     */
    void remove(long id);
}
