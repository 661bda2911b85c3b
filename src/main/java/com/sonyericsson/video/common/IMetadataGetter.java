package com.sonyericsson.video.common;

import android.net.Uri;
import android.os.Bundle;

/**
 * An interface of metadata getter.
 */
public interface IMetadataGetter {

    /**
     *  Returns true if metadata exists or false if not.
     *  @return True if metadata exists.
     */
    boolean hasMetadata();

    /**
     * Returns the database item id.
     *
     * @return the database item id.
     */
    int getDatabaseId();

    /**
     * Returns the video database id.
     *
     * @return the video database id.
     */
    int getVideoDbId();

    /**
     * Returns the item id of the video.
     *
     * @return the item id of the video.
     */
    String getItemId();

    /**
     * Returns the product id of the video.
     *
     * @return the product id of the video.
     */
    String getProductId();

    /**
     * Returns if item can be downloaded or not.
     *
     * @return true if item can be downloaded, false otherwise.
     */
    boolean isDownloadable();

    /**
     * Returns the video title.
     *
     * @return the video title.
     */
    String getTitle();

    /**
     * Returns the video channel string.
     *
     * @return the video channel string.
     */
    String getChannel();

    /**
     * Returns the video genre string.
     *
     * @return the video genre string.
     */
    String getGenre();

    /**
     * Returns the video mime type.
     *
     * @return the video mime type.
     */
    String getMimeType();

    /**
     * Returns byte size of the video.
     *
     * @return byte size of the video.
     */
    long getFileSize();

    /**
     * Returns the video uri.
     *
     * @return the video uri.
     */
    Uri getFileUri();

    /**
     * Returns if the video is DTCP_IP or not.
     *
     * @return true if the video is DTCP_IP, false otherwise.
     */
    boolean isDtcpIp();

    /**
     * Returns TV station name.
     *
     * @return TV station name.
     */
    String getTVStation();

    /**
     * Returns the video duration.
     *
     * @return the video duration.
     */
    int getDuration();

    /**
     * Returns the last seek position of the video.
     *
     * @return last seek position of video.
     */
    int getBookmark();

    /**
     * Returns the download extra.
     *
     * @return download extra.
     */
    Bundle getDownloadExtra();

    /**
     * Returns the video content uri.
     *
     * @return the video content uri.
     */
    Uri getContentUri();

    /**
     * Returns video info uri.
     *
     * @return video info uri.
     */
    Uri getInfoUri();

    /**
     * Returns video delete uri.
     *
     * @return video delete uri.
     */
    Uri getDeleteUri();

    /**
     * Returns video delete selection.
     *
     * @return video delete selection.
     */
    String getDeleteSelection();

    /**
     * Returns the date the video was added.
     *
     * @return video date added.
     */
    long getDateAdded();

    /**
     * returns container or not.
     *
     * @return true if container, false otherwise
     */
    boolean isContainer();

    /**
     * Returns true if the video is live streaming content.
     *
     * @return true if the video is live streaming content.
     */
    boolean isLiveContent();

    /**
     * Returns the time the video was last played.
     *
     * @return the time the video was last played.
     */
    int getPlayedTimestamp();

    /**
     * Returns the recorded start/end date of the content.
     *
     * @return the recorded start/end date of the content.
     */
    String getRecordedStartEndDate();

    /**
     * The date when the content was recorded.
     *
     * @return the raw recorded date.
     */
    String getRawRecordedDate();

    /**
     * The expiry date of the content.
     *
     * @return the expire date long
     */
    long getExpireDateLong();

    /**
     * Gets if bookmark is null or not.
     *
     * @return true if bookmark is null
     */
    boolean isBookmarkNull();
}
