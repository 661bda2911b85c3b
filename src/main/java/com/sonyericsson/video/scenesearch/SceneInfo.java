package com.sonyericsson.video.scenesearch;

import android.net.Uri;

/**
 * Provides Scene search/thumbnail informations.
 */
public interface SceneInfo {

    /**
     * Origin of scene informations.
     */
    enum Type {
        /** Static Image. */
        Image,
        /** Video. */
        Video
    }

    /**
     * Gets Origin of scene informations.
     *
     * @return the Type of scene information.
     */
    Type getType();

    /**
     * Gets the scene image Uri by scene number.
     *
     * @param number scene number.
     * @return scene image Uri.
     */
    Uri getUri(int number);

    /**
     * Gets the scene play position by scene number.
     *
     * @param number scene number.
     * @return scene play position, in milliseconds.
     */
    int getPlayPosition(int number);

    /**
     * Gets the scene number by play position.
     *
     * @param playPosition the playing position of content in milliseconds.
     * @return scene number.
     */
    int getClosestIndex(int playPosition);

    /**
     * Gets the number of scenes.
     *
     * @param isWhole whether including whole scene info or not.
     * @return the number of scenes.
     */
    int getCount(boolean isWhole);

    /**
     * Gets scene thumnail image's width.
     *
     * @return scene thumnail image's width.
     */
    int getWidth();

    /**
     * Gets scene thumnail image's height.
     *
     * @return scene thumnail image's height.
     */
    int getHeight();

    /**
     * Sets the number of skipped scenes.
     *
     * @param addend the number of skipped scene in each reading.
     */
    void setSkipInterval(int addend);

}
