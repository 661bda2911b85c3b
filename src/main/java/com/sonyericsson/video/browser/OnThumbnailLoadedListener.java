package com.sonyericsson.video.browser;

/**
 * The interface that reset the icon of the specific list item after picture loaded.
 */
interface OnThumbnailLoadedListener {

    /**
     * The callback when loaded thumbnail is finished.
     * @param thumbnailPath The thumbnail path.
     * @param key The key to identify the thumbnail.
     */
    public void onGetThumbnail(String thumbnailPath, String key);
}
