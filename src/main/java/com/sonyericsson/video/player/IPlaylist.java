package com.sonyericsson.video.player;

import android.content.Context;
import android.net.Uri;

import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;

import java.util.List;

/**
 * An interface for managing a list of playables.
 */
public interface IPlaylist {

    /**
     * Gets the URI of the item to play.
     * @return The URI of the item to play.
     */
    public Uri getUri();

    /**
     * Gets the content ID of the item to play.
     * @return The content ID of the item to play.
     */
    public String getContentId();

    /**
     * Gets the data of the current selected item.
     *
     * @return data The data of the item.
     */
    public String getData();

    /**
     * Get the title of playing item.
     *
     * @return Returns the title of playing item.
     */
    public String getTitle();

    /**
     * Get the mime type of playing item.
     * @return Returns the mime type of playing item.
     */
    public String getMimeType();

    /**
     * Get the URI of the item.
     * @return Returns the URI of the item.
     */
    public Uri getContentUri();

    /**
     * Gets the duration of the current item.
     * @return The duration of the item.
     */
    public long getDuration();

    /**
     * Gets the number of elements in the list.
     * @return the number of elements in the list.
     */
    public int getCount();

    /**
     * Check whether open() has been called.
     *
     * @return Returns true when open() has been called.
     */
    public boolean isOpened();

    /**
     * Setup the list and position to play.
     * @return Returns true if open() was successful.
     */
    public boolean open();

    /**
     * Close playlist.
     */
    public void close();

    /**
     * Select the next position.
     *
     * @return Returns true if move to the next position is successful.
     */
    public boolean next();

    /**
     * Select the previous position
     *
     * @return Returns true if move to the previous position is successful.
     */
    public boolean prev();

    /**
     * Attempt to select the item position.
     * @param position the position of the item to select.
     */
    public void setPosition(int position);

    /**
     * Return the currently selected position in the playlist.
     *
     * @return Return the currently selected position.
     */
    public int getPosition();

    /**
     * Returns true when the content is from online.
     * @return Returns true when the content is from online.
     */
    public boolean isOnlineContent();

    /**
     * Returns true when the content is from VU.
     * @return Returns true when the content is from VU.
     */
    public boolean isVUContent();

    /**
     * Returns the file size for progressive download.
     * @return Returns the file size for progressive download.
     */
    public  long getProgressiveDownloadFileSize();

    /**
     * Returns the channels from Video Unlimited.
     * @param context The context.
     * @return The channels from Video Unlimited.
     */
    List<ChannelInfoMetadata> getChannelInfo(Context context);

    /**
     * Switch channel
     * @param position The channel index
     */
    public void switchChannel(int position);

    /**
     * Returns the playlist seed for one content.
     *
     * @return The playlist seed for one content.
     */
    public PlaylistSeed getOneContentPlaylistSeed();

    /**
     * Returns chapter and offset position.
     * @return Chapter and offset position array.
     */
    public int[] getChapterInfo();

    /**
     * @return The channel information of the current content.
     */
    public ChannelInfoMetadata getCurrentChannelInfo();
}
